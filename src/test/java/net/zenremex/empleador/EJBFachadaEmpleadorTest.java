/*
 * Tests the employer facade's local operations with the Tuxedo switch off, which is how
 * PruebaFachada leaves it after every test. Covered operations: alta and duplicate checks,
 * consultas by code or by account, existence and activity checks, modification, deactivation and
 * deletion, activation, CNAE, latest account, and empresario lookup by account. Rejected
 * operations throw DatosException and are checked through getMensaje. Not-found consultas return
 * their error in getErrores instead.
 */
package net.zenremex.empleador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import net.obj.InfoEpl;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;

import org.junit.Test;

/**
 * Los trabajos locales de la fachada de Empleador, con Tuxedo desactivado.
 */
public class EJBFachadaEmpleadorTest extends PruebaFachada {

	@Test
	public void altaEmpleadorGuardaYConfirmaLosDatos() throws Exception {
		// The alta result is enriched with the empresario data that the helper created ("EMPRESA "
		// plus the NIF), with IND_NIV_01 "1" and with no deactivation date.
		InfoEpl alta = altaEmpleador("A10000001", "0111", "28", "1000001");
		String eplCod = (String) alta.get("CAM_EPL_COD");
		assertNotNull(eplCod);
		assertEquals("A10000001", alta.get("CAM_EPR_IDE"));
		assertEquals("EMPRESA A10000001", alta.get("CAM_EPR_RAZ_SOC"));
		assertEquals("COMERCIAL 1000001", alta.get("CAM_EPL_NOM_COM"));
		assertEquals("1", alta.get("IND_NIV_01"));
		assertNull(alta.get("CAM_EPL_FEC_DES"));
		// leeBD only sees committed data, so these checks prove that the employer row and an audit
		// row (AUD_TIP_ACC "01") were committed.
		assertEquals("0111", leeBD("SELECT EPL_REG_COT FROM SI_EMPL_DATOS WHERE EPL_COD = ?", eplCod));
		assertEquals("01", leeBD("SELECT AUD_TIP_ACC FROM API_HIST_EMPR_ACCI_INT WHERE EPL_COD = ?", eplCod));
	}

	@Test
	public void segundaAltaDeLaMismaCuentaDelEmpresarioDaExisteEpl() throws Exception {
		altaEmpleador("A10000002", "0111", "28", "1000002");
		try {
			// Repeating the same account for the same NIF is thrown as EXISTE_EPL.
			altaEmpleador("A10000002", "0111", "28", "1000002");
			fail();
		} catch (DatosException de) {
			assertEquals("EXISTE_EPL", de.getMensaje());
		}
		// las cuentas provisionales pueden repetirse
		altaEmpleador("A10000002", "0000", "00", "0000000");
		altaEmpleador("A10000002", "0000", "00", "0000000");
	}

	@Test
	public void altaDeUnEmpresarioInexistenteDaNoExisteEpr() throws Exception {
		InfoEpl datos = datosEmpleador("A10000003", "0111", "28", "1000003");
		// Overwrites the valid empresario code that the helper set. The NIF stays real, so the
		// rejection shows the check goes by CAM_EPR_COD.
		datos.put("CAM_EPR_COD", "999999");
		try {
			fachada.altaEmpleador(sesion, datos);
			fail();
		} catch (DatosException de) {
			assertEquals("NO_EXISTE_EPR", de.getMensaje());
		}
	}

	@Test
	public void consultasPorCodigoYPorCuentaYNif() throws Exception {
		String eplCod = (String) altaEmpleador("A10000004", "0111", "08", "1000004").get("CAM_EPL_COD");
		assertEquals("COMERCIAL 1000004", consulta(eplCod).get("CAM_EPL_NOM_COM"));

		InfoEpl porCuenta = new InfoEpl();
		porCuenta.put("CAM_EPR_IDE", "A10000004");
		porCuenta.put("CAM_EPL_REG_COT", "0111");
		porCuenta.put("CAM_EPL_PRO_COT", "08");
		porCuenta.put("CAM_EPL_NUM_SEC", "1000004");
		// consultaEmpleador also resolves an employer from account plus NIF when no EPL_COD is
		// given.
		assertEquals(eplCod, fachada.consultaEmpleador(sesion, porCuenta).get("CAM_EPL_COD"));

		// consultaDatosComunes returns the address but no commercial name, while
		// consultaDatosPropios returns the commercial name and the company name. Each consulta
		// also has an overload without the NIF.
		InfoEpl comunes = fachada.consultaDatosComunes(sesion, "0111", "08", "1000004", "A10000004");
		assertEquals("MAYOR", comunes.get("CAM_EPL_NOM_VIA_PUB"));
		assertNull(comunes.get("CAM_EPL_NOM_COM"));
		assertEquals(eplCod, fachada.consultaDatosComunes(sesion, "0111", "08", "1000004").get("CAM_EPL_COD"));

		InfoEpl propios = fachada.consultaDatosPropios(sesion, "0111", "08", "1000004", "A10000004");
		assertEquals("COMERCIAL 1000004", propios.get("CAM_EPL_NOM_COM"));
		assertEquals("EMPRESA A10000004", propios.get("CAM_EPR_RAZ_SOC"));
		assertEquals(eplCod, fachada.consultaDatosPropios(sesion, "0111", "08", "1000004").get("CAM_EPL_COD"));

		InfoEpl claves = fachada.consultaClavesEmpleador(sesion, "0111", "08", "1000004", "A10000004");
		assertEquals(eplCod, claves.get("CAM_EPL_COD"));
		assertEquals("1000004", claves.get("CAM_EPL_NUM_SEC"));
		assertEquals(eplCod, fachada.consultaClavesEmpleador(sesion, "0111", "08", "1000004").get("CAM_EPL_COD"));
	}

	@Test
	public void consultaDeUnaCuentaDesconocidaDaNoExisteEpl() throws Exception {
		InfoEpl porCuenta = new InfoEpl();
		porCuenta.put("CAM_EPR_IDE", "A10000005");
		porCuenta.put("CAM_EPL_REG_COT", "0111");
		porCuenta.put("CAM_EPL_PRO_COT", "28");
		porCuenta.put("CAM_EPL_NUM_SEC", "1000005");
		// A missing employer is reported in the error list, not thrown, both by account and by
		// code.
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), fachada.consultaEmpleador(sesion, porCuenta).getErrores());
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), consulta("424242").getErrores());
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), fachada.consultaDatosComunes(sesion, "0111", "28", "1000005").getErrores());
	}

	@Test
	public void existeEmpleadorYEstaActivo() throws Exception {
		altaEmpleador("A10000006", "0111", "28", "1000006");
		assertTrue(fachada.existeEmpleador("0111", "28", "1000006", "A10000006"));
		assertTrue(fachada.existeEmpleador("0111", "28", "1000006"));
		// The four-argument form also matches the NIF, so the right account with a wrong NIF gives
		// false.
		assertFalse(fachada.existeEmpleador("0111", "28", "1000006", "A99999999"));
		assertFalse(fachada.existeEmpleador("0111", "28", "9000006"));
		assertTrue(fachada.estaActivo("0111", "28", "1000006", "A10000006"));
		assertTrue(fachada.estaActivo("0111", "28", "1000006"));
		assertFalse(fachada.estaActivo("0111", "28", "9000006"));
	}

	@Test
	public void modificaEmpleadorGuardaLosCambiosYSubeElIndicador() throws Exception {
		String eplCod = (String) altaEmpleador("A10000007", "0111", "28", "1000007").get("CAM_EPL_COD");
		InfoEpl datos = consulta(eplCod);
		datos.put("CAM_EPL_NOM_VIA_PUB", "ALCALA");
		datos.put("CAM_EPL_PRI_TEL", "910000007");
		// Only the changed fields are overwritten: the commercial name set at alta survives, and
		// the level indicator goes from 1 to 2.
		fachada.modificaEmpleador(sesion, datos);

		InfoEpl leido = consulta(eplCod);
		assertEquals("ALCALA", leido.get("CAM_EPL_NOM_VIA_PUB"));
		assertEquals("910000007", leido.get("CAM_EPL_PRI_TEL"));
		assertEquals("COMERCIAL 1000007", leido.get("CAM_EPL_NOM_COM"));
		assertEquals("2", leido.get("IND_NIV_01"));

		// sin CAM_EPL_COD: la fachada lo busca por cuenta + NIF
		String otroCod = (String) altaEmpleador("A10000017", "0111", "28", "1000017").get("CAM_EPL_COD");
		datos = consulta(otroCod);
		datos.remove("CAM_EPL_COD");
		datos.put("CAM_EPL_FAX", "910000017");
		fachada.modificaEmpleador(sesion, datos);
		leido = consulta(otroCod);
		assertEquals("910000017", leido.get("CAM_EPL_FAX"));
		assertEquals("2", leido.get("IND_NIV_01"));
	}

	@Test
	public void desactivaYBorraEmpleador() throws Exception {
		String eplCod = (String) altaEmpleador("A10000008", "0111", "28", "1000008").get("CAM_EPL_COD");
		InfoEpl desactivado = fachada.desactivaEmpleador(sesion, consulta(eplCod));
		// Deactivation stamps today's date, as Fecha.fechaAString formats it, and a second
		// deactivation throws EPL_YA_DESACTIVO.
		assertEquals(new Fecha().fechaAString(), desactivado.get("CAM_EPL_FEC_DES"));
		assertFalse(fachada.estaActivo("0111", "28", "1000008", "A10000008"));
		try {
			fachada.desactivaEmpleador(sesion, consulta(eplCod));
			fail();
		} catch (DatosException de) {
			assertEquals("EPL_YA_DESACTIVO", de.getMensaje());
		}

		String otro = (String) altaEmpleador("A10000008", "0111", "28", "2000008").get("CAM_EPL_COD");
		InfoEpl datos = consulta(otro);
		datos.put("CAM_EPL_FEC_DES", "01/06/2026");
		// borraEmpleador keeps the date it is given and does not remove the row: the account still
		// exists but is inactive.
		assertEquals("01/06/2026", fachada.borraEmpleador(sesion, datos).get("CAM_EPL_FEC_DES"));
		assertTrue(fachada.existeEmpleador("0111", "28", "2000008"));
		assertFalse(fachada.estaActivo("0111", "28", "2000008"));
	}

	@Test
	public void desactivarConOtroIndicadorDeNivelOSinElSeRechaza() throws Exception {
		String eplCod = (String) altaEmpleador("A10000009", "0111", "28", "1000009").get("CAM_EPL_COD");
		InfoEpl datos = consulta(eplCod);
		// Both a value that differs from the stored indicator and a missing one are rejected. The
		// final estaActivo check shows the rejected calls changed nothing.
		for (String indicador : new String[] {"5", null}) {
			datos.put("IND_NIV_01", indicador);
			try {
				fachada.desactivaEmpleador(sesion, datos);
				fail(indicador);
			} catch (DatosException de) {
				assertEquals("INDICADORES_DIFERENTES", de.getMensaje());
			}
		}
		assertTrue(fachada.estaActivo("0111", "28", "1000009"));
	}

	@Test
	public void activaYModificaActivacionEmpleador() throws Exception {
		String eplCod = (String) altaEmpleador("A10000010", "0111", "28", "1000010").get("CAM_EPL_COD");
		fachada.desactivaEmpleador(sesion, consulta(eplCod));
		InfoEpl activado = fachada.activaEmpleador(sesion, consulta(eplCod));
		assertNull(activado.get("CAM_EPL_FEC_DES"));
		// After alta, deactivation and activation, the indicator is expected to be "2". A second
		// activation throws EPL_YA_ACTIVO.
		assertEquals("2", activado.get("IND_NIV_01"));
		assertTrue(fachada.estaActivo("0111", "28", "1000010"));
		try {
			fachada.activaEmpleador(sesion, consulta(eplCod));
			fail();
		} catch (DatosException de) {
			assertEquals("EPL_YA_ACTIVO", de.getMensaje());
		}

		fachada.desactivaEmpleador(sesion, consulta(eplCod));
		// modificaActivacionEmpleador on a deactivated account is expected to clear the date and
		// reactivate it.
		assertNull(fachada.modificaActivacionEmpleador(sesion, consulta(eplCod)).get("CAM_EPL_FEC_DES"));
		assertTrue(fachada.estaActivo("0111", "28", "1000010"));
	}

	@Test
	public void getCnaeEmpleador() throws Exception {
		String eplCod = (String) altaEmpleador("A10000011", "0111", "28", "1000011").get("CAM_EPL_COD");
		// 4520 is the CNAE that datosEmpleador sets. An unknown employer code gives null, not an
		// exception.
		assertEquals("4520", fachada.getCnaeEmpleador(eplCod));
		assertNull(fachada.getCnaeEmpleador("424242"));
	}

	@Test
	public void ultimaCuentaYCuentasDelEmpresario() throws Exception {
		InfoEpl antigua = datosEmpleador("A10000012", "0111", "28", "1000012");
		// The account created first has the earlier incorporation date. The expected latest
		// account is the 2024 one, in province 46.
		antigua.put("CAM_EPL_FEC_INC_SEP", "01/01/2020");
		fachada.altaEmpleador(sesion, antigua);
		InfoEpl reciente = datosEmpleador("A10000012", "0111", "46", "2000012");
		reciente.put("CAM_EPL_FEC_INC_SEP", "01/01/2024");
		String eplCodReciente = (String) fachada.altaEmpleador(sesion, reciente).get("CAM_EPL_COD");

		InfoEpl ultima = fachada.getUltimaCuentaCotizacion(sesion, "A10000012");
		assertEquals(eplCodReciente, ultima.get("CAM_EPL_COD"));
		assertEquals("46", ultima.get("CAM_EPL_PRO_COT"));
		assertEquals("01/01/2024", ultima.get("CAM_EPL_FEC_INC_SEP"));
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), fachada.getUltimaCuentaCotizacion(sesion, "A99999912").getErrores());

		// Accounts are expected newest first, each with a last-modification date. An unknown NIF
		// gives an empty list, not an error.
		ArrayList cuentas = fachada.getCuentasCotizacionEpr(sesion, "A10000012");
		assertEquals(2, cuentas.size());
		assertEquals("2000012", ((Map) cuentas.get(0)).get("CAM_EPL_NUM_SEC"));
		assertEquals("1000012", ((Map) cuentas.get(1)).get("CAM_EPL_NUM_SEC"));
		assertNotNull(((Map) cuentas.get(1)).get("CAM_EPL_FEC_ULT_MOD"));
		assertTrue(fachada.getCuentasCotizacionEpr(sesion, "A99999912").isEmpty());
	}

	@Test
	public void consultaEmpresarioPorCC() throws Exception {
		String emaCod = (String) altaEmpleador("A10000013", "0111", "28", "1000013").get("CAM_EPR_COD");
		// This method takes regime, sequence number, province, an order unlike the other methods.
		// An unknown account gives null.
		assertEquals(emaCod, fachada.consultaEmpresarioPorCC("0111", "1000013", "28"));
		assertNull(fachada.consultaEmpresarioPorCC("0111", "9000013", "28"));
	}
}

/*
 * Runs the Empleador facade against the database through the fachada and sesion fields of
 * PruebaFachada. Each test creates employers with its own NIFs and account numbers and then counts
 * only the rows that carry its own codes. Dates are built relative to the current moment with dia,
 * and NULA leaves a bound or a date empty.
 */
package net.zenremex.empleador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;
import net.zenremex.clases.fecha.Fecha;

import org.junit.Test;

/**
 * Los históricos y las listas: historizarCCyOfertas, consultaEmpleadorEnFecha, los históricos
 * por rango de fechas, consultaListaNif y consultaGestionCC.
 */
public class EJBFachadaEmpleadorHistoricoTest extends PruebaFachada {

	/**
	 * A null date, passed wherever a range bound or a validity date should be left open.
	 */
	private static final Fecha NULA = new Fecha((java.sql.Timestamp) null);

	private static Fecha dia(int desplazamiento) {
		// Shifts the current instant by whole days of 86400000 ms, keeping the time of day, so
		// dia(-9) is nine days earlier. The long literal makes the product long.
		return new Fecha(new java.sql.Timestamp(System.currentTimeMillis() + desplazamiento * 86400000L));
	}

	private static int cuenta(List<Map<String, Object>> filas, String clave, String valor) {
		int n = 0;
		for (Map<String, Object> fila : filas) {
			// Calling equals on valor makes rows without the key count as non-matches.
			n += valor.equals(fila.get(clave)) ? 1 : 0;
		}
		return n;
	}

	private static HashMap<String, String> oferta(String secuencia) {
		HashMap<String, String> oferta = new HashMap<String, String>();
		oferta.put("CAM_OFE_IDE_OFE", secuencia);
		oferta.put("CAM_OFE_COD_AUT", "13");
		oferta.put("CAM_OFE_ANO_REG", "2026");
		// The sequence number is "9" followed by secuencia, so "301" gives "9301".
		oferta.put("CAM_OFE_NUM_SEC", "9" + secuencia);
		return oferta;
	}

	/**
	 * Describes a move from the provisional account 0000-00-0000000 to the definitive
	 * 0111-28-1000301 with the same NIF on both sides and two modified offers, 301 and 302.
	 * Returns the rows that historizarCCyOfertas gives back.
	 */
	private List<Map<String, Object>> historizaCambioDeCuenta(String eplCodAnt, String eplCodNew, String nif) throws Exception {
		InfoEpl cambio = new InfoEpl();
		cambio.put("CAM_EPL_COD_OLD", eplCodAnt);
		cambio.put("CAM_EPL_REG_COT_OLD", "0000");
		cambio.put("CAM_EPL_PRO_COT_OLD", "00");
		cambio.put("CAM_EPL_NUM_SEC_OLD", "0000000");
		cambio.put("CAM_EPL_COD_NEW", eplCodNew);
		cambio.put("CAM_EPL_REG_COT_NEW", "0111");
		cambio.put("CAM_EPL_PRO_COT_NEW", "28");
		cambio.put("CAM_EPL_NUM_SEC_NEW", "1000301");
		cambio.put("CAM_EPR_IDE_OLD", nif);
		cambio.put("CAM_EPR_IDE_NEW", nif);
		// The offers go in a mutable ArrayList rather than the fixed-size list from Arrays.asList.
		cambio.put("EPL_CC_OFERTAS_MODIFICADAS", new ArrayList<Object>(Arrays.asList(oferta("301"), oferta("302"))));
		return fachada.historizarCCyOfertas(sesion, cambio);
	}

	@Test
	public void historizarCCyOfertasYSuHistoricoPorFechas() throws Exception {
		// Two employers share one NIF: the first on the provisional account, the second on the
		// definitive one.
		String provisional = (String) altaEmpleador("C30000001", "0000", "00", "0000000").get("CAM_EPL_COD");
		String definitiva = (String) altaEmpleador("C30000001", "0111", "28", "1000301").get("CAM_EPL_COD");
		List<Map<String, Object>> ofertas = historizaCambioDeCuenta(provisional, definitiva, "C30000001");
		// Expects one returned row per modified offer, each tagged with the entity OFE.
		assertEquals(2, ofertas.size());
		for (Map<String, Object> oferta : ofertas) {
			assertEquals("OFE", oferta.get("CAM_COM_COD_ENT"));
		}
		// After the first call, the offer history holds two rows for the new code, one per offer.
		// leeBD returns the count as text.
		assertEquals("2", leeBD("SELECT COUNT(*) FROM API_HIST_EMPL_CONT_COTI_OFE WHERE EPL_COD_NEW = ?", definitiva));
		// The same change is recorded a second time. The date-range queries below then expect two
		// rows for the definitive code.
		historizaCambioDeCuenta(provisional, definitiva, "C30000001");

		// The range runs from yesterday to tomorrow at the current time, so it covers the rows
		// just written.
		List<Map<String, Object>> hoy = fachada.consultHistoricoCCCEmpleadorByFecha(sesion, dia(-1), dia(1), "1000");
		assertEquals(2, cuenta(hoy, "CAM_EPL_COD_NEW", definitiva));
		// The last row carries the new account number and today's date as "dd/MM/yyyy" text.
		Map<String, Object> fila = hoy.get(hoy.size() - 1);
		assertEquals("1000301", fila.get("CAM_EPL_COT_NUM_NEW"));
		assertEquals(new Fecha().fechaAString(), fila.get("CAM_EPR_FEC_CAMBIO"));
		// Both bounds open, or a start at dia(0), still find both rows written moments earlier. An
		// end at yesterday, or a range wholly in the past, finds none.
		assertEquals(2, cuenta(fachada.consultHistoricoCCCEmpleadorByFecha(sesion, NULA, NULA, "1000"), "CAM_EPL_COD_NEW", definitiva));
		assertEquals(2, cuenta(fachada.consultHistoricoCCCEmpleadorByFecha(sesion, dia(0), NULA, "1000"), "CAM_EPL_COD_NEW", definitiva));
		assertEquals(0, cuenta(fachada.consultHistoricoCCCEmpleadorByFecha(sesion, NULA, dia(-1), "1000"), "CAM_EPL_COD_NEW", definitiva));
		assertEquals(0, cuenta(fachada.consultHistoricoCCCEmpleadorByFecha(sesion, dia(-9), dia(-1), "1000"), "CAM_EPL_COD_NEW", definitiva));
		// With "1" as the last argument, the call is expected to return a single row.
		assertEquals(1, fachada.consultHistoricoCCCEmpleadorByFecha(sesion, dia(-1), dia(1), "1").size());
	}

	/** Cambia el empleador de empresario (mismo NIF de cuenta) por cambioIdentificadorInBound_0 y _1. */
	private String cambiaDeEmpresario(String nifAnterior, String nifNuevo, String numero) throws Exception {
		// The employer is created under the former NIF, and the empresario for the new NIF is set
		// up before the change.
		String eplCod = (String) altaEmpleador(nifAnterior, "0111", "28", numero).get("CAM_EPL_COD");
		empresario(nifNuevo);
		InfoComunicaciones datos = new InfoComunicaciones();
		datos.put("CAM_EPR_IDE", nifAnterior);
		datos.put("CAM_EPL_REG_COT", "0111");
		datos.put("CAM_EPL_PRO_COT", "28");
		datos.put("CAM_EPL_NUM_SEC", numero);
		datos.put("CAM_EPR_IDE_NUE", nifNuevo);
		// Step 0's CODIGO_EPR_NUEVO is copied to CAM_EPR_COD before step 1. Step 1 must then
		// return no errors.
		InfoEpl paso0 = fachada.cambioIdentificadorInBound_0(sesion, datos);
		paso0.put("CAM_EPR_COD", paso0.get("CODIGO_EPR_NUEVO"));
		assertTrue(fachada.cambioIdentificadorInBound_1(sesion, datos, paso0).getErrores().isEmpty());
		return eplCod;
	}

	@Test
	public void consultaHistoricoEplEprByFechaConRangosAbiertos() throws Exception {
		String eplCod = cambiaDeEmpresario("C30000002", "C30000012", "1000302");
		List<Map<String, Object>> hoy = fachada.consultaHistoricoEplEprByFecha(sesion, dia(-1), dia(1), "1000");
		// Expects one history row for the employer, holding the former NIF, the new NIF and the
		// account number.
		assertEquals(1, cuenta(hoy, "CAM_EPL_COD", eplCod));
		for (Map<String, Object> fila : hoy) {
			if (eplCod.equals(fila.get("CAM_EPL_COD"))) {
				assertEquals("C30000002", fila.get("CAM_EPR_NIF_OLD"));
				assertEquals("C30000012", fila.get("CAM_EPR_NIF_NEW"));
				assertEquals("1000302", fila.get("CAM_EPL_COD_CUE_COT"));
			}
		}
		// Open bounds find the row, and so does an end bound at dia(0). A start bound at tomorrow
		// leaves it out.
		assertEquals(1, cuenta(fachada.consultaHistoricoEplEprByFecha(sesion, NULA, NULA, "1000"), "CAM_EPL_COD", eplCod));
		assertEquals(1, cuenta(fachada.consultaHistoricoEplEprByFecha(sesion, NULA, dia(0), "1000"), "CAM_EPL_COD", eplCod));
		assertEquals(0, cuenta(fachada.consultaHistoricoEplEprByFecha(sesion, dia(1), NULA, "1000"), "CAM_EPL_COD", eplCod));
	}

	private InfoEpl enFecha(String nif, String regimen, String provincia, String numero, Fecha fecha) throws Exception {
		InfoEpl datos = new InfoEpl();
		datos.put("CAM_EPR_IDE", nif);
		datos.put("CAM_EPL_REG_COT", regimen);
		datos.put("CAM_EPL_PRO_COT", provincia);
		datos.put("CAM_EPL_NUM_SEC", numero);
		// With NULA, fechaAString returns null, so the validity date is stored as null.
		datos.put("CAM_EPL_FEC_ID_VIG", fecha.fechaAString());
		return fachada.consultaEmpleadorEnFecha(sesion, datos);
	}

	@Test
	public void consultaEmpleadorEnFecha() throws Exception {
		String sinHistoria = (String) altaEmpleador("C30000003", "0111", "28", "1000303").get("CAM_EPL_COD");
		InfoEpl porCodigo = new InfoEpl();
		porCodigo.put("CAM_EPL_COD", sinHistoria);
		// A lookup by CAM_EPL_COD alone returns the account number.
		assertEquals("1000303", fachada.consultaEmpleadorEnFecha(sesion, porCodigo).get("CAM_EPL_NUM_SEC"));
		assertEquals(sinHistoria, enFecha("C30000003", "0111", "28", "1000303", dia(0)).get("CAM_EPL_COD"));

		String eplCod = cambiaDeEmpresario("C30000013", "C30000023", "1000313");
		// Five days ago the account belongs to the former NIF. Today, or with no date, it is found
		// under the new NIF with CAM_EPR_IDE updated, while the new NIF five days ago yields
		// EREPL0013.
		assertEquals(eplCod, enFecha("C30000013", "0111", "28", "1000313", dia(-5)).get("CAM_EPL_COD"));
		InfoEpl hoy = enFecha("C30000023", "0111", "28", "1000313", dia(0));
		assertEquals(eplCod, hoy.get("CAM_EPL_COD"));
		assertEquals("C30000023", hoy.get("CAM_EPR_IDE"));
		assertEquals(Arrays.asList("EREPL0013"), enFecha("C30000023", "0111", "28", "1000313", dia(-5)).getErrores());
		assertEquals(eplCod, enFecha("C30000023", "0111", "28", "1000313", NULA).get("CAM_EPL_COD"));

		// No provisional account was created for C30000003, and the expected code is
		// EPR_NO_CUENTAS_COT. An account number that does not exist expects EREPL0013.
		assertEquals(Arrays.asList("EPR_NO_CUENTAS_COT"), enFecha("C30000003", "0000", "00", "0000000", dia(0)).getErrores());
		assertEquals(Arrays.asList("EREPL0013"), enFecha("C30000003", "0111", "28", "9000303", dia(0)).getErrores());
	}

	@Test
	public void consultaListaNifYConsultaGestionCC() throws Exception {
		// Each of the two NIFs gets two accounts. D40000004 has a provisional one and a definitive
		// one; D41000014 has two definitive ones.
		altaEmpleador("D40000004", "0000", "00", "0000000");
		altaEmpleador("D40000004", "0111", "28", "1000304");
		altaEmpleador("D41000014", "0111", "28", "1000314");
		altaEmpleador("D41000014", "0111", "28", "2000314");

		InfoEpl porNif = new InfoEpl();
		porNif.put("CAM_EPR_IDE", "D41");
		// The text "D41" is expected to give an empty list, while "D40" gives two rows, the first
		// for D40000004.
		assertTrue(((List) fachada.consultaListaNif(sesion, porNif).get("EPL_TABLA_NIF")).isEmpty());
		porNif.put("CAM_EPR_IDE", "D40");
		List<Map<String, String>> lista = (List<Map<String, String>>) fachada.consultaListaNif(sesion, porNif).get("EPL_TABLA_NIF");
		assertEquals(2, lista.size());
		assertEquals("D40000004", lista.get(0).get("CAM_EPR_IDE"));
		assertEquals("EMPRESA D40000004", lista.get(0).get("CAM_EPR_RAZ_SOC"));

		InfoEpl porNombre = new InfoEpl();
		porNombre.put("CAM_EPL_NOM_COM", "COMERCIAL 1000304");
		lista = (List<Map<String, String>>) fachada.consultaListaNif(sesion, porNombre).get("EPL_TABLA_NIF");
		assertEquals(1, lista.size());
		// The search by commercial name returns one row, whose CAM_EPL_CC joins regime, province
		// and number with hyphens.
		assertEquals("0111-28-1000304", lista.get(0).get("CAM_EPL_CC"));

		InfoEpl gestion = new InfoEpl();
		gestion.put("CAM_EPR_IDE", "D40000004");
		// The accounts of the NIF come back split into a definitive list and a provisional list,
		// one account in each, together with CAM_EPR_IDE.
		InfoEpl cuentas = fachada.consultaGestionCC(sesion, gestion);
		List<Map<String, String>> definitivas = (List<Map<String, String>>) cuentas.get("EPL_TABLA_CC_DEFINITIVOS");
		List<Map<String, String>> provisionales = (List<Map<String, String>>) cuentas.get("EPL_TABLA_CC_PROVISIONALES");
		assertEquals(1, definitivas.size());
		assertEquals("1000304", definitivas.get(0).get("CAM_EPL_NUM_SEC"));
		assertEquals(1, provisionales.size());
		assertEquals("0000", provisionales.get(0).get("CAM_EPL_REG_COT"));
		assertEquals("D40000004", cuentas.get("CAM_EPR_IDE"));
	}
}

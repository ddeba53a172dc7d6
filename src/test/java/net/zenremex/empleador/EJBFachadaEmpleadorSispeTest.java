/*
 * Tests the employer facade on the SISPE path with the Tuxedo switch on, the in-bound operations
 * SISPE calls, and the changes of account or NIF. Each test builds its data through the
 * PruebaFachada helpers: datosEmpleador, altaEmpleador, consulta, empresario and leeBD. Its @After
 * sets the switch back to "desactiva", so any test that needs SISPE must call activaTuxedo first.
 * Every test uses its own NIFs and account numbers, because a second alta of the same account is
 * rejected with EXISTE_EPL. Not-found answers come back in getErrores, while a rejected operation
 * throws DatosException.
 */
package net.zenremex.empleador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;

import org.junit.Test;

/**
 * Los trabajos que pasan por SISPE (Tuxedo activo), los que SISPE llama (in bound) y los
 * cambios de identificador.
 */
public class EJBFachadaEmpleadorSispeTest extends PruebaFachada {

	/**
	 * The arguments go to consultaEmpleadorSepeE in the same order: regime, province, sequence
	 * number, NIF.
	 */
	private InfoEpl consultaSepe(String regimen, String provincia, String numero, String nif) throws Exception {
		return fachada.consultaEmpleadorSepeE(sesion, regimen, provincia, numero, nif);
	}

	@Test
	public void altaLlegaASispeYConsultaEmpleadorSepeELaDevuelve() throws Exception {
		// The switch must be on before the alta, or the SEPE consultas below throw TUXEDO
		// DESACTIVADO.
		activaTuxedo();
		String eplCod = (String) altaEmpleador("B20000001", "0111", "28", "1000101").get("CAM_EPL_COD");
		assertNotNull(eplCod);
		InfoEpl sepe = consultaSepe("0111", "28", "1000101", "B20000001");
		assertTrue(sepe.getErrores().isEmpty());
		// PROCEDENCIA_SEPE marks data read from SISPE, and MAYOR is the street that datosEmpleador
		// sets, so the alta reached SISPE.
		assertEquals("PROCEDENCIA_SEPE", sepe.getProcedencia());
		assertEquals("MAYOR", sepe.get("CAM_EPL_NOM_VIA_PUB"));
		assertEquals("0", sepe.get("ESTADO_OPERACION"));

		// An unknown number, and a known account with the wrong NIF, are both reported as
		// NO_EXISTE_EPL in the error list and not thrown.
		InfoEpl desconocida = consultaSepe("0111", "28", "9000101", "B20000001");
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), desconocida.getErrores());
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), consultaSepe("0111", "28", "1000101", "B99999901").getErrores());

		// SISPE responde con el código de retorno 3 sin NIF nuevo: el empresario nuevo no se puede dar de alta
		InfoEpl codiRet3 = datosEmpleador("B20000001", "0111", "28", "3000101");
		// The return code is set in the request itself, and the alta must fail without leaving a
		// local employer behind, as the existeEmpleador check on the next lines confirms.
		codiRet3.put("EMPL_COD_RET", "3");
		assertEquals(Arrays.asList("ERROR GENERAL DATOS"), fachada.altaEmpleador(sesion, codiRet3).getErrores());
		assertFalse(fachada.existeEmpleador("0111", "28", "3000101"));
	}

	@Test
	public void sinTuxedoLasConsultasSepeESeRechazan() throws Exception {
		// No activaTuxedo here: with the switch off, the SEPE consulta is expected to throw, not
		// to return an error list.
		try {
			consultaSepe("0111", "28", "1000101", "B20000001");
			fail();
		} catch (DatosException de) {
			assertEquals("TUXEDO DESACTIVADO", de.getMensaje());
		}
	}

	@Test
	public void consultaUltimaCuentaCotizacionSepeE() throws Exception {
		activaTuxedo();
		// Two accounts share one NIF, and the earlier one is then modified. The expected answer
		// 2000102 shows that a later modification does not make that account the latest.
		String anterior = (String) altaEmpleador("B20000002", "0111", "28", "1000102").get("CAM_EPL_COD");
		altaEmpleador("B20000002", "0111", "46", "2000102");
		InfoEpl datos = consulta(anterior);
		datos.put("CAM_EPL_NOM_VIA_PUB", "PRADO");
		assertTrue(fachada.modificaEmpleador(sesion, datos).getErrores().isEmpty());
		InfoEpl ultima = fachada.consultaUltimaCuentaCotizacionSepeE(sesion, "B20000002");
		assertEquals("2000102", ultima.get("CAM_EPL_NUM_SEC"));
		assertEquals("PROCEDENCIA_SEPE", ultima.getProcedencia());
	}

	@Test
	public void modificaEmpleadorSepeESubeElIndicadorEnSispe() throws Exception {
		activaTuxedo();
		altaEmpleador("B20000003", "0111", "28", "1000103");
		InfoEpl sepe = consultaSepe("0111", "28", "1000103", "B20000003");
		// The indicator comes back as a String. modificaEmpleadorSepeE is expected to move the old
		// value to IND_NIV_00 and return it plus one in IND_NIV_01. For example, if SISPE holds 1,
		// the result has IND_NIV_00 "1" and IND_NIV_01 "2".
		int indicador = Integer.parseInt((String) sepe.get("IND_NIV_01"));
		sepe.put("CAM_EPL_NOM_VIA_PUB", "SERRANO");
		InfoEpl modificado = fachada.modificaEmpleadorSepeE(sesion, sepe);
		assertTrue(modificado.getErrores().isEmpty());
		assertEquals(String.valueOf(indicador), modificado.get("IND_NIV_00"));
		assertEquals(String.valueOf(indicador + 1), modificado.get("IND_NIV_01"));
		// A fresh SEPE read confirms that the new indicator and street were stored in SISPE, not
		// only returned.
		InfoEpl leido = consultaSepe("0111", "28", "1000103", "B20000003");
		assertEquals(modificado.get("IND_NIV_01"), leido.get("IND_NIV_01"));
		assertEquals("SERRANO", leido.get("CAM_EPL_NOM_VIA_PUB"));
	}

	@Test
	public void modificaDesactivaYActivaLleganASispeYALocal() throws Exception {
		activaTuxedo();
		String eplCod = (String) altaEmpleador("B20000004", "0111", "28", "1000104").get("CAM_EPL_COD");
		InfoEpl datos = consulta(eplCod);
		datos.put("CAM_EPL_NOM_VIA_PUB", "GOYA");
		// One local modification must reach both stores: the local consulta and the SEPE consulta
		// both show GOYA.
		assertTrue(fachada.modificaEmpleador(sesion, datos).getErrores().isEmpty());
		assertEquals("GOYA", consulta(eplCod).get("CAM_EPL_NOM_VIA_PUB"));
		assertEquals("GOYA", consultaSepe("0111", "28", "1000104", "B20000004").get("CAM_EPL_NOM_VIA_PUB"));

		// Each call takes a fresh consulta, so the data carries the current level indicator. Stale
		// or missing indicators are rejected with INDICADORES_DIFERENTES.
		fachada.desactivaEmpleador(sesion, consulta(eplCod));
		assertFalse(fachada.estaActivo("0111", "28", "1000104"));
		// SISPE receives today's date, formatted by Fecha.fechaAString, as the deactivation date.
		assertEquals(new Fecha().fechaAString(), consultaSepe("0111", "28", "1000104", "B20000004").get("CAM_EPL_FEC_DES"));

		assertTrue(fachada.activaEmpleador(sesion, consulta(eplCod)).getErrores().isEmpty());
		assertTrue(fachada.estaActivo("0111", "28", "1000104"));
		// Activation must clear the deactivation date in SISPE and keep the street set earlier.
		assertNull(consultaSepe("0111", "28", "1000104", "B20000004").get("CAM_EPL_FEC_DES"));
		assertEquals("GOYA", consulta(eplCod).get("CAM_EPL_NOM_VIA_PUB"));
	}

	@Test
	public void altaActivacionCreaLaCuentaNuevaYActivaLaDesactivada() throws Exception {
		// With the switch off and no existing account, the call with IND_NIV_01 "0" creates the
		// account and leaves it active.
		InfoEpl datos = datosEmpleador("B20000005", "0111", "28", "1000105");
		datos.put("IND_NIV_01", "0");
		InfoEpl nueva = fachada.altaActivacionEmpleador(sesion, datos);
		String eplCod = (String) nueva.get("CAM_EPL_COD");
		assertNotNull(eplCod);
		assertTrue(fachada.estaActivo("0111", "28", "1000105", "B20000005"));

		fachada.desactivaEmpleador(sesion, consulta(eplCod));
		// The second call for the same account carries its current indicator and a new commercial
		// name. It must return the same EPL_COD, reactivate the account and store the new name.
		InfoEpl otraVez = datosEmpleador("B20000005", "0111", "28", "1000105");
		otraVez.put("IND_NIV_01", (String) consulta(eplCod).get("IND_NIV_01"));
		otraVez.put("CAM_EPL_NOM_COM", "REABIERTA");
		assertEquals(eplCod, fachada.altaActivacionEmpleador(sesion, otraVez).get("CAM_EPL_COD"));
		assertTrue(fachada.estaActivo("0111", "28", "1000105", "B20000005"));
		assertEquals("REABIERTA", consulta(eplCod).get("CAM_EPL_NOM_COM"));
	}

	@Test
	public void obtenCuentasCotizacionPorNifYComunidad() throws Exception {
		// One NIF has accounts in provinces 28 and 08. Without a community filter, both are listed
		// under LISTA.
		altaEmpleador("B20000006", "0111", "28", "1000106");
		altaEmpleador("B20000006", "0111", "08", "2000106");
		InfoComunicaciones peticion = new InfoComunicaciones();
		peticion.put("CAM_EPR_IDE", "B20000006");
		assertEquals(2, ((List) fachada.obtenCuentasCotizacion(sesion, peticion).get("LISTA")).size());

		// Filtering by community "13" keeps only the province 28 account, 1000106.
		peticion.put("COMUNIDAD_COTIZACION", "13");
		List madrid = (List) fachada.obtenCuentasCotizacion(sesion, peticion).get("LISTA");
		assertEquals(1, madrid.size());
		assertEquals("1000106", ((Map) madrid.get(0)).get("CAM_EPL_NUM_SEC"));

		// A community that matches no account gives EPR_NO_CUENTAS_COT. An empresario with no
		// accounts at all gives the same error, while an unknown NIF gives NO_EXISTE_EPR.
		peticion.put("COMUNIDAD_COTIZACION", "01");
		assertEquals(Arrays.asList("EPR_NO_CUENTAS_COT"), fachada.obtenCuentasCotizacion(sesion, peticion).getErrores());
		empresario("B20000016");
		peticion.put("CAM_EPR_IDE", "B20000016");
		// The request object is reused, so the filter must be removed or it would still apply to
		// the new NIF.
		peticion.remove("COMUNIDAD_COTIZACION");
		assertEquals(Arrays.asList("EPR_NO_CUENTAS_COT"), fachada.obtenCuentasCotizacion(sesion, peticion).getErrores());
		peticion.put("CAM_EPR_IDE", "B99999906");
		assertEquals(Arrays.asList("NO_EXISTE_EPR"), fachada.obtenCuentasCotizacion(sesion, peticion).getErrores());
	}

	/**
	 * Builds the key that the in-bound methods take: the NIF plus regime, province and sequence
	 * number.
	 */
	private InfoComunicaciones cuenta(String nif, String regimen, String provincia, String numero) {
		InfoComunicaciones datos = new InfoComunicaciones();
		datos.put("CAM_EPR_IDE", nif);
		datos.put("CAM_EPL_REG_COT", regimen);
		datos.put("CAM_EPL_PRO_COT", provincia);
		datos.put("CAM_EPL_NUM_SEC", numero);
		return datos;
	}

	@Test
	public void obtenIndicadoresNivelSispeYObtenDatosSispe() throws Exception {
		// No activaTuxedo: these two reads are expected to work with the switch off. After one
		// alta, the level indicator is "1".
		String eplCod = (String) altaEmpleador("B20000007", "0111", "28", "1000107").get("CAM_EPL_COD");
		InfoComunicaciones indicadores = fachada.obtenIndicadoresNivelSispe(sesion, cuenta("B20000007", "0111", "28", "1000107"));
		assertEquals(eplCod, indicadores.get("CAM_EPL_COD"));
		assertEquals("1", indicadores.get("IND_NIV_01"));
		InfoComunicaciones sispe = fachada.obtenDatosSispe(sesion, cuenta("B20000007", "0111", "28", "1000107"));
		assertEquals("MAYOR", sispe.get("CAM_EPL_NOM_VIA_PUB"));
		// An unknown sequence number gives NO_EXISTE_EPL from both methods.
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), fachada.obtenDatosSispe(sesion, cuenta("B20000007", "0111", "28", "9000107")).getErrores());
		assertEquals(Arrays.asList("NO_EXISTE_EPL"),
				fachada.obtenIndicadoresNivelSispe(sesion, cuenta("B20000007", "0111", "28", "9000107")).getErrores());
	}

	@Test
	public void nivelaYModificaEmpleadorInBoundGuardanLosDatosDeSispeYSuClaseReap() throws Exception {
		String eplCod = (String) altaEmpleador("B20000008", "0111", "28", "1000108").get("CAM_EPL_COD");
		InfoComunicaciones sispe = fachada.obtenDatosSispe(sesion, cuenta("B20000008", "0111", "28", "1000108"));
		// The SISPE data is changed before it is sent back: indicator 4, a new street and 12
		// workers.
		sispe.put("IND_NIV_01", "4");
		sispe.put("CAM_EPL_NOM_VIA_PUB", "PRINCESA");
		sispe.put("CAM_EPL_NUM_TRA", "12");
		InfoComunicaciones nivelado = fachada.nivelaEmpleadorInBound(sesion, sispe);
		assertTrue(nivelado.getErrores().isEmpty());
		assertEquals("PRINCESA", nivelado.get("CAM_EPL_NOM_VIA_PUB"));
		// The indicator is stored as sent, 4, not incremented, and the local commercial name is
		// kept. leeBD reads with its own connection, so these checks only pass if the in-bound
		// call committed.
		assertEquals("4", consulta(eplCod).get("IND_NIV_01"));
		assertEquals("COMERCIAL 1000108", consulta(eplCod).get("CAM_EPL_NOM_COM"));
		// With 12 workers, the stored REA_CLA is expected to be "PEQ".
		assertEquals("PEQ", leeBD("SELECT REA_CLA FROM SI_EMPL_DATOS WHERE EPL_COD = ?", eplCod));

		// Raising the worker count to 300 through modificaEmpleadorInBound is expected to change
		// REA_CLA to "GRA".
		sispe.put("CAM_EPL_NUM_TRA", "300");
		assertEquals("300", fachada.modificaEmpleadorInBound(sesion, sispe).get("CAM_EPL_NUM_TRA"));
		assertEquals("GRA", leeBD("SELECT REA_CLA FROM SI_EMPL_DATOS WHERE EPL_COD = ?", eplCod));
		assertEquals(Arrays.asList("NO_EXISTE_EPL"),
				fachada.modificaEmpleadorInBound(sesion, cuenta("B20000008", "0111", "28", "9000108")).getErrores());
	}

	@Test
	public void cambioIdentificadorInBoundLlevaElEmpleadorALaCuentaNueva() throws Exception {
		// First case: same NIF, new sequence number. The employer keeps its EPL_COD, IND_NIV_01
		// becomes "2", and the old account no longer exists.
		String eplCod = (String) altaEmpleador("B20000009", "0111", "28", "1000109").get("CAM_EPL_COD");
		InfoComunicaciones datos = cuenta("B20000009", "0111", "28", "1000109");
		datos.put("CAM_EPR_IDE_NUE", "B20000009");
		datos.put("REGIMEN_COTIZACION_NUEVO", "0111");
		datos.put("PROVINCIA_COTIZACION_NUEVO", "28");
		datos.put("NUMERO_SECUENCIAL_NUEVO", "2000109");
		InfoComunicaciones resultado = fachada.cambioIdentificadorInBound(sesion, datos);
		assertTrue(resultado.getErrores().isEmpty());
		assertEquals(eplCod, resultado.get("CAM_EPL_COD"));
		assertEquals("2", resultado.get("IND_NIV_01"));
		assertTrue(fachada.existeEmpleador("0111", "28", "2000109", "B20000009"));
		assertFalse(fachada.existeEmpleador("0111", "28", "1000109"));
		// Because the NIF did not change, no history row is written.
		assertNull(leeBD("SELECT EPL_COD FROM API_HIST_EMPL_EMPR WHERE EPL_COD = ?", eplCod));
		// Resending the same request fails with NO_EXISTE_EPL, since the old account is gone.
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), fachada.cambioIdentificadorInBound(sesion, datos).getErrores());

		// a otro NIF: el empleador pasa al empresario nuevo y el histórico guarda el anterior
		String otroCod = (String) altaEmpleador("B20000019", "0111", "28", "1000119").get("CAM_EPL_COD");
		// altaEmpleador already created B20000019, so empresario returns its existing code, while
		// B20000029 is created here.
		String emaCodAnterior = empresario("B20000019");
		String emaCodNuevo = empresario("B20000029");
		datos = cuenta("B20000019", "0111", "28", "1000119");
		datos.put("CAM_EPR_IDE_NUE", "B20000029");
		datos.put("REGIMEN_COTIZACION_NUEVO", "0111");
		datos.put("PROVINCIA_COTIZACION_NUEVO", "28");
		datos.put("NUMERO_SECUENCIAL_NUEVO", "2000119");
		assertTrue(fachada.cambioIdentificadorInBound(sesion, datos).getErrores().isEmpty());
		assertTrue(fachada.existeEmpleador("0111", "28", "2000119", "B20000029"));
		// After a change of NIF, SI_EMPL_DATOS points at the new empresario, and
		// API_HIST_EMPL_EMPR keeps the previous EMA_COD and NIF.
		assertEquals(emaCodNuevo, leeBD("SELECT EMA_COD FROM SI_EMPL_DATOS WHERE EPL_COD = ?", otroCod));
		assertEquals(emaCodAnterior, leeBD("SELECT EMA_COD_OLD FROM API_HIST_EMPL_EMPR WHERE EPL_COD = ?", otroCod));
		assertEquals("B20000019", leeBD("SELECT EMA_NIF_OLD FROM API_HIST_EMPL_EMPR WHERE EPL_COD = ?", otroCod));
	}

	@Test
	public void cambioIdentificadorInBoundEnDosPasosConElEmpresarioNuevo() throws Exception {
		String eplCod = (String) altaEmpleador("B20000010", "0111", "28", "1000110").get("CAM_EPL_COD");
		String emaCodNuevo = empresario("B20000020");
		InfoComunicaciones datos = cuenta("B20000010", "0111", "28", "1000110");
		datos.put("CAM_EPR_IDE_NUE", "B20000020");
		datos.put("REGIMEN_COTIZACION_NUEVO", "0111");
		datos.put("PROVINCIA_COTIZACION_NUEVO", "28");
		datos.put("NUMERO_SECUENCIAL_NUEVO", "2000110");
		// Step 0 only resolves codes: it returns the employer's EPL_COD and the existing code of
		// the new empresario as CODIGO_EPR_NUEVO.
		InfoEpl paso0 = fachada.cambioIdentificadorInBound_0(sesion, datos);
		assertEquals(eplCod, paso0.get("CAM_EPL_COD"));
		assertEquals(emaCodNuevo, paso0.get("CODIGO_EPR_NUEVO"));

		// The caller must copy CODIGO_EPR_NUEVO into CAM_EPR_COD before step 1. Step 1 takes both
		// the original request and the step 0 result.
		paso0.put("CAM_EPR_COD", paso0.get("CODIGO_EPR_NUEVO"));
		InfoComunicaciones paso1 = fachada.cambioIdentificadorInBound_1(sesion, datos, paso0);
		assertTrue(paso1.getErrores().isEmpty());
		assertEquals(emaCodNuevo, paso1.get("CAM_EPR_COD"));
		assertTrue(fachada.existeEmpleador("0111", "28", "2000110", "B20000020"));
		assertFalse(fachada.existeEmpleador("0111", "28", "1000110", "B20000010"));
		assertEquals("B20000010", leeBD("SELECT EMA_NIF_OLD FROM API_HIST_EMPL_EMPR WHERE EPL_COD = ?", eplCod));

		// Once step 1 has moved the account, step 0 with the same request finds no employer.
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), fachada.cambioIdentificadorInBound_0(sesion, datos).getErrores());
	}

	@Test
	public void modificaEmpleadorConCambioDeCuentaDeNifYDeAmbos() throws Exception {
		// 1: cuenta nueva en CAM_EPL_*, la anterior en *_NUEVO, como lo deja tratarCambioIdentificadorSepeE
		String eplCod = (String) altaEmpleador("B20000011", "0111", "28", "1000111").get("CAM_EPL_COD");
		// Case 1 reverses the in-bound layout: the target account goes in CAM_EPL_NUM_SEC and the
		// current one in the *_NUEVO fields. The returned errors are not checked, so the
		// existeEmpleador calls are the only check.
		InfoEpl datos = consulta(eplCod);
		datos.put("ESTADO_OPERACION", "1");
		datos.put("REGIMEN_COTIZACION_NUEVO", "0111");
		datos.put("PROVINCIA_COTIZACION_NUEVO", "28");
		datos.put("NUMERO_SECUENCIAL_NUEVO", "1000111");
		datos.put("CAM_EPL_NUM_SEC", "2000111");
		fachada.modificaEmpleador(sesion, datos);
		assertTrue(fachada.existeEmpleador("0111", "28", "2000111", "B20000011"));
		assertFalse(fachada.existeEmpleador("0111", "28", "1000111", "B20000011"));

		// 2: NIF nuevo del empresario
		datos = consulta(eplCod);
		// Case 2: the old NIF goes in CAM_EPR_IDE_EPR_SEC, and the new one goes in both
		// CAM_EPR_IDE_EPR_PRI and CAM_EPR_IDE.
		datos.put("ESTADO_OPERACION", "2");
		datos.put("CAM_EPR_IDE_EPR_SEC", "B20000011");
		datos.put("CAM_EPR_IDE_EPR_PRI", "B20000021");
		datos.put("CAM_EPR_IDE", "B20000021");
		fachada.modificaEmpleador(sesion, datos);
		assertTrue(fachada.existeEmpleador("0111", "28", "2000111", "B20000021"));
		assertFalse(fachada.existeEmpleador("0111", "28", "2000111", "B20000011"));
		assertEquals("B20000021", consulta(eplCod).get("CAM_EPR_IDE"));

		// 3: los dos cambios a la vez
		datos = consulta(eplCod);
		// Case 3 combines both changes. The *_NUEVO fields hold the current 2000111 and
		// CAM_EPL_NUM_SEC the new 3000111. Afterwards, 2000111 must exist for no NIF.
		datos.put("ESTADO_OPERACION", "3");
		datos.put("CAM_EPR_IDE_EPR_SEC", "B20000021");
		datos.put("CAM_EPR_IDE_EPR_PRI", "B20000031");
		datos.put("CAM_EPR_IDE", "B20000031");
		datos.put("REGIMEN_COTIZACION_NUEVO", "0111");
		datos.put("PROVINCIA_COTIZACION_NUEVO", "28");
		datos.put("NUMERO_SECUENCIAL_NUEVO", "2000111");
		datos.put("CAM_EPL_NUM_SEC", "3000111");
		fachada.modificaEmpleador(sesion, datos);
		assertTrue(fachada.existeEmpleador("0111", "28", "3000111", "B20000031"));
		assertFalse(fachada.existeEmpleador("0111", "28", "2000111"));
	}
}

/*
 * Checks how error codes travel with the data maps. A map with no errors returns an empty list,
 * putAll carries the ERRORES entry between different subclasses, and addError copies the list so
 * that the map a putAll came from keeps its own errors.
 */
package net.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class InfoErroresTest {

	@Test
	public void sinErroresLaListaEstaVacia() {
		assertTrue(new InfoEpl().getErrores().isEmpty());
		assertTrue(new InfoComunicaciones().getErrores().isEmpty());
	}

	@Test
	public void putAllLlevaLosErroresDeUnInfoAOtro() {
		InfoComunicaciones remoto = new InfoComunicaciones();
		remoto.put("CAM_EPL_COD", "1");
		remoto.addError("NO_EXISTE_EPL");
		InfoEpl epl = new InfoEpl();
		epl.putAll(remoto);
		assertEquals(Arrays.asList("NO_EXISTE_EPL"), epl.getErrores());

		InfoComunicaciones solucion = new InfoComunicaciones();
		solucion.setErrores(epl.getErrores());
		// setErrores copies the list, so adding here appends after "NO_EXISTE_EPL" without
		// changing epl's list.
		solucion.addError("EXISTE_EPL");
		assertEquals(Arrays.asList("NO_EXISTE_EPL", "EXISTE_EPL"), solucion.getErrores());
	}

	@Test
	public void unErrorNuevoNoCambiaElInfoDelQueSeCopio() {
		InfoEpl datos = new InfoEpl();
		datos.addError("A");
		InfoEpl resultado = new InfoEpl();
		resultado.putAll(datos);
		// addError puts a new list in place of the shared one, so datos keeps ["A"] while
		// resultado has both codes.
		resultado.addError("TUXEDO DESACTIVADO");
		assertEquals(Arrays.asList("A"), datos.getErrores());
		assertEquals(Arrays.asList("A", "TUXEDO DESACTIVADO"), resultado.getErrores());
	}
}

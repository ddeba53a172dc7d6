/*
 * Checks two employer rules at their boundaries: the REAP size class derived from the worker
 * count, and the recognition of the all-zero provisional contribution account.
 */
package net.servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.servidor.empleador.helper.EmpleadorHelper;
import net.servidor.util.eecc.ConsultasEpl;

import org.junit.Test;

public class ReglasEmpleadorTest {

	@Test
	public void clasificacionReapEnLosLimites() {
		assertNull(EmpleadorHelper.getClasificacioEmpresa(null));
		// Each pair of values sits on either side of a threshold (9/10, 49/50, 249/250), which
		// fixes the strict "<" comparisons.
		assertEquals("MIC", EmpleadorHelper.getClasificacioEmpresa("9"));
		assertEquals("PEQ", EmpleadorHelper.getClasificacioEmpresa("10"));
		assertEquals("PEQ", EmpleadorHelper.getClasificacioEmpresa("49"));
		assertEquals("MED", EmpleadorHelper.getClasificacioEmpresa("50"));
		assertEquals("MED", EmpleadorHelper.getClasificacioEmpresa("249"));
		assertEquals("GRA", EmpleadorHelper.getClasificacioEmpresa("250"));
	}

	@Test
	public void soloLaCuentaDeCerosEsProvisional() {
		ConsultasEpl consultas = new ConsultasEpl();
		assertTrue(consultas.esCuentaCotizacionProvisional("0000", "00", "0000000"));
		// A single differing part, the province here or the regime below, is enough to return
		// false. Null parts also give false, because "0000".equals(null) is false.
		assertFalse(consultas.esCuentaCotizacionProvisional("0000", "28", "0000000"));
		assertFalse(consultas.esCuentaCotizacionProvisional("0111", "00", "0000000"));
		assertFalse(consultas.esCuentaCotizacionProvisional(null, null, null));
	}
}

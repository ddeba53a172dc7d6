/*
 * Checks IndicadoresNivelEmpleador in both directions: a field name maps to its level indicator,
 * and an indicator maps to its list of fields. A field with no indicator gives null, and indicator
 * 02 gives an empty list.
 */
package net.zenremex.empleador.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class IndicadoresNivelEmpleadorTest {

	@Test
	public void indicadorDeCadaCampo() {
		assertEquals("00", IndicadoresNivelEmpleador.getIndicadorNivel("CAM_EPL_REG_COT"));
		assertEquals("01", IndicadoresNivelEmpleador.getIndicadorNivel("CAM_EPL_NUM_TRA"));
		assertNull(IndicadoresNivelEmpleador.getIndicadorNivel("CAM_EPL_NOM_COM"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void camposDeCadaIndicador() {
		List<String> nivel0 = IndicadoresNivelEmpleador.getCampos("00");
		// Both sides become sets, so neither the order of getCampos nor any repeated entry affects
		// the check; the list includes the indicator's own field IND_NIV_00.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("IND_NIV_00", "CAM_EPR_IDE", "CAM_EPL_REG_COT", "CAM_EPL_PRO_COT",
				"CAM_EPL_NUM_SEC")), new HashSet<String>(nivel0));
		assertEquals(15, IndicadoresNivelEmpleador.getCampos("01").size());
		assertTrue(IndicadoresNivelEmpleador.getCampos("02").isEmpty());
	}
}

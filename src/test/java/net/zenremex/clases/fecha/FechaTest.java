/*
 * Exercises Fecha. Covers round trips between the "dd/MM/yyyy" text and a Timestamp, null dates
 * built from null, from empty text or from a null Timestamp, strict rejection of bad text, and
 * comparisons in which the time of day counts.
 */
package net.zenremex.clases.fecha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;

import org.junit.Test;

public class FechaTest {

	@Test
	public void leeYEscribeElFormatoCorto() throws Exception {
		// 29/02/2024 is a leap day, so strict parsing accepts it, unlike 31/02/2024 in the error
		// test.
		Fecha fecha = new Fecha("29/02/2024");
		assertFalse(fecha.esNulo());
		assertEquals("29/02/2024", fecha.fechaAString());
		assertEquals("29/02/2024", fecha.getFechaCorta());
		assertEquals("29/02/2024", new Fecha(fecha.fecha2Timestamp()).fechaAString());
		assertEquals("TO_DATE('29/02/2024','DD/MM/YYYY')", fecha.fechaCorta2Query());
	}

	@Test
	public void lasFechasNulasSeLeenDeNuloYDeVacioYVuelvenNulasPorToString() throws Exception {
		Fecha[] nulas = {new Fecha((String) null), new Fecha(""), new Fecha((Timestamp) null)};
		for (Fecha nula : nulas) {
			assertTrue(nula.esNulo());
			assertNull(nula.fecha2Timestamp());
			assertNull(nula.fechaAString());
			// toString of a null date is "", and the String constructor reads "" back as a null
			// date.
			assertTrue(new Fecha(nula.toString()).esNulo());
		}
	}

	@Test
	public void toStringSeLeeComoElMismoDia() throws Exception {
		Fecha ahora = new Fecha();
		assertEquals(ahora.fechaAString(), new Fecha(ahora.toString()).fechaAString());
	}

	@Test
	public void unTextoErroneoDaFechaException() {
		// "31/02/2024" fails only because lenient parsing is off. The other two texts do not match
		// the pattern at all.
		for (String texto : new String[] {"31/02/2024", "2024-02-01", "hoy"}) {
			try {
				new Fecha(texto);
				fail(texto);
			} catch (FechaException fe) {
				assertTrue(fe.getMessage().contains(texto));
			}
		}
	}

	@Test
	public void comparaDiasSinHora() throws Exception {
		Fecha dia = new Fecha("10/12/2026");
		Fecha mismoDiaConHora = new Fecha(Timestamp.valueOf("2026-12-10 17:45:12.5"));
		// The parsed day is at midnight and the Timestamp is at 17:45, so dia is earlier. Once the
		// time is set to zero, the two dates compare equal.
		assertTrue(dia.comparaFechas(mismoDiaConHora) < 0);
		mismoDiaConHora.ponerHoraMinutoSegundoMiliseg(0, 0, 0, 0);
		assertEquals(0, dia.comparaFechas(mismoDiaConHora));
		assertTrue(dia.comparaFechas(new Fecha("11/12/2026")) < 0);
		assertTrue(dia.comparaFechas(new Fecha("09/12/2026")) > 0);
	}
}

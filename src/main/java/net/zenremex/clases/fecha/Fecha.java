package net.zenremex.clases.fecha;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fecha de SICAS. Puede ser nula (sin valor): así se leen las columnas de fecha vacías.
 * Formato de texto "dd/MM/yyyy".
 */
public class Fecha implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String FORMATO_CORTO = "dd/MM/yyyy";

	private Date fecha;

	/** La fecha y hora actuales. */
	public Fecha() {
		// Includes the current time of day, so it compares later than a date parsed for the same
		// day.
		this.fecha = new Date();
	}

	/** Lee una fecha "dd/MM/yyyy"; null o vacío es una fecha nula. */
	public Fecha(String texto) throws FechaException {
		if (texto == null || texto.trim().length() == 0) {
			return;
		}
		// A new formatter on each call, as SimpleDateFormat is not thread-safe; non-lenient
		// parsing rejects days like 31/02/2024.
		SimpleDateFormat formato = new SimpleDateFormat(FORMATO_CORTO);
		formato.setLenient(false);
		try {
			this.fecha = formato.parse(texto.trim());
		} catch (ParseException pe) {
			throw new FechaException("FECHA_ERRONEA: " + texto);
		}
	}

	/** Fecha de un Timestamp de la base de datos; null es una fecha nula. */
	public Fecha(Timestamp timestamp) {
		if (timestamp != null) {
			this.fecha = new Date(timestamp.getTime());
		}
	}

	public boolean esNulo() {
		return fecha == null;
	}

	public Timestamp fecha2Timestamp() {
		return esNulo() ? null : new Timestamp(fecha.getTime());
	}

	public String fechaAString() {
		return esNulo() ? null : new SimpleDateFormat(FORMATO_CORTO).format(fecha);
	}

	public String getFechaCorta() {
		return fechaAString();
	}

	/** Literal SQL del día: TO_DATE('dd/MM/yyyy','DD/MM/YYYY'). */
	public String fechaCorta2Query() {
		return "TO_DATE('" + getFechaCorta() + "','DD/MM/YYYY')";
	}

	public void ponerHoraMinutoSegundoMiliseg(int hora, int minuto, int segundo, int milisegundo) {
		if (esNulo()) {
			return;
		}
		// Calendar uses the JVM default time zone, the same one the parser and formatter use.
		Calendar calendario = Calendar.getInstance();
		calendario.setTime(fecha);
		calendario.set(Calendar.HOUR_OF_DAY, hora);
		calendario.set(Calendar.MINUTE, minuto);
		calendario.set(Calendar.SECOND, segundo);
		calendario.set(Calendar.MILLISECOND, milisegundo);
		fecha = calendario.getTime();
	}

	/**
	 * Menor que cero si esta fecha es anterior a la otra, cero si son iguales, mayor si es posterior.
	 * Una fecha nula va detrás de todas, como los nulos de Oracle; dos nulas son iguales.
	 */
	public int comparaFechas(Fecha otra) {
		if (esNulo() || otra.esNulo()) {
			// Nulls sort last: this null and the other set gives 1 - 0 = 1, the reverse gives -1,
			// both null give 0.
			return (esNulo() ? 1 : 0) - (otra.esNulo() ? 1 : 0);
		}
		return fecha.compareTo(otra.fecha);
	}

	/** El texto "dd/MM/yyyy", que new Fecha(String) vuelve a leer; vacío para una fecha nula. */
	public String toString() {
		return esNulo() ? "" : fechaAString();
	}
}

package net.zenremex.clases.fecha;

/**
 * Error al construir o tratar una fecha.
 */
public class FechaException extends Exception {

	private static final long serialVersionUID = 1L;

	public FechaException(String mensaje) {
		// Messages built in Fecha carry the rejected text after FECHA_ERRONEA:.
		super(mensaje);
	}
}

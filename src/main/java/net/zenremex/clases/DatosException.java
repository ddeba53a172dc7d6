package net.zenremex.clases;

/**
 * Excepción de aplicación de la capa de datos: lleva el código de error que
 * llega a quien llama a la fachada.
 */
public class DatosException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatosException(String mensaje) {
		super(mensaje);
	}

	/**
	 * Same text as getMessage(), which callers read as the error code.
	 */
	public String getMensaje() {
		return getMessage();
	}
}

package net.servidor.util.eecc;

/**
 * Consultas comunes sobre los datos de un empleador.
 */
public class ConsultasEpl {

	/** true para la cuenta de cotización provisional 0000-00-0000000. */
	public boolean esCuentaCotizacionProvisional(String regimen, String provincia, String numero) {
		// Constants go first so a null part gives false instead of an exception.
		return "0000".equals(regimen) && "00".equals(provincia) && "0000000".equals(numero);
	}
}

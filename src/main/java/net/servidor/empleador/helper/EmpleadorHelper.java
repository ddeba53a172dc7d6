package net.servidor.empleador.helper;

/**
 * Ayudas de negocio del empleador.
 */
public class EmpleadorHelper {

	/**
	 * Clasificación de la empresa en REAP según su número de trabajadores:
	 * "MIC" microempresa (menos de 10), "PEQ" pequeña (menos de 50),
	 * "MED" mediana (menos de 250), "GRA" grande (250 o más).
	 * @param numTrabajadores número de trabajadores, puede ser null
	 * @return el código de clasificación, o null si no llega el número
	 */
	public static String getClasificacioEmpresa(String numTrabajadores) {
		if (numTrabajadores == null || numTrabajadores.trim().length() == 0) {
			return null;
		}
		// Non-numeric text throws NumberFormatException; zero and negative counts fall into MIC.
		int trabajadores = Integer.parseInt(numTrabajadores.trim());
		// Each bound is exclusive: 10 gives PEQ, 250 gives GRA.
		if (trabajadores < 10) {
			return "MIC";
		} else if (trabajadores < 50) {
			return "PEQ";
		} else if (trabajadores < 250) {
			return "MED";
		}
		return "GRA";
	}
}

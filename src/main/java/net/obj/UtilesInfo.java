package net.obj;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utilidades sobre los mapas de datos.
 */
public class UtilesInfo {

	static Logger logger = Logger.getLogger(UtilesInfo.class.getName());

	/** Escribe las entradas del mapa en el log de depuración. */
	@SuppressWarnings("rawtypes")
	public static void mostrar(Map datos) {
		// Returns before walking the map when debug is off, so no strings are built then.
		if (!logger.isDebugEnabled() || datos == null) {
			return;
		}
		for (Iterator it = datos.entrySet().iterator(); it.hasNext();) {
			Map.Entry entrada = (Map.Entry) it.next();
			logger.debug(entrada.getKey() + " = " + entrada.getValue());
		}
	}
}

/*
 * Stand-in for SICAS's communications debug trace (net.zenremex.comunicaciones), which cannot be
 * had here: the message goes to the debug log under the caller's class.
 */
package net.zenremex.comunicaciones;

import org.apache.log4j.Logger;

public class Debug {

	public static void mensaje(Object origen, String mensaje) {
		Logger.getLogger(origen.getClass().getName()).debug(mensaje);
	}
}

package net.util;

/**
 * Utilidades de cadenas.
 */
public class StringUtils {

	/** true si la cadena no es null ni vacía. */
	public static boolean isNotEmpty(String cadena) {
		// Whitespace-only text counts as not empty; trim first if that matters.
		return cadena != null && cadena.length() > 0;
	}
}

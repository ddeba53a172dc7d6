package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mapa de datos que lleva dentro su lista de códigos de error, bajo la clave ERRORES:
 * un putAll de un mapa en otro lleva también sus errores.
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class InfoErrores extends HashMap {

	public static final String ERRORES = "ERRORES";

	/** Los códigos de error; una lista vacía si no hay ninguno. */
	public List getErrores() {
		List errores = (List) get(ERRORES);
		// A missing key yields a new list not stored in the map; adding to it changes nothing, so
		// use addError or setErrores.
		return errores != null ? errores : new ArrayList();
	}

	public void setErrores(List errores) {
		// Stores a copy, so later changes to the caller's list do not reach this map.
		put(ERRORES, new ArrayList(errores));
	}

	/** Añade un código de error sin tocar la lista de otro mapa que la comparta tras un putAll. */
	public void addError(String error) {
		List errores = new ArrayList(getErrores());
		errores.add(error);
		put(ERRORES, errores);
	}
}

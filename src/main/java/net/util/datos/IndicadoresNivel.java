package net.util.datos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tabla, por entidad, del indicador de nivel ("00", "01") al que pertenece cada campo.
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class IndicadoresNivel implements Serializable {

	// One table per entity shared by the whole JVM; every access is synchronized on the class.
	private static final Map<String, HashMap> entidades = new HashMap<String, HashMap>();

	/** Carga la tabla campo -> indicador de la entidad. */
	protected static synchronized void cargaDatos(HashMap campos, String entidad) {
		// Stores a copy, so later changes to the caller's map do not leak in; loading again
		// replaces the entity's table.
		entidades.put(entidad, new HashMap(campos));
	}

	protected static synchronized boolean datosCargados(String entidad) {
		return entidades.containsKey(entidad);
	}

	/** El indicador de nivel del campo, o null si la entidad no lo conoce. */
	protected static synchronized String getIndicadorNivel(String campo, String entidad) {
		HashMap campos = entidades.get(entidad);
		return campos == null ? null : (String) campos.get(campo);
	}

	/** Los campos del indicador de nivel; vacía si no tiene ninguno. */
	protected static synchronized List getCampos(String indicador, String entidad) {
		List resultado = new ArrayList();
		HashMap campos = entidades.get(entidad);
		if (campos != null) {
			// Result order follows HashMap iteration and is not fixed.
			for (Iterator it = campos.entrySet().iterator(); it.hasNext();) {
				Map.Entry entrada = (Map.Entry) it.next();
				if (entrada.getValue().equals(indicador)) {
					resultado.add(entrada.getKey());
				}
			}
		}
		return resultado;
	}
}

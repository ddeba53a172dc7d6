/*
 * Stand-in for the sign-in service's user session: a plain session that callers create with
 * the user and the autonomous community (INE code). Its only code table is TCGPROVI-TAUCOMAU,
 * the INE provinces of each autonomous community.
 */
package local.seguridad;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class SesionUsuario implements InterfaceSesionUsuario, Serializable {

	private static final String[][] PROVINCIAS_COMUNIDAD = {
		{"01", "04", "11", "14", "18", "21", "23", "29", "41"}, {"02", "22", "44", "50"}, {"03", "33"},
		{"04", "07"}, {"05", "35", "38"}, {"06", "39"}, {"07", "05", "09", "24", "34", "37", "40", "42", "47", "49"},
		{"08", "02", "13", "16", "19", "45"}, {"09", "08", "17", "25", "43"}, {"10", "03", "12", "46"},
		{"11", "06", "10"}, {"12", "15", "27", "32", "36"}, {"13", "28"}, {"14", "30"}, {"15", "31"},
		{"16", "01", "20", "48"}, {"17", "26"}, {"18", "51"}, {"19", "52"}};

	private final String idUsuario;
	private final String codigoComunidadOrigen;

	public SesionUsuario(String idUsuario, String codigoComunidadOrigen) {
		this.idUsuario = idUsuario;
		this.codigoComunidadOrigen = codigoComunidadOrigen;
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public String getCodigoComunidadOrigen() {
		return codigoComunidadOrigen;
	}

	public Map getElementos(String tabla, String codigo, String filtro) {
		Map elementos = new HashMap();
		for (String[] comunidad : PROVINCIAS_COMUNIDAD) {
			if ("TCGPROVI-TAUCOMAU".equals(tabla) && comunidad[0].equals(codigo)) {
				for (int i = 1; i < comunidad.length; i++) {
					elementos.put(comunidad[i], comunidad[0]);
				}
			}
		}
		return elementos;
	}
}

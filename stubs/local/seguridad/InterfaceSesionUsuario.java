/*
 * Stand-in for the sign-in service's user session (local.seguridad), which cannot be had here:
 * the user, the autonomous community the user works for, and the code tables.
 */
package local.seguridad;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface InterfaceSesionUsuario {

	public String getIdUsuario();

	public String getCodigoComunidadOrigen();

	/** Los elementos de una tabla de códigos filtrados por un código: en TCGPROVI-TAUCOMAU, las provincias de una comunidad. */
	public Map getElementos(String tabla, String codigo, String filtro);
}

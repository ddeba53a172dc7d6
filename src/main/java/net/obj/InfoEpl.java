package net.obj;

import java.util.HashMap;

import local.seguridad.InterfaceSesionUsuario;

/**
 * Datos de un empleador (claves CAM_XXX), con sus errores, su procedencia y sus indicadores de nivel.
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class InfoEpl extends InfoErrores {

	// Session and level indicators live in fields, not map keys, so a putAll into another map
	// carries neither of them.
	private InterfaceSesionUsuario interfaceTV;
	private HashMap indicadoresNivel;

	public void setInterfaceTV(InterfaceSesionUsuario interfaceTV) {
		this.interfaceTV = interfaceTV;
	}

	public String getProcedencia() {
		return (String) get("PROCEDENCIA");
	}

	public void setProcedencia(String procedencia) {
		put("PROCEDENCIA", procedencia);
	}

	public HashMap getIndicadoresNivel() {
		return indicadoresNivel;
	}

	public void setIndicadoresNivel(HashMap indicadoresNivel) {
		this.indicadoresNivel = indicadoresNivel;
	}
}

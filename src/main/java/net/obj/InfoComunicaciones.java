package net.obj;

/**
 * Datos que se cruzan con SISPE (claves CAM_XXX), con sus errores.
 */
@SuppressWarnings("serial")
public class InfoComunicaciones extends InfoErrores {
}

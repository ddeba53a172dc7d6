package net.obj;

import java.util.HashMap;

/**
 * Datos de un empresario (claves CAM_EPR_XXX).
 */
@SuppressWarnings({"rawtypes", "serial"})
public class InfoEpr extends HashMap {
}

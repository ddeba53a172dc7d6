package net.zenremex.empleador.util;

import java.util.HashMap;
import java.util.List;

import net.util.datos.IndicadoresNivel;

/**
*  Mantenimiento de indicadores de nivel en la Entidad.
 */
@SuppressWarnings({"unused","serial"})
public class IndicadoresNivelEmpleador extends IndicadoresNivel
{

    // This entity key is the one this map is registered under in the base class. It is the same
    // code UtilidadesDatos passes to its parent.
    private static final String ENTIDAD = "EPL";
    // This maps each field name to its level indicator, either "00" or "01". Keys are unique, so a
    // field belongs to only one level. The static block fills the map once.
    private static HashMap<String, String> hmcampos = new HashMap<String,String>();
    static {
        // Campos del nivel 0
        hmcampos.put("IND_NIV_00", "00");
        hmcampos.put("CAM_EPR_IDE", "00");
        hmcampos.put("CAM_EPL_REG_COT", "00");
        hmcampos.put("CAM_EPL_PRO_COT", "00");
        hmcampos.put("CAM_EPL_NUM_SEC", "00");
        
        // Campos del nivel 1
        hmcampos.put("IND_NIV_01", "01");
        hmcampos.put("CAM_EPL_TIP_VIA_PUB", "01");
        hmcampos.put("CAM_EPL_NOM_VIA_PUB", "01");
        hmcampos.put("CAM_EPL_NUM_VIA_PUB", "01");
        
        hmcampos.put("CAM_EPL_MUN", "01");
        hmcampos.put("CAM_EPL_COD_POS", "01");
        hmcampos.put("CAM_EPL_ACT_ECO", "01");
        hmcampos.put("CAM_EPL_CEN_ESP_EMP", "01");
        hmcampos.put("CAM_EPL_IND_PRO", "01");
        
        hmcampos.put("CAM_EPL_BIS_DUP", "01");
        hmcampos.put("CAM_EPL_ESC", "01");
        hmcampos.put("CAM_EPL_PIS", "01");
        hmcampos.put("CAM_EPL_LET_NUM_PUE", "01");
        hmcampos.put("CAM_EPL_NUM_TRA", "01");
        
        hmcampos.put("CAM_EPL_FEC_INC_SEP", "01");
    }

    /*********************************************************************************************/
    
    /** Consulta del indicador de nivel al que pertenece un campo.
     * @param nombreCampo String
     * @return String
     */
    public static String getIndicadorNivel (String nombreCampo) {
        // The data is registered before each lookup, so the base class has this entity's fields
        // even on the first call.
        inicializarDatos();
        return getIndicadorNivel(nombreCampo, ENTIDAD);
    }
    
    /**
     * Consulta los campos que existen para un indicador de nivel.
     * @param indicadorNivel String
     * @return List
     */
    public static List getCampos (String indicadorNivel) {
        inicializarDatos();
        return getCampos(indicadorNivel, ENTIDAD);
    }

    /**  Inicializa los datos de esta entidad.
     * 
     */
    private static void inicializarDatos() {
        // Loading happens only while EPL is not yet marked as loaded, so repeated calls do not
        // reload the map.
        if (!datosCargados(ENTIDAD)) {
            cargaDatos(hmcampos, ENTIDAD);
        }

    }

}

/*
 * Holds the Empleador entity's string constants: table names, the two block codes, keys for
 * current and previous column values, audit-table columns, employer type codes, update action
 * codes and a fixed error value. Every member is a compile-time String constant, so callers may
 * reference these names qualified or inherit them by implementing the interface. Values are plain
 * strings, so callers must compare them with equals rather than ==.
 */
package net.zenremex.empleador.util;

/** Definicion de constantes de la entidad Empleador.
 */
public interface CtesEmpleador
{

    // Tablas
    public static final String	TABLA_EMPLEADOR		    = "API_EMPL_INT";
    public static final String	TABLA_EMPLEADOR_NIF		= "API_EMPL_NIF_INT";
    public static final String TABLA_HISTORICO_EMPL_EMPR = "API_HIST_EMPR_ACCI_INT";

       // Bloques 
    public static final String	BLOQUE0_EMPLEADOR       = "BCC00";
    /**
     * Block codes end in 00 and 01, matching the level codes "00" and "01" that
     * IndicadoresNivelEmpleador assigns to its level-0 and level-1 fields.
     */
    public static final String	BLOQUE1_EMPLEADOR       = "BCC01";

    // Tablas standar Session3 (recuperación del último ID)
    public static final String	T_SI_EMPL		= "SI_EMPL";	// id de empleador
    
    public static final String	C_EPL_FEC_DES		= "COL_EPL_EPL_FEC_DES";//Mirar
    public static final String	C_EPL_COD		    = "COL_EPL_EPL_COD";
    public static final String	C_EMA_COD		    = "COL_EPL_EMA_COD";
    public static final String	C_EMA_NIF		    = "EMA_NIF";
   
	// Bloque Nivel 0
    public static final String 		C_IND_NIV_00		= "IND_NIV_00";
    /**
     * C_IND_NIV_00 has the same text "IND_NIV_00" as the level-0 key in the
     * IndicadoresNivelEmpleador map, which maps it to "00".
     */
    public static final String		C_EPL_REG_COT		= "COL_EPL_EPL_REG_COT";
    public static final String		C_EPL_PRO_COT		= "COL_EPL_EPL_PRO_COT";
    public static final String		C_EPL_NUM_COT		= "COL_EPL_EPL_NUM_COT";
    /**
     * The _OLD keys drop the COL_EPL_ prefix used by the current-value keys above, so a current
     * key such as COL_EPL_EPL_REG_COT cannot be turned into its _OLD partner by appending a
     * suffix.
     */
    public static final String		C_EPL_REG_COT_OLD	= "EPL_REG_COT_OLD";
    public static final String		C_EPL_PRO_COT_OLD	= "EPL_PRO_COT_OLD";
    public static final String		C_EPL_NUM_COT_OLD	= "EPL_NUM_COT_OLD";
    
    // Bloque Nivel 1
    
    public static final String 		C_IND_NIV_01		= "COL_EPL_IND_NIV_01";
    public static final String		C_VIA_COD		    = "COL_EPL_VIA_COD";
    public static final String		C_EPL_NOM_VIA		= "COL_EPL_EPL_NOM_VIA";
    public static final String		C_EPL_NUM_VIA		= "COL_EPL_EPL_NUM_VIA";
    public static final String		C_BIS_DUP_COD		= "COL_EPL_BIS_DUP_COD";
    public static final String		C_EPL_ESC		    = "COL_EPL_EPL_ESC";
    public static final String		C_EPL_PIS		    = "COL_EPL_EPL_PIS";
    public static final String		C_EPL_LET_NUM_PUE	= "COL_EPL_EPL_LET_NUM_PUE";
    public static final String		C_MUN_COD		    = "COL_EPL_MUN_COD";
    public static final String		C_CPS_COD		    = "COL_EPL_CPS_COD";
    public static final String		C_EPL_ACT_ECO		= "COL_EPL_EPL_ACT_ECO";
    public static final String		C_EPL_CEN_ESP		= "COL_EPL_EPL_CEN_ESP";
    public static final String		C_EPL_IND_PRO		= "COL_EPL_EPL_IND_PRO"; //Mirar
    public static final String		C_EPL_NUM_TRA		= "COL_EPL_EPL_NUM_TRA";//Mirar
    public static final String		C_EPL_FEC_INC		= "COL_EPL_EPL_FEC_INC";//Mirar
    
	// Alta por actualización
    public static final String 		C_EPL_COD1		= "EPL_COD";
    /**
     * OLD and NEW variants come in pairs for both the code and the NIF, so both the previous and
     * the new value of each can be carried under separate keys.
     */
    public static final String		C_EMA_COD_OLD		        = "EMA_COD_OLD";
    public static final String		C_EMA_NIF_OLD		        = "EMA_NIF_OLD";
    public static final String		C_EMA_COD_NEW		        = "EMA_COD_NEW";
    public static final String		C_EMA_NIF_NEW		        = "EMA_NIF_NEW";
    /**
     * Differs from C_CCAA_EPL_CNAE by the COL_EPL_ prefix; the two strings are distinct keys.
     */
    public static final String		COL_EPL_CCAA_EPL_CNAE		= "COL_EPL_CCAA_EPL_CNAE";
    // Tabla histórica
    
    public static final String		C_AUD_FEC		= "AUD_FEC";//mirar previo a eliminar
    /**
     * Audit columns keep the AUD_ prefix and have no COL_EPL_ form.
     */
    public static final String		C_AUD_ETG_ID		= "AUD_ETG_ID";
    public static final String		C_AUD_USR_ID		= "AUD_USR_ID";
    public static final String		C_AUD_TIP_ACC		= "AUD_TIP_ACC";
    public static final String		C_AUD_CAN_ACC		= "AUD_CAN_ACC";
    public static final String		C_AUD_AUT_IND		= "AUD_AUT_IND";
    public static final String		C_AUD_FEC_ACC		= "AUD_FEC_ACC";
    public static final String		C_AUD_CMA_ORI		= "AUD_CMA_ORI";

    // Valores de campos
    // Códigos de tipo
    public static final String C_EPL_TGSS		= "1";
    /**
     * Type codes are the single-character strings "1", "2" and "3", not integers, so they must be
     * compared as text.
     */
    public static final String C_EPL_EURES		= "2";
    public static final String C_EPL_SERV_PUB_EMP	= "3";
    
    // Actualización
    public static final String MODIFICACION_EMPLEADOR   = "EPL.MODI";
    /**
     * Action codes share the "EPL." prefix followed by a four-letter suffix.
     */
    public static final String DESACTIVACION_EMPLEADOR  = "EPL.DESA";
    public static final String ACTIVACION_EMPLEADOR     = "EPL.ACTI";
     
    /**
     * The error marker is text, so a comparison against a numeric id must first convert one side
     * to a string.
     */
    public static final String ERROR_EMPLEADOR_ID_NUEVO = "2222222";
    

    public static final String C_CCAA_EPL_NOM_COM = "CCAA_EPL_NOM_COM";
    public static final String C_CCAA_EPL_LOC = "CCAA_EPL_LOC";
    public static final String C_CCAA_EPL_ENT_COD = "CCAA_EPL_ENT_COD";
    public static final String C_CCAA_EPL_TLF1 = "CCAA_EPL_TLF1";
    public static final String C_CCCA_EPL_TLF2 = "CCCA_EPL_TLF2";
    public static final String C_CCAA_EPL_FAX = "CCAA_EPL_FAX";
    public static final String C_CCAA_EPL_EMAIL = "CCAA_EPL_EMAIL";
    public static final String C_CCAA_EPL_CNAE ="CCAA_EPL_CNAE";
    public static final String C_CCAA_EPL_CAL_OFE_IND ="CCAA_EPL_CAL_OFE_IND";
    public static final String C_CCAA_EPL_FEC_CAL_CEE ="CCAA_EPL_FEC_CAL_CEE";
    public static final String C_CCAA_EPL_IDI_COM ="CCAA_EPL_IDI_COM";
    public static final String C_CCAA_EPL_PROV_IND ="CCAA_EPL_PROV_IND";
    /**
     * As with the other CCAA keys in this group, the value has no COL_EPL_ prefix and is identical
     * to the constant's name minus the leading "C_".
     */
    public static final String C_CCAA_EPL_CAF = "CCAA_EPL_CAF";
}

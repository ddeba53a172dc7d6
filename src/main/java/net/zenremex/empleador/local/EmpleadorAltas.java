/*
 * Writes employer records and their history rows by calling stored functions of the PKG_EMPL
 * database package through JDBC CallableStatements, on a connection that the caller supplies and
 * that these methods never close. The constructor captures one Fecha and the user session. Every
 * method binds that same Fecha as the audit timestamp and the session's user id, and most also
 * bind the session's community code. altaEmpleador binds the fields of an InfoEpl map to the
 * registration function, returns the code it yields and keeps it in eplCod. The other three
 * methods record action types, contribution-account changes and the offers affected by such a
 * change, and all failures surface as DatosException.
 */
package net.zenremex.empleador.local;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoEpl;
import net.obj.UtilesInfo;

import org.apache.log4j.Logger;

public class EmpleadorAltas extends Empleador {
    static Logger logger = Logger.getLogger(EmpleadorAltas.class.getName());
    
    /**
     * Built once in the constructor and bound as the audit timestamp by every call made through
     * this instance, so all rows written by one instance share the same value.
     */
    private Fecha fecha = null;
    /**
     * Holds the code returned by the last successful altaEmpleador call; it is separate from the
     * eplCod parameter of altaHistorialTipoAcciones.
     */
    private String eplCod = null;
    /**
     * Session of the acting user, which supplies the user id and origin community code bound to
     * the calls.
     */
    private InterfaceSesionUsuario isu = null;
    
    /**
	 *Constructor requerido
	 */
	
    public EmpleadorAltas(InterfaceSesionUsuario isu) throws DatosException {
		// Any failure while building the Fecha is rethrown as a DatosException carrying only its
		// message, so callers handle a single exception type.
		try {
			this.fecha = new Fecha(); 
		      this.isu = isu;
		} catch (Exception fe) {
		    throw new DatosException(fe.getMessage());
		}
	}
	
    /**
     * Método mediante el que se añade un nuevo empleador a la BD.
	 */		
	public String altaEmpleador(Connection con, InfoEpl datos) throws DatosException {
		// Placeholder only: every failure path below throws, so whenever the method returns
		// normally it returns the function's out value.
		String resultado = new String("-1");
		if (logger.isDebugEnabled()) logger.debug("LOS DATOS A INSERTAR SON " + datos + "");
		Fecha d = null;
		UtilesInfo.mostrar(datos);
		
		CallableStatement cs = null;
	
		try {
			// The function takes 36 inputs, bound at positions 2 through 37, and returns a NUMERIC
			// at position 1; the placeholder count and the positions below must stay in step with
			// the function's parameter list.
			cs = con.prepareCall ("{? = call PKG_EMPL.ALTA_EMPL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cs.registerOutParameter(1, java.sql.Types.NUMERIC);
			// Only a missing key or a null value takes the default; an empty string is passed
			// through unchanged.
			if (datos.get("IND_NIV_01") != null) {
			    cs.setString(2, (String)datos.get("IND_NIV_01"));
		    } else cs.setString(2, "1"); // Poner indicador Nivel por defecto a 1

			// Map values are cast to String, so a value of any other type raises
			// ClassCastException, which the general catch below reports.
			cs.setString(3, (String)datos.get("CAM_EPL_TIP_VIA_PUB"));
		    cs.setString(4, (String)datos.get("CAM_EPL_NOM_VIA_PUB"));
			cs.setString(5, (String)datos.get("CAM_EPL_NUM_VIA_PUB"));
			cs.setString(6, (String)datos.get("CAM_EPL_MUN"));
			cs.setString(7, (String)datos.get("CAM_EPL_COD_POS"));
			cs.setString(8, (String)datos.get("CAM_EPL_ACT_ECO"));
			cs.setString(9, (String)datos.get("CAM_EPL_CEN_ESP_EMP"));
			cs.setString(10, (String)datos.get("CAM_EPR_COD"));
			cs.setString(11, (String)datos.get("CAM_EPL_IND_PRO"));
			cs.setString(12, (String)datos.get("CAM_EPL_REG_COT"));
			cs.setString(13, (String)datos.get("CAM_EPL_PRO_COT"));
			cs.setString(14, (String)datos.get("CAM_EPL_NUM_SEC"));
			cs.setString(15, (String)datos.get("CAM_EPL_BIS_DUP"));
			cs.setString(16, (String)datos.get("CAM_EPL_ESC"));
			cs.setString(17, (String)datos.get("CAM_EPL_PIS"));
			cs.setString(18, (String)datos.get("CAM_EPL_LET_NUM_PUE"));
			cs.setString(19, (String)datos.get("CAM_EPL_NUM_TRA"));
			// The three date fields follow one rule: a present string is parsed by Fecha and bound
			// as a Timestamp, and an absent one binds SQL NULL. The local d is reused for each.
			if (datos.get("CAM_EPL_FEC_INC_SEP") != null) {
			     d = new Fecha((String)datos.get("CAM_EPL_FEC_INC_SEP"));
			     cs.setTimestamp(20, d.fecha2Timestamp());
			} else
				cs.setTimestamp(20, null);
			if (datos.get("CAM_EPL_FEC_DES") != null) {
			        d = new Fecha((String)datos.get("CAM_EPL_FEC_DES"));
				cs.setTimestamp(21, d.fecha2Timestamp());
			} else 
			        cs.setTimestamp(21, null);
			cs.setString(22, (String)datos.get("CAM_EPL_NOM_COM"));
			cs.setString(23, (String)datos.get("CAM_EPL_LOC"));
			cs.setString(24, (String)datos.get("CAM_EPL_ENT_SIN"));
			cs.setString(25, (String)datos.get("CAM_EPL_PRI_TEL"));
			cs.setString(26, (String)datos.get("CAM_EPL_SEG_TEL"));
			//Dato del Fax
			cs.setString(27, (String)datos.get("CAM_EPL_FAX"));
			
			cs.setString(28, (String)datos.get("CAM_EPL_COR_ELE"));
			cs.setString(29, (String)datos.get("CAM_EPL_CNA"));
			cs.setString(30, (String)datos.get("CAM_EPL_CEN_ESP_EMP"));
			if (datos.get("CAM_EPL_FEC_CAL_CEN_ESP_EMP") != null) {
			        d = new Fecha((String)datos.get("CAM_EPL_FEC_CAL_CEN_ESP_EMP"));
				cs.setTimestamp(31, d.fecha2Timestamp());
			} else 
			        cs.setTimestamp(31, null);
			cs.setString(32, (String)datos.get("CAM_EPL_IDI_COM"));
			cs.setString(33, (String)datos.get("CAM_EPL_IND_PRV"));
			cs.setString(34, (String)datos.get("CAM_EPL_CAF"));
			// Positions 35 to 37 carry the audit data: the instance's Fecha, the session user id
			// and the session's origin community code.
			cs.setTimestamp(35, fecha.fecha2Timestamp());
		    cs.setString(36, isu.getIdUsuario());
		    cs.setString(37, isu.getCodigoComunidadOrigen());
			
			cs.executeUpdate();
			
			// The NUMERIC out value is read as a String; it becomes both the return value and the
			// eplCod field.
			resultado = cs.getString(1);
			if (logger.isDebugEnabled()) logger.debug("El resultado de la insercion es = " + resultado);
			eplCod = resultado;
			
		} catch (SQLException sqle) {
			logger.error("altaEmpleador()",sqle );
			// The driver's numeric error code is turned into a string key for the inherited
			// correspondenciaErrores map. For example, error code 20001 looks up "20001": if that
			// key is present, its entry's text becomes the exception message; otherwise the code
			// and message are logged at debug level and "SQL_EXCEPTION" is thrown.
			if (this.correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) 
			    throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			else {
				if(logger.isDebugEnabled()) logger.debug("EL CODIGO DE ERROR ES: "+String.valueOf(sqle.getErrorCode()));			
				if(logger.isDebugEnabled()) logger.debug("EL MENSAJE DE ERROR ES: "+sqle.getMessage());	
				throw new DatosException("SQL_EXCEPTION");
			}
		} catch (Exception fe) {
		    // Reached for non-SQL failures such as a bad cast or an exception from Fecha; the
		    // original message is kept.
		    logger.error("altaEmpleador()", fe);
		    throw new DatosException(fe.getMessage());
		} finally {
		    try {
				// A close failure is only logged, so it never replaces the result or an exception
				// already on its way out.
				if (cs != null) cs.close();
			} catch (SQLException sqle) {
				logger.fatal("altaEmpleador()", sqle);
			}
		}
		return resultado;
	}

	
    /**
     * Método mediante el que se introducen los códigos de los distintos tipos de acciones (asignación de tutores,
     * nuevas z.personales, conexiones...) que afectan al historial de un empleador.
	 */
	public void altaHistorialTipoAcciones(Connection con, String eplCod, String tipoAccion) throws DatosException {
		// Records one history row of the given action type for the employer code. The out value is
		// only logged, not returned, and SQL errors are rethrown with the raw driver message
		// instead of being translated through correspondenciaErrores.
		if (logger.isDebugEnabled()) logger.debug("EmpleadorAltas:insertHistorialTipoAcciones -> Insertamos el Historial de Tipos de Acciones");
		String resultado = "";
		CallableStatement cs = null;

		try {
			// Five inputs at positions 2 to 6: employer code and action type, then the audit
			// timestamp, user id and community code.
			cs = con.prepareCall ("{? = call PKG_EMPL.ALTA_HIST_EMPL_ACCI(?,?,?,?,?)}");
		    cs.registerOutParameter(1, java.sql.Types.NUMERIC);
		    cs.setString(2, eplCod);
		    cs.setString(3, tipoAccion);
		    cs.setTimestamp(4, this.fecha.fecha2Timestamp());
	        cs.setString(5, this.isu.getIdUsuario());
		    cs.setString(6, this.isu.getCodigoComunidadOrigen());
		    cs.executeUpdate();
			resultado = cs.getString(1);
			if (logger.isDebugEnabled()) logger.debug("El resultado de la insercion es = " + resultado);
			
		} catch (SQLException sqle) {
			logger.error("altaHistorialTipoAcciones()",sqle );
			throw new DatosException(sqle.getMessage());
		} finally {
			try {
				if (cs != null) cs.close();
			} catch (SQLException sqle) {
				logger.fatal("altaHistorialTipoAcciones()", sqle);
			}
		}
	}
	
    
    /**
     * Método mediante el que se inserta en el historial un cambio de cuenta de cotización de un empleador
	 */
	public int altaHistorialCambiosCC(Connection con, Map datos) throws DatosException {
		// Records a contribution-account change from the paired _OLD and _NEW keys of the map and
		// returns the function's numeric out value.
		if (logger.isDebugEnabled()) logger.debug("EmpleadorAltas:insertHistorialCambioCC -> Insertamos el Historial de Cambios de CC");
		int resultado = 0;
		CallableStatement cs = null;
		try {
			// Positions 2 to 5 take the old code, regime, province and sequence number, and 6 to 9
			// the new ones. Positions 10 and 11 take CAM_EPR_IDE_OLD and CAM_EPR_IDE_NEW, and 12
			// and 13 the audit timestamp and user id; unlike the other calls, no community code is
			// bound.
			cs = con.prepareCall ("{? = call PKG_EMPL.ALTA_HIST_EMPL_CONT_COTI(?,?,?,?,?,?,?,?,?,?,?,?)}");
			cs.registerOutParameter(1, java.sql.Types.NUMERIC);
		    cs.setString(2, (String)datos.get("CAM_EPL_COD_OLD"));
		    cs.setString(3, (String)datos.get("CAM_EPL_REG_COT_OLD"));
		    cs.setString(4, (String)datos.get("CAM_EPL_PRO_COT_OLD"));
		    cs.setString(5, (String)datos.get("CAM_EPL_NUM_SEC_OLD"));
		    cs.setString(6, (String)datos.get("CAM_EPL_COD_NEW"));
		    cs.setString(7, (String)datos.get("CAM_EPL_REG_COT_NEW"));
		    cs.setString(8, (String)datos.get("CAM_EPL_PRO_COT_NEW"));
		    cs.setString(9, (String)datos.get("CAM_EPL_NUM_SEC_NEW"));
		    cs.setString(10, (String)datos.get("CAM_EPR_IDE_OLD"));
		    cs.setString(11, (String)datos.get("CAM_EPR_IDE_NEW"));
		    cs.setTimestamp(12, this.fecha.fecha2Timestamp());
	        cs.setString(13, this.isu.getIdUsuario());
		    
		    cs.executeUpdate();
			// getInt yields 0 if the out value is SQL NULL.
			resultado = cs.getInt(1);
			if (logger.isDebugEnabled()) logger.debug("El resultado de la insercion es = " + resultado);
				
		} catch (SQLException sqle) {
			logger.error("altaHistorialCambiosCC()",sqle );
			throw new DatosException(sqle.getMessage());
		} finally {
			try {
				if (cs != null) cs.close();
			} catch (SQLException sqle) {
				logger.fatal("altaHistorialCambiosCC()", sqle);
			}
		}
		return resultado;
	}
	
	
    /**
     * Método mediante el que se almacenan los datos de las ofertas que afecta el cambio de CC de una empresa
	 */
	public void altaHistorialOfertasCambioCC(Connection con, Map datos, String oldEpl, String newEpl) throws DatosException { 
		// Links one offer, identified by the four CAM_OFE_ keys of the map, to the old and new
		// employer codes of a contribution-account change; the out value is only logged.
		if (logger.isDebugEnabled()) logger.debug("EmpleadorAltas:insertHistorialOfertasCambioCC -> Insertamos el Historial de Ofertas relacionadas con el Cambio CC");
		String resultado = "";
		CallableStatement cs = null;

		try {
			// Eight inputs: old and new codes at positions 2 and 3, offer keys at 4 to 7, and the
			// audit timestamp and user id at 8 and 9.
			cs = con.prepareCall ("{? = call PKG_EMPL.ALTA_HIST_EMPL_CONT_COTI_OFE(?,?,?,?,?,?,?,?)}");
		    cs.registerOutParameter(1, java.sql.Types.NUMERIC);
		    cs.setString(2, oldEpl);
		    cs.setString(3, newEpl);
		    cs.setString(4, (String)datos.get("CAM_OFE_IDE_OFE"));
		    cs.setString(5, (String)datos.get("CAM_OFE_COD_AUT"));
		    cs.setString(6, (String)datos.get("CAM_OFE_ANO_REG"));
		    cs.setString(7, (String)datos.get("CAM_OFE_NUM_SEC"));
		    cs.setTimestamp(8, this.fecha.fecha2Timestamp());
	        cs.setString(9, this.isu.getIdUsuario());
		    
		    cs.executeUpdate();
			resultado = cs.getString(1);
			if (logger.isDebugEnabled()) logger.debug("El resultado de la insercion es = " + resultado);
			
		} catch (SQLException sqle) {
			logger.error("altaHistorialOfertasCambioCC()",sqle );
			throw new DatosException(sqle.getMessage());
		} finally {
			try {
				if (cs != null) cs.close();
			} catch (SQLException sqle) {
				logger.fatal("altaHistorialOfertasCambioCC()", sqle);
			}
		}
	}
}

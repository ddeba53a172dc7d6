/*
 * Updates employer records through stored functions of the PKG_EMPL package: full data changes,
 * identifier and level changes, activation, deactivation, an inbound variant and a change-history
 * insert. Each public method opens a CallableStatement on the caller's Connection, binds values
 * from a key-to-value map by position, runs it and reads the numeric return as a String, treating
 * "-1" as failure. Every call is stamped with the instance's Fecha and the session's user id, and
 * all but the history insert also send the session's origin community code. SQL errors are
 * translated through the inherited correspondenciaErrores table into DatosException messages, and
 * the statement is closed in finally.
 */
package net.zenremex.empleador.local;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoEpl;

import org.apache.log4j.Logger;

/**
 * correspondenciaErrores, used by the catch blocks, is not declared in this class and comes from
 * Empleador.
 */
public class EmpleadorModificaciones extends Empleador {

  /**
   * Created once in the constructor and bound as the timestamp of every stored call, so all calls
   * made through one instance use this same Fecha object rather than one taken per call.
   */
  private Fecha fecha = null;
  /**
   * Assigned by four methods: modificaEmpleador and modificaIdentificadorEmpleador store the
   * function's return, activaEmpleador stores its argument, and desactivaEmpleador stores the
   * map's CAM_EPL_COD and then binds it.
   */
  private String eplCod = null;
  /**
   * Session whose user id and origin community code are bound into each call; it is not checked
   * for null here.
   */
  private InterfaceSesionUsuario isu = null;

  static Logger logger = Logger.getLogger(EmpleadorModificaciones.class.getName());

  /**
   * Any failure while building the Fecha is rewrapped as DatosException that keeps only the
   * original message.
   */
  public EmpleadorModificaciones(InterfaceSesionUsuario isu) throws DatosException {
    try {
      this.fecha = new Fecha();
      this.isu = isu;
    } catch(Exception fe) {
      throw new DatosException(fe.getMessage());
    }
  }
  
  /**
   * Sends the full employer record to PKG_EMPL.MODI_EMPL; the function has a return slot plus
   * inputs at positions 2 to 39, which must follow the function's argument order exactly, so
   * adding a field means shifting every later index.
   */
  public void modificaEmpleador(Connection con, InfoEpl datos, String indicadorNivel) throws DatosException {

    // Starts at the failure marker and is overwritten by the function's return before it is
    // checked.
    String resultado = new String("-1");

    if (logger.isDebugEnabled())
      logger.debug("LOS DATOS A MODIFICAR SON " + datos);

    CallableStatement cs = null;

    try {
      cs = con.prepareCall(
              "{? = call PKG_EMPL.MODI_EMPL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1, Types.NUMERIC);
      Fecha d = null;
      // Every value is cast to String, so a non-String entry throws ClassCastException, which the
      // general catch turns into DatosException with that exception's message.
      cs.setString(2, (String) datos.get("CAM_EPL_COD")); //eplCod
      cs.setString(3, indicadorNivel); //indicadorNivel
      cs.setString(4, (String) datos.get("CAM_EPL_TIP_VIA_PUB"));
      cs.setString(5, (String) datos.get("CAM_EPL_NOM_VIA_PUB"));
      cs.setString(6, (String) datos.get("CAM_EPL_NUM_VIA_PUB"));
      cs.setString(7, (String) datos.get("CAM_EPL_MUN"));
      cs.setString(8, (String) datos.get("CAM_EPL_COD_POS"));
      cs.setString(9, (String) datos.get("CAM_EPL_ACT_ECO"));
      cs.setString(10, (String) datos.get("CAM_EPL_CEN_ESP_EMP"));
      cs.setString(11, (String) datos.get("CAM_EPR_COD"));
      cs.setString(12, (String) datos.get("CAM_EPL_IND_PRO"));
      cs.setString(13, (String) datos.get("CAM_EPL_REG_COT"));
      cs.setString(14, (String) datos.get("CAM_EPL_PRO_COT"));
      cs.setString(15, (String) datos.get("CAM_EPL_NUM_SEC"));
      cs.setString(16, (String) datos.get("CAM_EPL_BIS_DUP"));
      cs.setString(17, (String) datos.get("CAM_EPL_ESC"));
      cs.setString(18, (String) datos.get("CAM_EPL_PIS"));
      cs.setString(19, (String) datos.get("CAM_EPL_LET_NUM_PUE"));
      cs.setString(20, (String) datos.get("CAM_EPL_NUM_TRA"));
      // When the key is absent or mapped to null, SQL NULL is bound instead of parsing, so
      // Fecha(String) never receives null for these optional dates.
      if ( datos.get("CAM_EPL_FEC_INC_SEP") != null ) {
        d = new Fecha((String) datos.get("CAM_EPL_FEC_INC_SEP"));
      cs.setTimestamp(21, d.fecha2Timestamp());
      }else{
      cs.setTimestamp(21, null);
      }
      if ( datos.get("CAM_EPL_FEC_DES")!= null ) {
        d = new Fecha((String) datos.get("CAM_EPL_FEC_DES"));
      cs.setTimestamp(22, d.fecha2Timestamp());
      }else{
      cs.setTimestamp(22, null);
      }
      cs.setString(23, (String) datos.get("CAM_EPL_NOM_COM"));
      cs.setString(24, (String) datos.get("CAM_EPL_LOC"));
      cs.setString(25, (String) datos.get("CAM_EPL_ENT_SIN"));
      cs.setString(26, (String) datos.get("CAM_EPL_PRI_TEL"));
      cs.setString(27, (String) datos.get("CAM_EPL_SEG_TEL"));
      cs.setString(28, (String) datos.get("CAM_EPL_FAX"));
      cs.setString(29, (String) datos.get("CAM_EPL_COR_ELE"));
      cs.setString(30, (String) datos.get("CAM_EPL_CNA"));
      // CAM_EPL_CEN_ESP_EMP is bound here at position 31 as well as at position 10.
      cs.setString(31, (String) datos.get("CAM_EPL_CEN_ESP_EMP"));
      if ( datos.get("CAM_EPL_FEC_CAL_CEN_ESP_EMP") != null ) {
        d = new Fecha((String) datos.get("CAM_EPL_FEC_CAL_CEN_ESP_EMP"));
       cs.setTimestamp(32, d.fecha2Timestamp());
      }else{
        cs.setTimestamp(32, null);
      }
      cs.setString(33, (String) datos.get("CAM_EPL_IDI_COM"));
      cs.setString(34, (String) datos.get("CAM_EPL_IND_PRV"));
      cs.setString(35, (String) datos.get("CAM_EPL_CAF"));
      cs.setString(36, (String) datos.get("CAM_REA_CLA"));
      // Positions 37 to 39 carry the audit values: the instance timestamp, the user id and the
      // origin community code.
      cs.setTimestamp(37, fecha.fecha2Timestamp());
      cs.setString(38, isu.getIdUsuario());
      cs.setString(39, isu.getCodigoComunidadOrigen());

      cs.executeUpdate();

      // The NUMERIC return is read as text and also stored in eplCod; a null return would make
      // equals below throw NullPointerException, which reaches the general catch.
      resultado = cs.getString(1);
      eplCod = resultado;

      if (logger.isDebugEnabled())
            logger.debug("Numero de filas modificadas: "+resultado);

      // This DatosException is caught by catch(Exception) below, logged at error level and
      // rethrown as a new DatosException with the same message, "ERROR MODIFICACION".
      if (resultado.equals("-1")) {
           throw new DatosException("ERROR MODIFICACION");
      }

    } catch(SQLException sqle) {
      logger.warn("modificaEmpleador()", sqle);

      // The vendor error code becomes a String key, e.g. code 1 looks up "1"; a mapped entry's
      // toString becomes the message, otherwise "SQL_EXCEPTION" is thrown after an extra
      // error-level log.
      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) ) {
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }
      else{
        logger.error("modificaEmpleador() ", sqle);
        throw new DatosException("SQL_EXCEPTION");
      }

    } catch(Exception fe) {
    	logger.error("modificaEmpleador() ", fe);
      	throw new DatosException(fe.getMessage());
    } finally {
      try {
	      // Close failures are only logged, so they never replace an exception already leaving the
	      // try block.
	      if (cs != null) cs.close();
      }
      catch (SQLException sqle) {
    	  logger.error("modificaEmpleador() Error al cerrar conexion ", sqle);
      }
    }
  }

  /**
   * Updates the contribution account fields and company code through MODI_EMPL_EMPR_IDNT, then the
   * level indicator IND_NIV_01 through MODI_EMPL_INDI_NIVE; the second call runs only if the first
   * did not return "-1". Both use the caller's connection and nothing here commits or rolls back,
   * so a partial update is left to the caller to handle.
   */
  public void modificaIdentificadorEmpleador(Connection con, Map datos) throws DatosException {

    String resultado = new String("-1");
    String codigoEPR = null;

    CallableStatement cs = null;

    try {

      // Actualizamos la tabla de EPL.
      cs = con.prepareCall("{? = call PKG_EMPL.MODI_EMPL_EMPR_IDNT(?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1, Types.NUMERIC);

      cs.setString(2, (String) datos.get("CAM_EPL_COD")); //eplCod
      cs.setString(3, (String) datos.get("CAM_EPL_REG_COT"));
      cs.setString(4, (String) datos.get("CAM_EPL_PRO_COT"));
      cs.setString(5, (String) datos.get("CAM_EPL_NUM_SEC"));
      // codigoEPR stays null when the key is missing, so the function then receives SQL NULL for
      // the company code.
      if (null != datos.get("CAM_EPR_COD")) codigoEPR = (String) datos.get("CAM_EPR_COD");
      cs.setString(6, codigoEPR);
      cs.setTimestamp(7, fecha.fecha2Timestamp());
      cs.setString(8, isu.getIdUsuario());
      cs.setString(9, isu.getCodigoComunidadOrigen());

      cs.executeUpdate();

      resultado = cs.getString(1);
      // Only the first function's return is kept in eplCod; the second one's is not stored.
      eplCod = resultado;

      if (logger.isDebugEnabled())
            logger.debug("Numero de filas modificadas: "+resultado);

      if (resultado.equals("-1")) {
           throw new DatosException("ERROR AL MODIFICAR_EPL");
      }


	  //	  Actualizamos la tabla de INDICADORES.
      cs.close();
      // The first statement is closed just above before cs is reassigned, because the finally
      // block can only close the statement cs last refers to.
      cs = con.prepareCall("{? = call PKG_EMPL.MODI_EMPL_INDI_NIVE(?,?,?,?,?)}");

 	  cs.registerOutParameter(1,Types.NUMERIC);

 	  cs.setString(2,(String) datos.get("CAM_EPL_COD"));
 	  cs.setString(3,(String) datos.get("IND_NIV_01"));
      cs.setTimestamp(4, fecha.fecha2Timestamp());
      cs.setString(5, isu.getIdUsuario());
      cs.setString(6, isu.getCodigoComunidadOrigen());

 	  cs.executeUpdate();

      resultado = cs.getString(1);

      if (logger.isDebugEnabled())
          logger.debug("Numero de filas modificadas: "+resultado);

      // Both failure checks throw the same message, so a caller cannot tell from it which of the
      // two updates returned "-1".
      if (resultado.equals("-1")) {
          throw new DatosException("ERROR AL MODIFICAR_EPL");
      }
      if(logger.isDebugEnabled())
         logger.debug("El resultado de la modi INDI_NIVE es "+ resultado);


    } catch(SQLException sqle) {
      logger.warn("modificaIdentificadorEmpleador() ", sqle);

      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) ) {
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      } else {
        logger.error("modificaIdentificadorEmpleador() ", sqle);
        throw new DatosException("SQL_EXCEPTION");
      }

    } catch(Exception e) {
        logger.error("modificaIdentificadorEmpleador() ", e);
        throw new DatosException(e.getMessage());
    } finally {
      try {
	      if (cs != null) cs.close();
      }
      catch (SQLException sqle) {
    	  logger.fatal("modificaIdentificadorEmpleador() ", sqle);
      }
    }
  }

  /**
   * Activation and desactivaEmpleador call the same ACTI_DESA_EMPL function; here the fourth
   * argument, which desactivaEmpleador fills with a date, is bound as null.
   */
  public void activaEmpleador(Connection con, String eplCod, String indicadorNivel) throws DatosException {

    String resultado = new String("-1");

    CallableStatement cs = null;

    try {

      cs = con.prepareCall("{? = call PKG_EMPL.ACTI_DESA_EMPL(?,?,?,?,?,?)}");
      cs.registerOutParameter(1, Types.NUMERIC);
      // The eplCod parameter shadows the field, so the field is assigned through this and the
      // binds below use the parameter.
      this.eplCod = eplCod;
      cs.setString(2, eplCod);
      cs.setString(3, indicadorNivel);
      cs.setString(4, null);
      cs.setTimestamp(5, fecha.fecha2Timestamp());
      cs.setString(6, isu.getIdUsuario());
      cs.setString(7, isu.getCodigoComunidadOrigen());

      cs.executeUpdate();

      resultado = cs.getString(1);

      if (logger.isDebugEnabled())
           logger.debug("Numero de filas modificadas: "+resultado);

      // This method has no catch(Exception), so this DatosException, and any runtime exception
      // from the binds, leaves the method as thrown, without the rewrapping the other methods do.
      if (resultado.equals("-1")) {
           throw new DatosException("EPL_YA_ACTIVO");
      }

    } catch(SQLException sqle) {
    	logger.warn("activaEmpleador() ", sqle);

      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) ) {
          throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      } else {
    	  logger.error("activaEmpleador() ", sqle);
          throw new DatosException("SQL_EXCEPTION");
      }
    } finally {
      try {
	    if (cs != null) cs.close();
      } catch(SQLException sqle) {
    	logger.fatal("activaEmpleador() Error al finalizar conexion ", sqle);
      }
    }
  }

  /**
   * Reads the employer code and optional deactivation date from the map; when CAM_EPL_FEC_DES is
   * absent, the instance's Fecha is bound at both position 4 and position 5.
   */
  public void desactivaEmpleador(Connection con, HashMap datos, String indicadorNivel) throws DatosException {

    String resultado = new String("-1");

    if (logger.isDebugEnabled())
           logger.debug("LOS DATOS A MODIFICAR SON " + datos);

    CallableStatement cs = null;

    try {
      cs = con.prepareCall("{? = call PKG_EMPL.ACTI_DESA_EMPL(?,?,?,?,?,?)}");
      cs.registerOutParameter(1, Types.NUMERIC);

      this.eplCod = (String) datos.get("CAM_EPL_COD");


      Fecha d = null;
      // Binds the field just assigned from CAM_EPL_COD, since this method takes no code parameter.
      cs.setString(2, eplCod);
      cs.setString(3, indicadorNivel);
	  if (datos.get("CAM_EPL_FEC_DES")!= null ) {
	     d = new Fecha((String) datos.get("CAM_EPL_FEC_DES"));
         cs.setTimestamp(4, d.fecha2Timestamp());
	  }else{
         cs.setTimestamp(4, fecha.fecha2Timestamp());
	  }
      cs.setTimestamp(5, fecha.fecha2Timestamp());
      cs.setString(6, isu.getIdUsuario());
      cs.setString(7, isu.getCodigoComunidadOrigen());

      cs.executeUpdate();

      resultado = cs.getString(1);

      if (logger.isDebugEnabled())
           logger.debug("Numero de filas modificadas: "+resultado);

      if (resultado.equals("-1")) {
           throw new DatosException("EPL_YA_DESACTIVO");
      }

    } catch(SQLException sqle) {
    	logger.warn("desactivaEmpleador() ", sqle);

      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) ) {
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }
      else{
    	logger.error("desactivaEmpleador() ", sqle);
        throw new DatosException("SQL_EXCEPTION");
      }

    } catch(Exception fe) {
       // Unlike the other general catch blocks, this one does not log before rewrapping, so the
       // original exception survives only as its message.
       throw new DatosException(fe.getMessage());
    } finally {
      try {
	    if (cs != null) cs.close();
      } catch(SQLException sqle) {
    	  logger.fatal("desactivaEmpleador() Error al finalizar conexion ", sqle);
      }
    }
  }

  /**
   * Variant of modificaEmpleador for MODI_EMPL_SISPE with inputs at positions 2 to 25: the level
   * comes from the map's IND_NIV_01 instead of a parameter, and fewer fields are sent, among them
   * no CAM_EPR_COD, telephone, fax or CAM_EPL_COR_ELE entries.
   */
  public void modificaEplInBound(Connection con, InfoEpl datos) throws DatosException {

    String resultado = new String("-1");

    CallableStatement cs = null;

    try {
      cs = con.prepareCall("{? = call PKG_EMPL.MODI_EMPL_SISPE(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1, Types.NUMERIC);
       if(logger.isDebugEnabled())
             logger.debug("EL VALOR DEL EPL_COD EN TRASLADO DEMANDA es = "+
                           datos.get("CAM_EPL_COD"));
       cs.setString(2, (String) datos.get("CAM_EPL_COD")); //eplCod
       cs.setString(3, (String) datos.get("IND_NIV_01"));
       cs.setString(4, (String) datos.get("CAM_EPL_TIP_VIA_PUB"));
       cs.setString(5, (String) datos.get("CAM_EPL_NOM_VIA_PUB"));
       cs.setString(6, (String) datos.get("CAM_EPL_NUM_VIA_PUB"));
       cs.setString(7, (String) datos.get("CAM_EPL_MUN"));
       cs.setString(8, (String) datos.get("CAM_EPL_COD_POS"));
       cs.setString(9, (String) datos.get("CAM_EPL_ACT_ECO"));
       cs.setString(10, (String) datos.get("CAM_EPL_CEN_ESP_EMP"));
       cs.setString(11, (String) datos.get("CAM_EPL_IND_PRO"));
       cs.setString(12, (String) datos.get("CAM_EPL_REG_COT"));
       cs.setString(13, (String) datos.get("CAM_EPL_PRO_COT"));
       cs.setString(14, (String) datos.get("CAM_EPL_NUM_SEC"));
       cs.setString(15, (String) datos.get("CAM_EPL_BIS_DUP"));
       cs.setString(16, (String) datos.get("CAM_EPL_ESC"));
       cs.setString(17, (String) datos.get("CAM_EPL_PIS"));
       cs.setString(18, (String) datos.get("CAM_EPL_LET_NUM_PUE"));
       cs.setString(19, (String) datos.get("CAM_EPL_NUM_TRA"));
       // Unlike modificaEmpleador, both dates are parsed without a null check, so the map is
       // expected to hold CAM_EPL_FEC_INC_SEP and CAM_EPL_FEC_DES; any exception Fecha raises
       // surfaces through the general catch as DatosException.
       Fecha d = new Fecha((String) datos.get("CAM_EPL_FEC_INC_SEP"));
       cs.setTimestamp(20, d.fecha2Timestamp());
       d = new Fecha((String) datos.get("CAM_EPL_FEC_DES"));
       cs.setTimestamp(21, d.fecha2Timestamp());
       cs.setString(22, (String) datos.get("CAM_REA_CLA"));
       cs.setTimestamp(23, fecha.fecha2Timestamp());
       cs.setString(24, isu.getIdUsuario());
       cs.setString(25, isu.getCodigoComunidadOrigen());


            cs.executeUpdate();

            resultado = cs.getString(1);

            if (logger.isDebugEnabled())
                  logger.debug("Numero de filas modificadas: "+resultado);

            if (resultado.equals("-1")) {
                 throw new DatosException("ERROR AL MODIFICAR_EPL");
            }

    } catch(SQLException sqle) {
    	logger.warn("modificaEplInBound()", sqle);

      if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())) ) {
        throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
      }
      else{
    	  logger.error("modificaEplInBound() ", sqle);
        throw new DatosException("SQL_EXCEPTION");
      }

    } catch(Exception fe) {
     throw new DatosException(fe.getMessage());
    }finally {
      try {
	      if (cs != null) cs.close();
      }
      catch (SQLException sqle)
      {
    	  logger.fatal("modificaEplInBound() Error al cerrar conexion ", sqle);
      }
    }
  }
   /**
    * Inserts a change-of-company history row through ALTA_HIST_EMPL_EMPR, pairing the old company
    * code, identifier and contribution account with the new ones from the same map. The return is
    * only logged and never compared with "-1", and SQL errors are not mapped: the driver's message
    * goes straight into DatosException, while other exceptions leave the method unwrapped.
    */
   public void altaHistorialCambioEmpresarioEpl(
      Connection con,
      Map datos) throws DatosException{
    if(logger.isDebugEnabled())
      logger.debug("EmpleadorMOdificaciones:altaHistorialCambioEmpresario -> Insertamos el Historial de Cambio empr de epl");

    String resultado = "";
    CallableStatement cs = null;
    try {

      cs = con.prepareCall(
        "{? = call PKG_EMPL.ALTA_HIST_EMPL_EMPR(?,?,?,?,?,?,?,?,?,?,?,?,?)}");
      cs.registerOutParameter(1, Types.NUMERIC);
      // Ponemos los datos en la sentencia.
      cs.setString(2, (String) datos.get("CAM_EPL_COD"));
      cs.setString(3, (String) datos.get("CODIGO_EPR_OLD"));
      cs.setString(4, (String) datos.get("IDENTIFICADOR_EPR_OLD"));
      cs.setString(5, (String) datos.get("CAM_EPR_COD"));
      cs.setString(6, (String) datos.get("CAM_EPR_IDE"));
      cs.setString(7, (String) datos.get("CAM_EPL_COT_REG_OLD"));
      cs.setString(8, (String) datos.get("CAM_EPL_COT_PRV_OLD"));
      cs.setString(9, (String) datos.get("CAM_EPL_COT_NUM_OLD"));
      cs.setString(10, (String) datos.get("CAM_EPL_COT_REG_NEW"));
      cs.setString(11, (String) datos.get("CAM_EPL_COT_PRV_NEW"));
      cs.setString(12, (String) datos.get("CAM_EPL_COT_NUM_NEW"));
      cs.setTimestamp(13, fecha.fecha2Timestamp());
      // Position 14 is the last input; no origin community code is sent to this function.
      cs.setString(14, isu.getIdUsuario());

      //Ejecutar la sentencia.
      cs.executeUpdate();

      //Recuperamos el resultado.
      resultado = cs.getString(1);

      if(logger.isDebugEnabled())
        logger.debug("El resultado de la insercion es = "+resultado);
    } catch(SQLException sqle){
      logger.error("altaHistorialCambioEmpresario()", sqle);
      throw new DatosException(sqle.getMessage());  
    } finally {
      try {
        if (cs != null) cs.close();
      } catch (SQLException sqle) {
        logger.fatal("altaHistorialCambioEmpresario()", sqle);
      }
    }
  }
}

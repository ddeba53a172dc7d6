/*
 * Coordinates every create, modify, activate, deactivate and query of an Empleador between a
 * remote communications service and the local store. Each write runs a private *Remoto helper
 * first. That helper raises the IND_NIV_00/IND_NIV_01 level indicators in the caller's map, checks
 * the sicas.factoria.dao.tuxedo property and the SicasWatchDog, and returns an InfoEpl whose
 * errors decide, through remotoSatisfactorio, whether the local Empleador is then created or
 * changed. Remote replies are classified by tratarCambioIdentificadorSepeE into ESTADO_OPERACION 0
 * to 3, and later steps use that value to validate and apply changes of the cuenta de cotización
 * (regime, province, sequence) and of the empresario NIF. Queries and InBound operations find an
 * Empleador by internal code or by account triple and NIF, and report a FinderException as
 * NO_EXISTE_EPL. Most other unexpected exceptions become a DatosException with a generic message.
 */
package net.zenremex.empleador;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.zenremex.comunicaciones.Debug;
import net.zenremex.comunicaciones.InterfaceServicioComunicaciones;
import net.zenremex.comunicaciones.SicasWatchDog;
import net.zenremex.empleador.local.EmpleadorAltas;
import net.zenremex.empleador.local.EmpleadorConsultas;
import net.zenremex.empleador.local.EmpleadorConsultasMasivas;
import net.zenremex.empleador.util.UtilidadesDatos;
import net.zenremex.empresario.EJBFachadaEmpresario;
import net.zenremex.empresario.FactoriaEmpresario;
import net.zenremex.empresario.local.EmpresarioConsultas;
import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.obj.UtilesInfo;
import net.servidor.empleador.helper.EmpleadorHelper;
import net.servidor.util.eecc.ConsultasEpl;
import net.util.StringUtils;

import org.apache.log4j.Logger;

public class EJBFachadaEmpleadorEJB implements SessionBean {
  /**
   * Holds the sicas.factoria.dao.tuxedo property as last read. Each remote helper reloads it
   * before comparing it with "activa", so no value carries over between calls.
   */
  transient String conexionTuxedo = null;
  transient String indicadorCero = null;
  static Logger logger = Logger.getLogger(EJBFachadaEmpleadorEJB.class.getName());
  private SessionContext ctx;

  public void ejbActivate() {
  }

  /**
   * Drops the transient strings before passivation. Nothing is lost, because conexionTuxedo is
   * read again from the system property on the next remote call.
   */
  public void ejbPassivate() {
    conexionTuxedo = null;
    indicadorCero = null;
  }

  public void ejbRemove() {
  }

  public void setSessionContext(SessionContext ctx) {
    this.ctx = ctx;
  }

  public void ejbCreate() {
  }

  /**
   * Only writes a debug line. Every obtieneEmpleador overload and the private existeEmpleador call
   * it before building an Empleador, so each entity access shows in the debug log.
   */
  private void inicializaInterfaceHome() throws DatosException {
    if (logger.isDebugEnabled()) {
      logger.debug("-------------------------------- INICIALIZANDO EL FACHADA DE EMPLEADOR");
    }
  }

  /**
   * Builds an Empleador from the account triple with no caller connection. The helper takes
   * numero, provincia, regimen, but the constructor takes regimen, numero, provincia, so callers
   * must pass the sequence number first. A missing employer surfaces as a FinderException from the
   * constructor.
   */
  private Empleador obtieneEmpleador(String numero, String provincia, String regimen) throws FinderException, RemoteException, DatosException {
    inicializaInterfaceHome();
    if (logger.isDebugEnabled()) {
      logger.debug("OBTENIENDO EL EMPL " + numero + provincia + regimen);
    }
    Empleador empl = new Empleador(regimen, numero, provincia);
    return empl;
  }

  /**
   * Same lookup, but on the caller's Connection, so the read uses the same connection as the
   * writes in altaActivacionEmpleador, modificaEmpleador, activaEmpleador and
   * realizarCambioIdentificadorLocal.
   */
  private Empleador obtieneEmpleador(Connection con, String numero, String provincia, String regimen) throws FinderException, RemoteException, DatosException {
    inicializaInterfaceHome();
    if (logger.isDebugEnabled()) {
      logger.debug("OBTENIENDO EL EMPL " + numero + provincia + regimen);
    }
    Empleador empl = new Empleador(con, regimen, numero, provincia);
    return empl;
  }

  /**
   * Passes the empresario NIF to the Empleador constructor as a fourth key part. Argument order
   * has the same swap as the three-part helper: numero, provincia, regimen here become regimen,
   * numero, provincia.
   */
  private Empleador obtieneEmpleador(String numero, String provincia, String regimen, String nifEmpresario) throws FinderException, RemoteException, DatosException {
    inicializaInterfaceHome();
    if (logger.isDebugEnabled()) {
      logger.debug("OBTENIENDO EL EMPL " + numero + provincia + regimen + " y NIF EMPR = " + nifEmpresario);
    }
    Empleador empl = new Empleador(regimen, numero, provincia, nifEmpresario);
    return empl;
  }

  /**
   * Account-and-NIF lookup on the caller's connection. activaEmpleador and
   * realizarCambioIdentificadorLocal call it only after the private existeEmpleador or on the
   * no-change path.
   */
  private Empleador obtieneEmpleador(Connection con, String numero, String provincia, String regimen, String nifEmpresario) throws FinderException, RemoteException, DatosException {
    inicializaInterfaceHome();
    if (logger.isDebugEnabled()) {
      logger.debug("OBTENIENDO EL EMPL " + numero + provincia + regimen + " y NIF EMPR = " + nifEmpresario);
    }
    Empleador empl = new Empleador(con, regimen, numero, provincia, nifEmpresario);
    return empl;
  }

  /**
   * Looks up by internal code (CAM_EPL_COD) wrapped in an EmpleadorPK, for callers that already
   * know the code rather than the account triple.
   */
  private Empleador obtieneEmpleador(String aEmplCod) throws FinderException, RemoteException, DatosException {
    inicializaInterfaceHome();
    if (logger.isDebugEnabled()) {
      logger.debug("OBTENIENDO EL EMPL " + aEmplCod);
    }
    Empleador empl = new Empleador(new EmpleadorPK(aEmplCod));
    return empl;
  }

  /**
   * Turns construction of an Empleador into a yes/no answer. Only a FinderException whose message
   * is exactly NO_EXISTE_EPL counts as absent. Any other finder failure is rethrown, so a lookup
   * error is never taken for absence. The built object is discarded; only whether construction
   * succeeded matters.
   */
  private boolean existeEmpleador(Connection con, String numero, String provincia, String regimen, String nifEmpresario) throws FinderException,
       RemoteException, DatosException {
    try {
      inicializaInterfaceHome();
      if (logger.isDebugEnabled()) {
        logger.debug("OBTENIENDO EL EMPL " + numero + provincia + regimen + " y NIF EMPR = " + nifEmpresario);
      }
      Empleador empl = new Empleador(con, regimen, numero, provincia, nifEmpresario);
      return true;
    } catch (FinderException fe) {
      if (!"NO_EXISTE_EPL".equals(fe.getMessage())) throw fe;
      return false;
    }
  }

  /**
   * Creates an employer remotely first, and locally only when remotoSatisfactorio accepts the
   * remote result. On a rejected result, the map carrying the remote errors is returned and the
   * local store is not touched. The local create uses the caller's datos, not the reply, and the
   * returned map is rebuilt from the new Empleador. CreateException becomes a DatosException with
   * its message, DatosException passes through unchanged, and anything else becomes ERROR GENERAL
   * DATOS.
   */
  public InfoEpl altaEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException, RemoteException {
    try {
      // altaRemoto also writes IND_NIV_00 = 0 and IND_NIV_01 = 1 into datos, so the local create
      // below receives those level indicators.
      InfoEpl resultado = altaRemoto(isu, datos);

      // Procedemos a dar de alta al empleador LOCAL si remoto ha ido bien
      // o si comunicaciones está desactivado
      if (remotoSatisfactorio(resultado)) {

        inicializaInterfaceHome();
        if (logger.isDebugEnabled())
          logger.debug("LOS DATOS A INSERTAR (despues de la activacion) SON " + resultado);

        // Created without a caller connection, unlike the activation path, which passes its
        // transactional connection to create.
        Empleador empleador = new Empleador();
        empleador.create(isu, datos);
        resultado = empleador.getEmpleadorCompleto(isu);
      }
      return resultado;
    } catch (CreateException ce) {
      logger.error("altaEmpleador() " , ce);
      throw new DatosException(ce.getMessage());
    } catch (DatosException de) {
      logger.warn("altaEmpleador() " , de);
      throw de;
    } catch (Exception e) {
      logger.error("altaEmpleador() ", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Registers an employer that arrives through the remote activation service. The reply supplies
   * the account triple, which is checked against other owners. Identifier changes from both the
   * request and the reply are then applied locally, and finally a new local Empleador is created
   * or an existing one is activated. All local work uses one connection from getConnectionTX,
   * closed in the finally block. Exception mapping follows altaEmpleador, except that
   * RemoteException is passed through unchanged.
   */
  public InfoEpl altaActivacionEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException, RemoteException {
    Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();

    InfoEpl epl = null;
    try {
      try {
        con = util.getConnectionTX();
        // El alta del empleador no lo realizamos, solamente lo activamos.
        InfoEpl resultado = activaRemoto(isu, datos);

        if (remotoSatisfactorio(resultado)) {
          EJBFachadaEmpresario fachadaEmpresario = FactoriaEmpresario.getFachadaEmpresario();
          String regimen = (String) resultado.get("CAM_EPL_REG_COT");
          String numeroSec = (String) resultado.get("CAM_EPL_NUM_SEC");
          String provincia = (String) resultado.get("CAM_EPL_PRO_COT");
          inicializaInterfaceHome();
          String eprCodOtro = null;
          Empleador empleador = null;
          // An all-zero provisional account is not checked for another owner and leaves eprCodOtro
          // null. The employer is then always created as new.
          if (!esCuentaProvisional(resultado, false)) {
            // eplCodActual is null here, so any employer already holding the account counts.
            // consultarEmpresarioPorCC returns that employer's empresario code, which is then
            // compared with the request's CAM_EPR_COD.
            eprCodOtro = consultarEmpresarioPorCC(con, regimen, numeroSec, provincia, null);
            if (eprCodOtro != null) {
              String codigoEpr = (String) datos.get("CAM_EPR_COD");
              // The same empresario holding the account is accepted and handled below as a
              // reactivation; a different one aborts. Example: the account is held under
              // empresario code 15 and the request carries 22, giving ERROR GENERAL REMOTO. With
              // 22 and 22 the flow continues with eprCodOtro = 22.
              if (! eprCodOtro.equals(codigoEpr)) {
                if (logger.isDebugEnabled())
                  logger.debug("altaActivacion:cambio ilegal de CC en NCCACTIX, la nueva (" + regimen + "-" + numeroSec + "-" + provincia + ") ya se est\u00e1" +
                      " usando por otro empresario(EPR_COD=" + eprCodOtro + ")");
                throw new DatosException("ERROR GENERAL REMOTO");
              }
            }
          }

          // Either map may carry ESTADO_OPERACION 2 or 3. The request's pending change is applied
          // first and the reply's second, both through the empresario facade on the same
          // connection.
          if(existeCambioIdentificadorEmpresario(datos)){
            if (logger.isDebugEnabled())
              logger.debug("Tenemos pendiente un cambio de empresario (de consulta)");
            fachadaEmpresario.realizarCambioIdentificadorLocal(isu, con, datos);
          }
          if (existeCambioIdentificadorEmpresario(resultado)) {
            if (logger.isDebugEnabled())
              logger.debug("Tenemos pendiente un cambio de empresario (de activaci\u00f3n)");
            fachadaEmpresario.realizarCambioIdentificadorLocal(isu, con, resultado);
          }

          // Rejects an account change whose previous identifier was not provisional, or whose new
          // identifier is provisional. It runs on both maps because either may carry
          // ESTADO_OPERACION 1 or 3.
          verificarCambioCuentaCotizacion(datos);
          verificarCambioCuentaCotizacion(resultado);

          // Outside the codi ret 3 case, the reply takes the request's empresario code. In that
          // case the reply comes from empresariF2CodiRet3, which puts its own CAM_EPR_COD.
          if (!existeixCodiRet3(resultado)) resultado.put("CAM_EPR_COD", datos.get("CAM_EPR_COD"));

          // A null eprCodOtro means no employer holds the account, or the account is provisional,
          // so a new row is created on the transactional connection. Otherwise the existing
          // employer is loaded and activated only if estaActivo reports it inactive.
          if (eprCodOtro == null) { // es una alta nueva
            empleador = new Empleador();
            empleador.create(isu, con, resultado);
          } else {
            if (logger.isDebugEnabled())
              logger.debug("AltaActivacionEmpleador: ya existe la cuenta: solo activacion");
            empleador = obtieneEmpleador(con, numeroSec, provincia, regimen);
            // The public estaActivo overload takes regime, province, sequence in that order, and
            // looks the employer up again without the transactional connection.
            if (!estaActivo(regimen, provincia, numeroSec)) {
              empleador.activaEmpleador(isu, con, datos);
            }
          }

          // The reply is enriched with the complete local record rather than replaced, so keys
          // that only the remote side returned stay in the map handed back.
          resultado.putAll(empleador.getEmpleadorCompleto(isu));
        }

        if (logger.isDebugEnabled())
          logger.debug("\n\n------------ RETORNAMOS EL FLUJO A REGLAS ------------\n\n");
        epl = resultado;
      } catch (CreateException ce) {
        logger.error("altaActivacionEmpleador() " + ce);
        throw new DatosException(ce.getMessage());
      } catch (RemoteException re) {
        logger.error("altaActivacionEmpleador() " + re);
        throw re;
      } catch (DatosException de) {
        logger.warn("altaActivacionEmpleador() " + de);
        throw de;
      } catch (Exception e) {
        logger.error("altaActivacionEmpleador() " + e);
        throw new DatosException("ERROR GENERAL DATOS");
      }
    } finally {
      try { con.close(); } catch (Exception e) { logger.error(e); }
    }
    return epl;
  }
  
  /**
   * ESTADO_OPERACION 2 (NIF changed) and 3 (NIF and account changed), as set by
   * tratarCambioIdentificadorSepeE, are the two states that need the empresario side changed.
   */
  private boolean existeCambioIdentificadorEmpresario(InfoEpl datos) {
    return "2".equals(datos.get("ESTADO_OPERACION")) || "3".equals(datos.get("ESTADO_OPERACION"));
  }

  /**
   * Acts only for ESTADO_OPERACION 1 or 3, and only when one of the three account parts differs
   * from its *_NUEVO key. After the swap in tratarCambioIdentificadorSepeE, *_NUEVO holds the
   * previous account and CAM_EPL_* the new one. So esCuentaProvisional(datos, true) tests the old
   * identifier and (datos, false) the new one. Example: old 0000-00-0000000 to new 0111-08-1234567
   * passes. Old 0111-08-1234567 to anything else throws ERROR GENERAL REMOTO.
   */
  private void verificarCambioCuentaCotizacion(InfoEpl datos) throws DatosException {
    if ("1".equals(datos.get("ESTADO_OPERACION")) || "3".equals(datos.get("ESTADO_OPERACION"))) {
      if (!datos.get("CAM_EPL_REG_COT").equals(datos.get("REGIMEN_COTIZACION_NUEVO")) ||
           !datos.get("CAM_EPL_PRO_COT").equals(datos.get("PROVINCIA_COTIZACION_NUEVO")) ||
           !datos.get("CAM_EPL_NUM_SEC").equals(datos.get("NUMERO_SECUENCIAL_NUEVO"))) {
        if (!esCuentaProvisional(datos, true)) {
          if (logger.isDebugEnabled())
            logger.debug("cambio de identificador ilegal: el id anterior no era provisional");
          throw new DatosException("ERROR GENERAL REMOTO");
        } else if (esCuentaProvisional(datos, false)) {
          logger.error("cambio de identificador ilegal: el id nuevo es provisional");
          throw new DatosException("ERROR GENERAL REMOTO");
        }
      }
    }
  }

  /**
   * Classifies a remote reply by comparing its new NIF (CAM_EPR_IDE_NUE) and new account (the
   * three *_NUEVO keys) with the baseline identifiers passed in. The result goes into
   * ESTADO_OPERACION: 0 nothing changed, 1 only the account, 2 only the NIF, 3 both. When the
   * account changed, the pairs are swapped so CAM_EPL_* hold the new account and *_NUEVO the old
   * one, the layout later read by verificarCambioCuentaCotizacion, activaEmpleador and
   * realizarCambioIdentificadorLocal. If any of the four new keys is missing, the state is simply
   * 0.
   */
  private InfoEpl tratarCambioIdentificadorSepeE(InterfaceSesionUsuario isu, InfoEpl datos, String regCot, String provCot, String numCot, String nifEmpresario, String fechaProceso) {
    boolean cambioIdEpl = false;
    // A codi ret 3 reply that carries a NIF is replaced by the map from empresariF2CodiRet3. On
    // success that map has had CAM_EPR_IDE_NUE and the *_NUEVO keys removed, so the checks below
    // fall through to state 0 for it.
    if (existeixCodiRet3(datos)) {
      if (datos.get("CAM_EPR_IDE") != null) {
        datos = empresariF2CodiRet3(isu, datos);
        logger.debug("PCA: HI HA NIF NOU"); 
      }
    }
    String nifNuevo = (String) datos.get("CAM_EPR_IDE_NUE");
    String regimenNuevo = (String) datos.get("REGIMEN_COTIZACION_NUEVO");
    String provinciaNuevo = (String) datos.get("PROVINCIA_COTIZACION_NUEVO");
    String numeroNuevo = (String)datos.get("NUMERO_SECUENCIAL_NUEVO");

    if (nifNuevo != null && regimenNuevo != null && provinciaNuevo != null && numeroNuevo != null) {
      // Example: the baseline NIF is A and the reply's new NIF is B. If the new account equals the
      // baseline account, the state is 2. If it differs, the state is 3 and the account swap below
      // follows.
      if (!nifNuevo.equals(nifEmpresario)) {
        // se ha realizado un cambio en el NIF del empresario
        String nif = (String) datos.get("CAM_EPR_IDE");
        // The old NIF is kept as secondary and the new one becomes primary and current. Both the
        // identifier-change date and the last-modified date are stamped with fechaProceso.
        datos.put("CAM_EPR_IDE", nifNuevo);
        datos.put("CAM_EPR_IDE_EPR_SEC", nif);
        datos.put("CAM_EPR_IDE_EPR_PRI", nifNuevo);
        datos.put("CAM_EPR_FEC_CAM_IDE", fechaProceso);
        datos.put("CAM_EPR_FEC_ULT_MOD", fechaProceso);

        if (regimenNuevo.equals(regCot) && provinciaNuevo.equals(provCot) && numeroNuevo.equals(numCot)) {
          if (logger.isDebugEnabled())
            logger.debug("---HA HABIDO UN CAMBIO EPR");
          datos.put("ESTADO_OPERACION", "2");
        } else {
          cambioIdEpl = true;
          if (logger.isDebugEnabled())
            logger.debug("---HA HABIDO UN CAMBIO EPL-EPR");
          datos.put("ESTADO_OPERACION", "3");
        }
      } else {
        // no hay cambio en el NIF del empresario
        if (regimenNuevo.equals(regCot) && provinciaNuevo.equals(provCot) && numeroNuevo.equals(numCot)) {
          if (logger.isDebugEnabled())
            logger.debug("---HA HABIDO UN 2 PERO SIN CAMBIO");
          datos.put("ESTADO_OPERACION", "0");
        } else {
          cambioIdEpl = true;
          if (logger.isDebugEnabled())
            logger.debug("---HA HABIDO UN CAMBIO EPL");
          datos.put("ESTADO_OPERACION", "1");
        }
      }
      // Example: the map held CAM_EPL_NUM_SEC 1234567 and the reply's NUMERO_SECUENCIAL_NUEVO is
      // 7654321. Afterwards CAM_EPL_NUM_SEC is 7654321 and NUMERO_SECUENCIAL_NUEVO is 1234567, and
      // likewise for province and regime.
      if ( cambioIdEpl ) {
        datos.put("REGIMEN_COTIZACION_NUEVO", datos.get("CAM_EPL_REG_COT"));
        datos.put("PROVINCIA_COTIZACION_NUEVO", datos.get("CAM_EPL_PRO_COT"));
        datos.put("NUMERO_SECUENCIAL_NUEVO",datos.get("CAM_EPL_NUM_SEC"));
        // hay un cambio en la CCC (EPL)
        datos.put("CAM_EPL_REG_COT", regimenNuevo);
        datos.put("CAM_EPL_PRO_COT", provinciaNuevo);
        datos.put("CAM_EPL_NUM_SEC", numeroNuevo);
      }
    } else {
      if (logger.isDebugEnabled())
        logger.debug("---NO HA HABIDO NINGUN CAMBIO");
      datos.put("ESTADO_OPERACION", "0");
    }
    return datos;
  }

  /**
   * True only when EMPL_COD_RET is the string 3. A null or any other value gives false, so maps
   * without the key take the normal paths everywhere.
   */
  private boolean existeixCodiRet3(InfoEpl datos){
    String codiRet =  (String) datos.get("EMPL_COD_RET");
    return (codiRet != null && codiRet.equalsIgnoreCase("3"));
  }
  
  /**
   * Handles a reply flagged EMPL_COD_RET 3 by moving the account named in the *_NUEVO keys to the
   * empresario whose NIF is CAM_EPR_IDE_NUE. That empresario is created if absent, the Empleador
   * for the account is created if absent, and the employer is linked to the empresario unless
   * already linked. It returns a fresh InfoEpl with the complete employer data, the empresario
   * code and the old empresario code, without the *_NUEVO keys. Any exception is logged and added
   * as ERROR GENERAL DATOS to the original datos, which is returned instead of being thrown.
   */
  private InfoEpl empresariF2CodiRet3(InterfaceSesionUsuario isu, InfoEpl datos){
    EJBFachadaEmpresario fachadaEmpr;
    logger.debug("-----------------> PCA: EJBFachadaEmpleador - codi RET = 3");
    String idOld = (String) datos.get("IDENTIFICADOR_EPR_OLD");
    String idNue = (String) datos.get("CAM_EPR_IDE");
    Debug.mensaje(this, "idOld: " + idOld ); Debug.mensaje(this, "idNue: " + idNue );
    
    String eprNif = (String) datos.get("CAM_EPR_IDE");
    String eprNifNue  = (String) datos.get("CAM_EPR_IDE_NUE");
    String numero_secuencial = (String) datos.get("NUMERO_SECUENCIAL_NUEVO");
    String provincia_cotizacion = (String) datos.get("PROVINCIA_COTIZACION_NUEVO");
    String regimen_cotizacion = (String) datos.get("REGIMEN_COTIZACION_NUEVO");
    
    logger.debug("__________________________");
    logger.debug("__________________________");
    logger.debug("nifOld = "+eprNif);
    logger.debug("nifNue = "+eprNifNue);
    logger.debug("NUMERO_SECUENCIAL = "+numero_secuencial);
    logger.debug("PROVINCIA_COTIZACION = "+provincia_cotizacion);
    logger.debug("REGIMEN_COTIZACION = "+regimen_cotizacion);
    logger.debug("__________________________");
    logger.debug("__________________________");
    
    try{
      fachadaEmpr = FactoriaEmpresario.getFachadaEmpresario();
      // Both existence checks run before anything is written. existeixEPL therefore describes the
      // account before altaEmpleadorCodiRet3 may create it, and existeixEPR decides which branch
      // below runs.
      boolean existeixEPR = fachadaEmpr.existeEmpresario(eprNifNue, null);
      boolean existeixEPL = this.existeEmpleador(regimen_cotizacion, provincia_cotizacion, numero_secuencial);
      Empleador empl = null;
      InfoEpl datosEpl = new InfoEpl();
      datosEpl.put("CAM_EPR_IDE", eprNifNue);
      // Level indicators for the new map: IND_NIV_00 takes the current IND_NIV_01 (0 when absent)
      // and IND_NIV_01 takes that value plus one. For example, absent gives 0 and 1.
      String indicador = (String) datosEpl.get("IND_NIV_01");
      if (indicador == null) indicador = "0";
      datosEpl.put("IND_NIV_00", indicador);
      datosEpl.put("IND_NIV_01", String.valueOf(Integer.parseInt(indicador) + 1));
      datosEpl.put("CAM_EPR_IDE", eprNifNue); 
      // When no empresario exists for the old NIF, CODIGO_EPR_OLD is set to the literal string
      // null instead of being left out.
      try {
        InfoEpr eprOld = fachadaEmpr.consultaClaveEmpresario(isu, (String) datos.get("CAM_EPR_IDE"), null);
        datosEpl.put("CODIGO_EPR_OLD",eprOld.get("CAM_EPR_COD"));
      } catch (DatosException e) { datosEpl.put("CODIGO_EPR_OLD", "null"); }
      datosEpl.put("NUMERO_SECUENCIAL_NUEVO", numero_secuencial); 
      datosEpl.put("PROVINCIA_COTIZACION_NUEVO", provincia_cotizacion);
      datosEpl.put("REGIMEN_COTIZACION_NUEVO", regimen_cotizacion);         
      if (existeixEPR){//el empresario existeix
        // Checked before any change, so true means the account already belongs to the new NIF. In
        // that case the link is left as is, and the map is tagged CODRET3_VINC = VINCULAT with
        // procedencia PROCEDENCIA_CCAA.
        boolean isVinculationDone = existeEmpleador(regimen_cotizacion, provincia_cotizacion, numero_secuencial, eprNifNue);//Ja esta vinculat
        datos.put("CAM_EPR_IDE", eprNifNue); 
        // datos gets the new empresario's code before the employer is created, so a newly created
        // Empleador points to that empresario.
        datos.put("CAM_EPR_COD", fachadaEmpr.consultaClaveEmpresario(isu, eprNifNue, null).get("CAM_EPR_COD"));
        empl = altaEmpleadorCodiRet3(isu, datos, numero_secuencial, provincia_cotizacion, regimen_cotizacion, existeixEPL);
        datosEpl.putAll(empl.getEmpleadorCompleto(isu));
        
        datosEpl.put("CAM_EPR_IDE", eprNifNue);
        // The code returned by activaEmpresarioLocal, not the one read earlier, is what the
        // returned map carries as CAM_EPR_COD.
        String ema_cod = fachadaEmpr.activaEmpresarioLocal(isu, eprNifNue, datos);
        datosEpl.put("CAM_EPR_COD", ema_cod);
        logger.debug("PCA1: EMA_COD "+ema_cod);
        if (!isVinculationDone) {
          empl.modificaEmpleadorCodiRet3(isu, datosEpl, eprNif);
        }else {
          datosEpl.put("CODRET3_VINC", "VINCULAT");
          datosEpl.setProcedencia("PROCEDENCIA_CCAA");
        }

      }else{//el empresario no existeix!!
        // New empresario: altaEmpresario's result supplies CAM_EPR_COD, which is copied into datos
        // before the employer is created. In this branch the employer link is always modified,
        // with no prior check.
        datosEpl.putAll(fachadaEmpr.altaEmpresario(isu,eprNifNue, datosEpl));
        datos.put("CAM_EPR_COD", datosEpl.get("CAM_EPR_COD"));
        empl = altaEmpleadorCodiRet3(isu, datos, numero_secuencial, provincia_cotizacion, regimen_cotizacion, existeixEPL);
        datosEpl.putAll(empl.getEmpleadorCompleto(isu));
        datosEpl.put("CAM_EPR_IDE", eprNifNue);
        datosEpl.put("CAM_EPR_COD", datos.get("CAM_EPR_COD"));
        empl.modificaEmpleadorCodiRet3(isu, datosEpl, eprNif);
      }
      
      // Removing the new-identifier keys makes tratarCambioIdentificadorSepeE fall into its
      // no-change branch when it continues with this map.
      datosEpl.remove("CAM_EPR_IDE_NUE");
      datosEpl.remove("NUMERO_SECUENCIAL_NUEVO");
      datosEpl.remove("PROVINCIA_COTIZACION_NUEVO");
      datosEpl.remove("REGIMEN_COTIZACION_NUEVO");

      logger.debug("PCA: EMPLEADOR MODIFICAT");
      // EMPL_COD_RET is carried over, so existeixCodiRet3 still recognises the returned map in the
      // calling flows.
      datosEpl.put("EMPL_COD_RET", datos.get("EMPL_COD_RET")); 
      return datosEpl;
    }catch(Exception e){
      logger.error("empresariF2CodiRet3()", e);
      datos.addError("ERROR GENERAL DATOS");
    }
    return datos;
  }
  
  /**
   * Returns the Empleador for the given account. When absent, it creates one from a copy of datos
   * with the account triple overwritten and IND_NIV_00 set to 1, leaving datos itself untouched.
   * When present, it loads the employer with the constructor order regimen, numero, provincia.
   */
  private Empleador altaEmpleadorCodiRet3(InterfaceSesionUsuario isu, InfoEpl datos, String numero_secuencial, String provincia_cotizacion, String regimen_cotizacion, boolean existeixEPL) throws CreateException, FinderException {
    Empleador empl;
    if (!existeixEPL) {
      empl = new Empleador();
      InfoEpl datosAux = new InfoEpl();
      datosAux.putAll(datos);
      datosAux.put("CAM_EPL_NUM_SEC", numero_secuencial);
      datosAux.put("CAM_EPL_PRO_COT", provincia_cotizacion);
      datosAux.put("CAM_EPL_REG_COT", regimen_cotizacion);
      datosAux.put("IND_NIV_00", "1");
      empl.create(isu, datosAux);
    }else{
      empl = new Empleador(regimen_cotizacion, numero_secuencial, provincia_cotizacion);
    }
    
    return empl;
  }
  
  /**
   * Finds which empresario holds an account, on the given connection. existeEplCod gives the
   * employer code, where null or -1 mean no employer. If that code differs from eplCodActual, the
   * employer row is read into a map and its CAM_EPR_COD returned; otherwise the result is null.
   * Example: an account held by employer 40 with eplCodActual 40 gives null. With eplCodActual
   * null or 41, it gives employer 40's empresario code.
   */
  private String consultarEmpresarioPorCC(Connection con, String regimen, String numero, String provincia, String eplCodActual) throws DatosException {
    EmpleadorConsultas consultas = new EmpleadorConsultas();
    String eplCodOtro = consultas.existeEplCod(con, regimen, numero, provincia);
    if (logger.isDebugEnabled())
      logger.debug("consultarEmpresarioPorCC: CC "
          + regimen + "-" + numero + "-" + provincia + " encontrado, EPL_COD='" +
          eplCodOtro + "', EPL_COD_ACTUAL='" + eplCodActual +"'");
    if (eplCodOtro != null && ! eplCodOtro.equals("-1") && ! eplCodOtro.equals(eplCodActual)) {
      HashMap otroEmpl = new HashMap();
      consultas.consultaEmpleador(con, eplCodOtro, otroEmpl);
      String codigoEprOtro = (String) otroEmpl.get("CAM_EPR_COD");
      return codigoEprOtro;
    } else
      return null;
  }

  /**
   * Este método se usa fuera de un contexto de JTA
   */
  public String consultaEmpresarioPorCC(String regimen, String numero, String provincia) throws DatosException {
    // Public variant without the exclusion: it returns the empresario code of whichever employer
    // holds the account, or null for none or -1. It opens its own connection and closes it in
    // finally, and reports any failure as ERROR GENERAL DATOS.
    Connection con = null;
    try {
      UtilidadesDatos util = UtilidadesDatos.getInstancia();
	    con = util.getConnectionTX();
      EmpleadorConsultas consultas = new EmpleadorConsultas();
      String eplCod = consultas.existeEplCod(con, regimen, numero, provincia);
      if (eplCod != null && !eplCod.equals("-1")) {
        HashMap iEpl = new HashMap();
        consultas.consultaEmpleador(con, eplCod, iEpl);
        return (String) iEpl.get("CAM_EPR_COD");
      } else
        return null;
    } catch (Exception e) {
      logger.error("consultaEmpresarioPorCC", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }finally { if(con!=null)try { con.close(); } catch(Exception e){ if (logger.isDebugEnabled()) logger.debug(getClass().getName() + "| " + e.getMessage()); } }
  }

  /**
   * An account is provisional only when all three parts equal the strings 0000, 00 and 0000000.
   * nueva selects the *_NUEVO keys instead of CAM_EPL_*. Missing keys give false, because equals
   * is called on the literal.
   */
  private boolean esCuentaProvisional(Map epl, boolean nueva) {
    if (nueva)
      return "0000".equals(epl.get("REGIMEN_COTIZACION_NUEVO")) &&
          "00".equals(epl.get("PROVINCIA_COTIZACION_NUEVO")) &&
          "0000000".equals(epl.get("NUMERO_SECUENCIAL_NUEVO"));
    else
      return "0000".equals(epl.get("CAM_EPL_REG_COT")) &&
          "00".equals(epl.get("CAM_EPL_PRO_COT")) &&
          "0000000".equals(epl.get("CAM_EPL_NUM_SEC"));
  }

  /**
   * Accepts a result with no error list, an empty list, or exactly one error equal to TUXEDO
   * DESACTIVADO, so the local change still happens when communications are switched off.
   * SERVICIO_NO_RESPONDE, any remote error, or two errors such as [TUXEDO DESACTIVADO,
   * INDICADORES_DIFERENTES] block it.
   */
  private boolean remotoSatisfactorio(InfoEpl resultado) {
    return (resultado.getErrores() == null) || resultado.getErrores().isEmpty() ||
    		(resultado.getErrores().size()==1 && resultado.getErrores().get(0).equals("TUXEDO DESACTIVADO"));
  }

  /**
   * Applies any pending local identifier change, then the remote modification, and if that is
   * accepted updates the local Empleador. The employer is found by internal code when CAM_EPL_COD
   * is sent and the reply is not codi ret 3. Otherwise it is found by account and NIF when
   * CAM_EPR_IDE is sent, or by account alone. A FinderException is reported as NO_EXISTE_EPL on
   * the result. The connection is released in finally through closeConnection.
   */
  public InfoEpl modificaEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException, RemoteException {
    Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    InfoEpl resultado = null;

    try {
      try {
        con = util.getConnectionTX();
        Empleador empl = null;
        UtilesInfo.mostrar(datos);
        // Realizar cambio de identificador local
        realizarCambioIdentificadorLocal(isu, con, datos);
        // Realizar la modificación remota
        resultado = modificaRemoto(isu, datos);

        // Modificamos al empleador LOCAL si remoto ha ido bien
        // o si comunicaciones está desactivado
        if (remotoSatisfactorio(resultado)) {

          // Only on the internal-code path, every field the caller left null is filled from the
          // stored record, so the local update does not blank columns that were not sent. The
          // other two paths pass datos as received.
          if (datos.get("CAM_EPL_COD") != null && (!existeixCodiRet3(resultado))) {
            empl = this.obtieneEmpleador((String) datos.get("CAM_EPL_COD"));
            if (null == datos.get("CAM_EPR_COD"))
              datos.put("CAM_EPR_COD", empl.ema_cod);
            if (null == datos.get("CAM_EPL_CEN_ESP_EMP"))
              datos.put("CAM_EPL_CEN_ESP_EMP", empl.epl_cen_esp);
            if (null == datos.get("CAM_EPL_IND_PRO"))
              datos.put("CAM_EPL_IND_PRO", empl.epl_ind_pro);
            if (null == datos.get("CAM_EPL_BIS_DUP"))
              datos.put("CAM_EPL_BIS_DUP", empl.bis_dup_cod);
            if (null == datos.get("CAM_EPL_ESC"))
              datos.put("CAM_EPL_ESC", empl.epl_esc);
            if (null == datos.get("CAM_EPL_LET_NUM_PUE"))
              datos.put("CAM_EPL_LET_NUM_PUE", empl.epl_let_num_pue);
            if (null == datos.get("CAM_EPL_PIS"))
              datos.put("CAM_EPL_PIS", empl.epl_pis);
            // Date fields are copied in their toString form, so the stored dates must be non-null
            // for this fill to work.
            if (null == datos.get("CAM_EPL_FEC_INC_SEP"))
              datos.put("CAM_EPL_FEC_INC_SEP", empl.epl_fec_inc.toString());
            if (null == datos.get("CAM_EPL_FEC_DES"))
              datos.put("CAM_EPL_FEC_DES", empl.epl_fec_des.toString());
            if (null == datos.get("CAM_EPL_LOC"))
              datos.put("CAM_EPL_LOC", empl.ccaa_epl_loc);
            if (null == datos.get("CAM_EPL_ENT_SIN"))
              datos.put("CAM_EPL_ENT_SIN", empl.ccaa_epl_ent_cod);
            if (null == datos.get("CAM_EPL_SEG_TEL"))
              datos.put("CAM_EPL_SEG_TEL", empl.ccca_epl_tlf2);
            if (null == datos.get("CAM_EPL_CNA"))
              datos.put("CAM_EPL_CNA", empl.ccaa_epl_cnae);
            if (null == datos.get("CAM_EPL_IND_CAL_OFE"))
              datos.put("CAM_EPL_IND_CAL_OFE", empl.ccaa_epl_cal_ofe_ind);
            if (null == datos.get("CAM_EPL_FEC_CAL_CEN_ESP_EMP"))
              datos.put("CAM_EPL_FEC_CAL_CEN_ESP_EMP", empl.ccaa_epl_fec_cal_cee.toString());
            if (null == datos.get("CAM_EPL_IDI_COM"))
              datos.put("CAM_EPL_IDI_COM", empl.ccaa_epl_idi_com);
            if (null == datos.get("CAM_EPL_IND_PRV"))
              datos.put("CAM_EPL_IND_PRV", empl.ccaa_epl_prov_ind);
            if (null == datos.get("CAM_EPL_CAF"))
              datos.put("CAM_EPL_CAF", empl.ccaa_epl_caf);
            if (null == datos.get("CAM_EPL_IND_PRO"))
              datos.put("CAM_EPL_IND_PRO", empl.procedencia);
            if (null == datos.get("IND_NIV_01"))
              datos.put("IND_NIV_01", empl.ind_niv_01);
          } else if ((datos.get("CAM_EPR_IDE") != null) && (!existeixCodiRet3(resultado))) {
            // Account-and-NIF lookup on the transactional connection, used when no internal code
            // is sent but the NIF is.
            empl = obtieneEmpleador(con, (String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPL_REG_COT"),
                    (String) datos.get("CAM_EPR_IDE"));
          }else {
            empl = obtieneEmpleador(con, (String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPL_REG_COT"));
          }

          // For a codi ret 3 reply, the remote map is the source of the local update; otherwise
          // the filled-in request is.
          if(existeixCodiRet3(resultado)){
            empl.modificaEmpleador(isu, con, resultado);
          }else{
            empl.modificaEmpleador(isu, con, datos);
          }

          // The reply is enriched, not replaced, by the complete local record.
          resultado.putAll(empl.getEmpleadorCompleto(isu));
        }// Comunicaciones activado y remoto sin errores
        return resultado;

      } catch (DatosException de) {
        logger.warn("modificaEmpleador()" , de);
        throw de;
      } catch (RemoteException re) {
        logger.error("modificaEmpleador()" , re);
        throw re;
      } catch (FinderException fe) {
        logger.warn("modificaEmpleador()" , fe);
        resultado.addError("NO_EXISTE_EPL");
        return resultado;
      } catch (Exception e) {
        logger.error("modificaEmpleador()" , e);
        throw new DatosException("ERROR GENERAL DATOS");
      }
    } finally {
      util.closeConnection(con);
    }
  }

  /**
   * Delegates unchanged to activaEmpleador.
   */
  public InfoEpl modificaActivacionEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException, RemoteException {
    return activaEmpleador(isu, datos);
  }

  /**
   * Activates an existing employer. After remote activation, the returned account is checked
   * against other owners, excluding the caller's own CAM_EPL_COD. Pending empresario changes from
   * the request and the reply are applied, and account changes are validated. The Empleador is
   * then found by the returned identifier or, when that is not stored locally yet, by the previous
   * one. datos is merged with the reply before the entity is activated, and the result is enriched
   * with the complete local record.
   */
  public InfoEpl activaEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException, RemoteException {
    Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    try {
      try {
        con = util.getConnectionTX();
        Empleador empl = null;
        // Realizar la activación remota
        InfoEpl resultado = activaRemoto(isu, datos);
        if (logger.isDebugEnabled())
          logger.debug("\n\n-------- El resultado despues de la Activacion Remoto:");
        UtilesInfo.mostrar(resultado);
        if (remotoSatisfactorio(resultado)) {
          logger.debug("IF REMOTO SATISFACTORIO");
          String regimen = (String) resultado.get("CAM_EPL_REG_COT");
          String provincia = (String) resultado.get("CAM_EPL_PRO_COT");
          String numero = (String) resultado.get("CAM_EPL_NUM_SEC");
          String nif = (String) resultado.get("CAM_EPR_IDE");
          if (logger.isDebugEnabled())
            logger.debug("El identificador retornado por remoto es: " + regimen + "-" + provincia + "-" + numero + " " + nif);
          String eplCod = (String) datos.get("CAM_EPL_COD");
          EJBFachadaEmpresario fachadaEmpresario;
          // eplCod is passed so the employer being activated is not counted as another owner of
          // its own account.
          if (!esCuentaProvisional(resultado, false)) {
            logger.debug("PCA: NO ES CC PROVISIONAL"); 
            String eprCodOtro = consultarEmpresarioPorCC(con, regimen, numero, provincia, eplCod);
            if (eprCodOtro != null) { // si existe otro, error
              if (logger.isDebugEnabled())
                logger.debug("activacion:cambio ilegal de CC en NCCACTIX, la nueva (" + regimen + "-" + numero + "-" + provincia + ") ya se est\u00e1 usando");
              throw new DatosException("ERROR GENERAL REMOTO");
            }
          }

          if(existeCambioIdentificadorEmpresario(datos)){
            logger.debug("PCA: IF EXISTEIX CANVI IDENTIFICADOR EMPRESARI - DADES");
            if (logger.isDebugEnabled())
              logger.debug("Tenemos pendiente un cambio de empresario (de consulta)");
            fachadaEmpresario = FactoriaEmpresario.getFachadaEmpresario();
            fachadaEmpresario.realizarCambioIdentificadorLocal(isu, con, datos);
          }
          if (existeCambioIdentificadorEmpresario(resultado)) {
            logger.debug("PCA: IF EXISTEIX CANVI IDENTIFICADOR EMPRESARI - RESULTAT");
            if (logger.isDebugEnabled())
              logger.debug("Tenemos pendiente un cambio de empresario (de activaci\u00f3n)");
            fachadaEmpresario = FactoriaEmpresario.getFachadaEmpresario();
            fachadaEmpresario.realizarCambioIdentificadorLocal(isu, con, resultado);
          }

          // The request's empresario code overrides the reply's except in the codi ret 3 case,
          // whose reply already carries the code chosen by empresariF2CodiRet3.
          if (!existeixCodiRet3(resultado)){
            resultado.put("CAM_EPR_COD", datos.get("CAM_EPR_COD"));
          }

          verificarCambioCuentaCotizacion(datos);
          verificarCambioCuentaCotizacion(resultado);

          String estadoConsulta = (String) datos.get("ESTADO_OPERACION");
          String estadoActivacion = (String) resultado.get("ESTADO_OPERACION");

          // With no change in either map (null or 0), the returned identifier is used directly. A
          // missing employer then ends in the generic catch as ERROR GENERAL DATOS, since there is
          // no FinderException handler here.
          if ((estadoConsulta == null || "0".equals(estadoConsulta)) && (estadoActivacion == null || "0".equals(estadoActivacion)) ) { 
            logger.debug("PCA: IF nulls i OK");
            empl = obtieneEmpleador(con, numero, provincia, regimen, nif);
          } else {
            logger.debug("PCA: ELSE nulls i OK");
            // With a change pending, the new identifier may not yet exist locally, so existence is
            // checked with the private probe first.
            if (existeEmpleador(con, numero, provincia, regimen, nif)) {
              logger.debug("PCA: ELSE nulls i OK - existe empleador");
              empl = obtieneEmpleador(con, numero, provincia, regimen, nif);
            } else {
              // se accede a partir del identificador anterior
              logger.debug("PCA: ELSE nulls i OK - NO existe empleador");
              // For request states 1 and 3, the previous account sits in the *_NUEVO keys after
              // the swap. For null, 0 or 2 the request did not change the account, so CAM_EPL_* is
              // the previous one. Example: estadoConsulta 1 reads the old triple from the *_NUEVO
              // keys.
              String regimenAnt = (String) datos.get("REGIMEN_COTIZACION_NUEVO");
              String provinciaAnt = (String) datos.get("PROVINCIA_COTIZACION_NUEVO");
              String numeroAnt = (String) datos.get("NUMERO_SECUENCIAL_NUEVO");
              if (estadoConsulta == null || "0".equals(estadoConsulta) || "2".equals(estadoConsulta)) {
                logger.debug("PCA: ELSE nulls i OK - NO existe empleador - IF estadoConsulta == null");
                regimenAnt = (String) datos.get("CAM_EPL_REG_COT");
                provinciaAnt = (String) datos.get("CAM_EPL_PRO_COT");
                numeroAnt = (String) datos.get("CAM_EPL_NUM_SEC");
              }
              if (logger.isDebugEnabled())
                logger.debug("No existe el identificador nuevo, vamos a acceder a partir del antiguo");
              if (logger.isDebugEnabled())
                logger.debug("El identificador retornado por remoto es: " + regimenAnt + "-" + provinciaAnt + "-" + numeroAnt + " " + nif);
              empl = obtieneEmpleador(con, numeroAnt, provinciaAnt, regimenAnt, nif);
            }
          }

          // The request's *_NUEVO keys are removed before the reply is merged, so only the reply's
          // own *_NUEVO values, if any, reach the entity's activaEmpleador.
          datos.remove("REGIMEN_COTIZACION_NUEVO");
          datos.remove("PROVINCIA_COTIZACION_NUEVO");
          datos.remove("NUMERO_SECUENCIAL_NUEVO");
          datos.putAll(resultado);

          empl.activaEmpleador(isu, con, datos);
          resultado.putAll(empl.getEmpleadorCompleto(isu));
        }// Comunicaciones activado y remoto sin errores
        return resultado;

      } catch (RemoteException re) {
        logger.error("activaEmpleador() " , re);
        throw re;
      } catch (DatosException de) {
        logger.warn("activaEmpleador() ", de);
        throw de;
      } catch (Exception e) {
        logger.error("activaEmpleador() ", e);
        throw new DatosException("ERROR GENERAL DATOS");
      }
    } finally {
      util.closeConnection(con);
    }
  }

  /**
   * Deactivates remotely, then locally when the result is accepted. desactivaRemoto copies datos
   * into its result on success, so the lookup uses the caller's account and NIF. The returned map
   * is the complete local record after deactivation. A FinderException adds NO_EXISTE_EPL to the
   * remote result.
   */
  public InfoEpl desactivaEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException, RemoteException {
    InfoEpl resultado = null;
    Empleador empl = null;
    try {

      resultado = desactivaRemoto(isu, datos);

      // Desactivamos al empleador LOCAL si desactivaRemoto no
      // ha producido errores
      if (remotoSatisfactorio(resultado)) {
        empl = obtieneEmpleador((String) resultado.get("CAM_EPL_NUM_SEC"), (String) resultado.get("CAM_EPL_PRO_COT"), (String) resultado.get("CAM_EPL_REG_COT"),
             (String) resultado.get("CAM_EPR_IDE"));

        empl.desactivaEmpleador(isu, datos);
        resultado = empl.getEmpleadorCompleto(isu);
      }

      if (logger.isDebugEnabled())
        logger.debug("Esto es lo que se retorna a reglas\n\n");
      UtilesInfo.mostrar(resultado);
      return resultado;

    } catch (DatosException de) {
      logger.warn("desactivaEmpleador()" , de);
      throw de;
    } catch (FinderException fe) {
      logger.warn("desactivaEmpleador()" , fe);
      resultado.addError("NO_EXISTE_EPL");
      return resultado;
    } catch (Exception e) {
      logger.error("desactivaEmpleador()" , e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Applies locally a change recorded in ESTADO_OPERACION. For 1 or 3 it first rejects a
   * non-provisional new account already used by another employer. For 2 or 3 it hands the
   * empresario change to the empresario facade. For 1 or 3 it then moves the employer found under
   * the previous account (the *_NUEVO keys) to the new one. Null or 0 does nothing. Every failure,
   * including the duplicate rejection, is rethrown as ERROR GENERAL DATOS by the outer catch.
   */
  private void realizarCambioIdentificadorLocal(InterfaceSesionUsuario isu, Connection con, Map datos) throws DatosException {
    String estadoOperacion = (String) datos.get("ESTADO_OPERACION");
    try {
      if (estadoOperacion != null && !estadoOperacion.equals("0")) {
        if ( estadoOperacion.equals("1") || estadoOperacion.equals("3") ) {
          String regCambio = (String) datos.get("CAM_EPL_REG_COT");
          String proCambio = (String) datos.get("CAM_EPL_PRO_COT");
          String numCambio = (String) datos.get("CAM_EPL_NUM_SEC");
          String eplCod = (String) datos.get("CAM_EPL_COD");
          if (!esCuentaProvisional(datos, false)) {
          	// The caller's own CAM_EPL_COD is excluded, so re-sending the account it already has
          	// is not a conflict.
          	String eprCodOtro = consultarEmpresarioPorCC(con, regCambio, numCambio, proCambio, eplCod);
            if (eprCodOtro != null) { // si existe otro, error
              if (logger.isDebugEnabled())
                logger.debug("cambio CC ilegal en NCCCONSK, la nueva (" + regCambio + "-" + proCambio + "-" +
                  numCambio + ") ya existe");
              throw new DatosException("ERROR GENERAL REMOTO");
            }
          }
        }
        if ( estadoOperacion.equals("2") || estadoOperacion.equals("3") ) {
          if (logger.isDebugEnabled())
            logger.debug("Tenemos pendiente un cambio de empresario");
          EJBFachadaEmpresario fachadaEmpresario = FactoriaEmpresario.getFachadaEmpresario();
          fachadaEmpresario.realizarCambioIdentificadorLocal(isu, con, datos);
        }
        if ( estadoOperacion.equals("1") || estadoOperacion.equals("3") ) {
          String reg = (String) datos.get("REGIMEN_COTIZACION_NUEVO");
          String pro = (String) datos.get("PROVINCIA_COTIZACION_NUEVO");
          String num = (String) datos.get("NUMERO_SECUENCIAL_NUEVO");
          String nif = (String) datos.get("CAM_EPR_IDE");
          // When no employer exists under the previous account, the *_NUEVO keys are removed from
          // datos, so later steps in the same request see no pending account change.
          if (existeEmpleador(con, num, pro, reg, nif)) {
            Empleador empl = obtieneEmpleador(con, num, pro, reg, nif);
            empl.cambioIdentificadorLocal(isu, con, datos);
          } else {
            datos.remove("REGIMEN_COTIZACION_NUEVO");
            datos.remove("PROVINCIA_COTIZACION_NUEVO");
            datos.remove("NUMERO_SECUENCIAL_NUEVO");
          }
        }
      }
    } catch (Exception e) {
      logger.error("realizarCambioIdentificadorLocal() ", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  public InfoEpl borraEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException, RemoteException {
    //solo debe desactivarse, no borrarse físicamente!
    return this.desactivaEmpleador(isu, datos);
  }
  
  /**
   * Physical removal flow: remote delete through borraRemoto, then local delete of the employer
   * found by the account and NIF in the result. On success an empty InfoEpl is returned. The last
   * argument tells the entity whether the request is codi ret 3.
   */
  @Deprecated
  public InfoEpl borraFisicoEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException, RemoteException {
    InfoEpl resultado = null;
    Empleador empl = null;
    try {

      resultado = borraRemoto(isu, datos);

      // Borramos al empleador LOCAL si borraRemoto no
      // ha producido errores
      if (remotoSatisfactorio(resultado)) {
        empl = obtieneEmpleador((String) resultado.get("CAM_EPL_NUM_SEC"), (String) resultado.get("CAM_EPL_PRO_COT"), (String) resultado.get("CAM_EPL_REG_COT"),
                (String) resultado.get("CAM_EPR_IDE"));

        empl.borraEmpleador(isu, (String) datos.get("CAM_EPL_COD"), existeixCodiRet3(datos));

        // Resultado vacío, devolvemos Empleador eliminado
        resultado = new InfoEpl();
      }

      if (logger.isDebugEnabled())
        logger.debug("Esto es lo que se retorna a reglas\n\n");
      UtilesInfo.mostrar(resultado);
      return resultado;

    } catch (DatosException de) {
      logger.warn("borraEmpleador()", de);
      throw de;
    } catch (FinderException fe) {
      logger.warn("borraEmpleador()", fe);
      resultado.addError("NO_EXISTE_EPL");
      return resultado;
    } catch (Exception e) {
      logger.error("borraEmpleador()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Reports local existence from the Empleador's getExiste flag. Any FinderException counts as
   * absent, whatever its message, unlike the connection-based private overload, which rethrows
   * anything but NO_EXISTE_EPL.
   */
  public boolean existeEmpleador(String regCot, String provCot, String numCot, String nifEmpresario) throws DatosException, RemoteException {
    try {
      // Intentamos obtener el Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot, nifEmpresario);

      return empl.getExiste();

    } catch (FinderException fe) {
      // Si lo que ocurre es que no hemos encontrado el Empleador, devuelto NO existe
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      logger.warn("existeEmpleador()", fe);
      return false;
    } catch (DatosException de) {
      logger.warn("existeEmpleador()", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("existeEmpleador()", re);
      throw re;
    } catch (Exception e) {
      logger.error("existeEmpleador()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Existence check without the NIF. empresariF2CodiRet3 uses it to decide whether the new account
   * needs an Empleador created.
   */
  public boolean existeEmpleador(String regCot, String provCot, String numCot) throws DatosException, RemoteException {
    try {
      // Intentamos obtener la clave del Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot);
      return empl.getExiste();

    } catch (FinderException fe) {
      // Si lo que ocurre es que no hemos encontrado la clave, devuelto NO existe
      logger.warn("existeEmpleador()", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      return false;
    } catch (DatosException de) {
      logger.warn("existeEmpleador()", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("existeEmpleador()", re);
      throw re;
    } catch (Exception e) {
      logger.error("existeEmpleador()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Returns the entity's active flag. A missing employer also gives false, so callers cannot tell
   * inactive from absent.
   */
  public boolean estaActivo(String regCot, String provCot, String numCot, String nifEmpresario) throws DatosException, RemoteException {
    try {
      // Intentamos obtener el Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot, nifEmpresario);

      return empl.getActivo();

    } catch (FinderException fe) {
      // Si lo que ocurre es que no hemos encontrado el Empleador, devuelto NO existe
      logger.warn("estaActivo()", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      return false;
    } catch (DatosException de) {
      logger.warn("estaActivo()", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("estaActivo()", re);
      throw re;
    } catch (Exception e) {
      logger.error("estaActivo()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Active check by account only. altaActivacionEmpleador uses it to skip activating an already
   * active employer.
   */
  public boolean estaActivo(String regCot, String provCot, String numCot) throws DatosException, RemoteException {
    try {
      // Intentamos obtener el Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot);
      return empl.getActivo();

    } catch (FinderException fe) {
      // Si lo que ocurre es que no hemos encontrado el Empleador, devuelto NO existe
      logger.warn("estaActivo()", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      return false;
    } catch (DatosException de) {
      logger.warn("estaActivo()", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("estaActivo()", re);
      throw re;
    } catch (Exception e) {
      logger.error("estaActivo()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Looks up by CAM_EPL_COD when it is non-empty, otherwise by account triple and NIF. A missing
   * employer comes back as an empty result carrying NO_EXISTE_EPL instead of an exception.
   */
  public InfoEpl consultaEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException, RemoteException {
    Empleador empl = null;
    InfoEpl resultado = new InfoEpl();
    String nifEmpr = (String) datos.get("CAM_EPR_IDE");
    String codEmpl = (String) datos.get("CAM_EPL_COD");
    try {
        if(StringUtils.isNotEmpty(codEmpl)){
    	  if (logger.isDebugEnabled()) logger.debug("CONSULTA EPL con Codigo Interno");
          empl = obtieneEmpleador(codEmpl);
        }else{
          if (logger.isDebugEnabled()) logger.debug("CONSULTA EPL con NIF/Cuenta de Cotizaci\u00f3n");
          empl = obtieneEmpleador((String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPL_REG_COT"),
             nifEmpr);
        }
		resultado = empl.getEmpleadorCompleto(isu);
    } catch (FinderException fe) {
      logger.warn("consultaEmpleador()", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      resultado.addError("NO_EXISTE_EPL");
    } catch (DatosException de) {
      logger.warn("consultaEmpleador()", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("consultaEmpleador()", re);
      throw re;
    } catch (Exception e) {
      logger.error("consultaEmpleador()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  /**
   * Returns only the entity's getDatosComunes view for account and NIF. A missing employer gives
   * NO_EXISTE_EPL on an empty result.
   */
  public InfoEpl consultaDatosComunes(InterfaceSesionUsuario isu, String regCot, String provCot, String numCot, String nifEmpresario) throws DatosException,
       RemoteException {
    if (logger.isDebugEnabled())
		logger.debug("CONSULTA POR DATOS COMUNES");
    InfoEpl resultado = new InfoEpl();
    try {
         // Intentamos obtener el Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot, nifEmpresario);
      resultado = empl.getDatosComunes(isu);
    } catch (FinderException fe) {
      logger.warn("consultaDatosComunes()", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      resultado.addError("NO_EXISTE_EPL");
    } catch (DatosException de) {
      logger.warn("consultaDatosComunes()", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("consultaDatosComunes()", re);
      throw re;
    } catch (Exception e) {
      logger.error("consultaDatosComunes()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  /**
   * Same common-data view, found by account triple alone.
   */
  public InfoEpl consultaDatosComunes(InterfaceSesionUsuario isu, String regCot, String provCot, String numCot) throws DatosException, RemoteException {
    if (logger.isDebugEnabled())
		logger.debug("CONSULTA POR DATOS COMUNES SIN EMPRESARIO");
    InfoEpl resultado = new InfoEpl();
    try {
         // Intentamos obtener el Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot);
      resultado = empl.getDatosComunes(isu);
    } catch (FinderException fe) {
      logger.warn("consultaDatosComunes()", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      resultado.addError("NO_EXISTE_EPL");
    } catch (DatosException de) {
      logger.warn("consultaDatosComunes()", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("consultaDatosComunes()", re);
      throw re;
    } catch (Exception e) {
      logger.error("consultaDatosComunes()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  /**
   * Returns the entity's getDatosPropios view for account and NIF, with the same
   * FinderException-to-NO_EXISTE_EPL handling as the common-data queries.
   */
  public InfoEpl consultaDatosPropios(InterfaceSesionUsuario isu, String regCot, String provCot, String numCot, String nifEmpresario) throws DatosException,
       RemoteException {
    if (logger.isDebugEnabled())
		logger.debug("CONSULTA POR DATOS PROPIOS");
    InfoEpl resultado = new InfoEpl();
    try {
         // Intentamos obtener el Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot, nifEmpresario);
      resultado = empl.getDatosPropios(isu);
    } catch (FinderException fe) {
      logger.warn("consultaDatosPropios(isu,String,String)", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      resultado.addError("NO_EXISTE_EPL");
    } catch (DatosException de) {
      logger.warn("consultaDatosPropios(isu,String,String)", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("consultaDatosPropios(isu,String,String)", re);
      throw re;
    } catch (Exception e) {
      logger.error("consultaDatosPropios(isu,String,String)", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  /**
   * Own-data view found by account triple alone.
   */
  public InfoEpl consultaDatosPropios(InterfaceSesionUsuario isu, String regCot, String provCot, String numCot) throws DatosException, RemoteException {
    if (logger.isDebugEnabled())
		logger.debug("CONSULTA POR DATOS PROPIOS SIN EMPRESARIO");
    InfoEpl resultado = new InfoEpl();
    try {
         // Intentamos obtener el Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot);
      resultado = empl.getDatosPropios(isu);
    } catch (FinderException fe) {
      logger.warn("consultaDatosPropios(isu, String, String, String)", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      resultado.addError("NO_EXISTE_EPL");
    } catch (DatosException de) {
      logger.warn("consultaDatosPropios(isu, String, String, String)", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("consultaDatosPropios(isu, String, String, String)", re);
      throw re;
    } catch (Exception e) {
      logger.error("consultaDatosPropios(isu, String, String, String)", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  /**
   * Returns only the key fields (getClaves) for the account triple. A missing employer gives
   * NO_EXISTE_EPL.
   */
  public InfoEpl consultaClavesEmpleador(InterfaceSesionUsuario isu, String regCot, String provCot, String numCot) throws DatosException, RemoteException {
    if (logger.isDebugEnabled())
		logger.debug("ESTAMOS EN CONSULTA CLAVES EMPLEADOR");
    InfoEpl resultado = new InfoEpl();
    try {
         // Intentamos obtener el Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot);
      resultado = empl.getClaves(isu);
    } catch (FinderException fe) {
      logger.warn("consultaClavesEmpleador(isu,String,String,String)", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      resultado.addError("NO_EXISTE_EPL");
    } catch (DatosException de) {
      logger.warn("consultaClavesEmpleador(isu,String,String,String)", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("consultaClavesEmpleador(isu,String,String,String)", re);
      throw re;
    } catch (Exception e) {
      logger.error("consultaClavesEmpleador(isu,String,String,String)", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  /**
   * Key fields for account and NIF.
   */
  public InfoEpl consultaClavesEmpleador(InterfaceSesionUsuario isu, String regCot, String provCot, String numCot, String nifEmpresario) throws DatosException,
       RemoteException {
    if (logger.isDebugEnabled())
		logger.debug("ESTAMOS EN CONSULTA CLAVES EMPLEADOR");
    InfoEpl resultado = new InfoEpl();
    try {
         // Intentamos obtener el Empleador usando el PK completo
      Empleador empl = obtieneEmpleador(numCot, provCot, regCot, nifEmpresario);
      resultado = empl.getClaves(isu);
    } catch (FinderException fe) {
      logger.warn("consultaClavesEmpleador(isu,String,String,String,String)", fe);
      if (logger.isDebugEnabled())
        logger.debug("NO existe el EMPLEADOR en local");
      resultado.addError("NO_EXISTE_EPL");
    } catch (DatosException de) {
      logger.warn("consultaClavesEmpleador(isu,String,String,String,String)", de);
      throw de;
    } catch (RemoteException re) {
      logger.error("consultaClavesEmpleador(isu,String,String,String,String)", re);
      throw re;
    } catch (Exception e) {
      logger.error("consultaClavesEmpleador(isu,String,String,String,String)", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
    return resultado;
  }

  /**
   * Thin wrapper over EmpleadorConsultas. DatosException passes through and anything else becomes
   * ERROR GENERAL DATOS, a pattern shared by the next two queries.
   */
  public String getCnaeEmpleador(String eplCod) throws DatosException {
    try {
      EmpleadorConsultas consulta = new EmpleadorConsultas();
      return consulta.consultaCNAE(eplCod);
    } catch (DatosException de) {
      logger.warn("getCnaeEmpleador()", de);
      throw de;
    } catch (Exception e) {
      logger.error("getCnaeEmpleador()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  public InfoEpl getUltimaCuentaCotizacion(InterfaceSesionUsuario isu, String nifEmpresario) throws DatosException {
    try {
      EmpleadorConsultas consulta = new EmpleadorConsultas();
      return consulta.consultaUltimaCCC(isu, nifEmpresario);
    } catch (DatosException de) {
      logger.warn("getUltimaCuentaCotizacion()", de);
      throw de;
    } catch (Exception e) {
      logger.error("getUltimaCuentaCotizacion()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Returns the list built by EmpleadorConsultasMasivas for the empresario's NIF, unchanged.
   */
  public ArrayList getCuentasCotizacionEpr(InterfaceSesionUsuario isu, String nifEmpresario) throws DatosException {
    try {
      EmpleadorConsultasMasivas consulta = new EmpleadorConsultasMasivas();
      return consulta.consultaEmpleadoresEpr(isu, nifEmpresario);
    } catch (DatosException de) {
      logger.warn("getCuentasCotizacionEpr()", de);
      throw de;
    } catch (Exception e) {
      logger.error("getCuentasCotizacionEpr()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Queries one employer remotely through service NCCCONSK. A property value other than activa
   * throws TUXEDO DESACTIVADO, and a down service returns only SERVICIO_NO_RESPONDE, without the
   * procedencia tag. Remote errors are copied onto the result. On success the reply is classified
   * by tratarCambioIdentificadorSepeE, which may run empresariF2CodiRet3, and is passed to
   * altaHistorialTipoAccionesCodiRet3. Every result reaching the end is tagged PROCEDENCIA_SEPE.
   */
  public InfoEpl consultaEmpleadorSepeE(InterfaceSesionUsuario isu, String regCot, String provCot, String numCot, String nifEmpresario) throws DatosException {
    InfoComunicaciones infoCom;
    try {
      conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");
      if (!conexionTuxedo.equalsIgnoreCase("activa")) {
        throw new DatosException("TUXEDO DESACTIVADO");
      }
      InfoEpl datos = new InfoEpl();
      if (!SicasWatchDog.servicioDisponible("NCCCONSK")) {
        datos.addError("SERVICIO_NO_RESPONDE");
        return datos;
      }

      datos.setInterfaceTV(isu);
      InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
      infoCom = new InfoComunicaciones();
      infoCom.put("CAM_EPL_REG_COT", regCot);
      infoCom.put("CAM_EPL_PRO_COT", provCot);
      infoCom.put("CAM_EPL_NUM_SEC", numCot);
      infoCom.put("CAM_EPR_IDE", nifEmpresario);
      infoCom = comunicaciones.consultaEmpleador(isu, infoCom);

      // Devolvemos directamente los errores de comunicaciones
      if (infoCom.getErrores().size() > 0) {
        List errores = infoCom.getErrores();
        if (logger.isDebugEnabled())
          logger.debug("LOS ERRORES SON = " + errores);
        datos.setErrores(infoCom.getErrores());
      } else {
        // Recuperamos la información obtenida de remoto
        datos.putAll(infoCom);
        // The request's identifiers are the baseline. A reply whose new NIF or account differs
        // from them yields ESTADO_OPERACION 1 to 3, which the activation and modification flows
        // later act on.
        datos = tratarCambioIdentificadorSepeE(isu, datos, regCot, provCot, numCot, nifEmpresario, new Fecha().fechaAString());

        Empleador empl = new Empleador();
        empl.altaHistorialTipoAccionesCodiRet3(isu, datos);

      }

      datos.put("PROCEDENCIA", "PROCEDENCIA_SEPE");

      if (logger.isDebugEnabled())
        logger.debug("\nEsto es lo que se retorna a reglas\n");
      UtilesInfo.mostrar(datos);
      return datos;
    } catch (DatosException de) {
      logger.warn("consultaEmpleadorSepeE()" , de);
      throw de;
      } catch (Exception e) {
      logger.error("consultaEmpleadorSepeE()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
  }

  /**
   * Asks service NEMCOUCK for an empresario's last account by NIF. On errors, the reply data is
   * dropped except when the only error is IDENTIFICADOR_NUEVO_EPR, where the data is kept next to
   * that error. Property and watchdog handling match consultaEmpleadorSepeE.
   */
  public InfoEpl consultaUltimaCuentaCotizacionSepeE(InterfaceSesionUsuario isu, String nifEmpresario) throws DatosException {
    InfoComunicaciones infoCom;
    try {
      conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");
      if (!conexionTuxedo.equalsIgnoreCase("activa")) {
        throw new DatosException("TUXEDO DESACTIVADO");
      }
      InfoEpl datos = new InfoEpl();
      if (!SicasWatchDog.servicioDisponible("NEMCOUCK")) {
        datos.addError("SERVICIO_NO_RESPONDE");
        return datos;
      }

      datos.setInterfaceTV(isu);
      InterfaceServicioComunicaciones comunicaciones = new InterfaceServicioComunicaciones();
      infoCom = new InfoComunicaciones();
      infoCom.put("CAM_EPR_IDE", nifEmpresario);
      infoCom = comunicaciones.consultaUltimaCuentaCotizacionEmpresario(isu, infoCom);

      if (logger.isDebugEnabled())
        logger.debug("Los datos de vuelta de comunicaciones son: ");
      UtilesInfo.mostrar(infoCom);
      // Devolvemos directamente los errores de comunicaciones
      if (infoCom.getErrores().size() > 0) {
        List errores = infoCom.getErrores();
        if (logger.isDebugEnabled())
          logger.debug("LOS ERRORES SON = " + errores);
        if (errores.size() == 1 && errores.contains("IDENTIFICADOR_NUEVO_EPR"))
          datos.putAll(infoCom); // cambio de identificador en NCCCONSK
        datos.setErrores(infoCom.getErrores());
      } else {
        // Recuperamos la información obtenida de remoto
        datos.putAll(infoCom);
      }

      datos.put("PROCEDENCIA", "PROCEDENCIA_SEPE");
      return datos;
    } catch (DatosException de) {
      logger.warn("consultaUltimaCuentaCotizacionSepeE()", de);
      throw de;
      } catch (Exception e) {
      logger.error("consultaUltimaCuentaCotizacionSepeE()", e);
      throw new DatosException("ERROR GENERAL DATOS");
    }
  }

  /**
   * Sends a creation to service NCCALTAX. Before sending, it resets the caller's indicators to
   * IND_NIV_00 = 0 and IND_NIV_01 = 1. A down service gives datos plus SERVICIO_NO_RESPONDE.
   * Remote errors give an error-only result. Success gives the reply, passed through
   * empresariF2CodiRet3 for codi ret 3. A property other than activa gives datos plus TUXEDO
   * DESACTIVADO, which remotoSatisfactorio still accepts.
   */
  private InfoEpl altaRemoto(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException {

    InfoEpl resultado = new InfoEpl();
    resultado.setInterfaceTV(isu);
    InterfaceServicioComunicaciones comunicaciones;
    InfoComunicaciones infoCom;
    try {

      if (logger.isDebugEnabled())
        logger.debug("NOS DISPONEMOS A EJECUTAR EL ALTA EN REMOTO");
      conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");
      // Indicadores a cero
      String indicador = "0";
      datos.put("IND_NIV_00", indicador);
      datos.put("IND_NIV_01", String.valueOf(Integer.parseInt(indicador) + 1));

      if (conexionTuxedo.equalsIgnoreCase("activa")) {
        if (!SicasWatchDog.servicioDisponible("NCCALTAX")) {
          resultado.putAll(datos);
          resultado.addError("SERVICIO_NO_RESPONDE");
          return resultado;
        }
        comunicaciones = new InterfaceServicioComunicaciones();
        infoCom = new InfoComunicaciones();
        infoCom.putAll(datos);
        infoCom = comunicaciones.altaEmpleador(isu, infoCom);
        // Devolvemos directamente los errores de comunicaciones
        if (infoCom.getErrores().size() > 0) {
          if (logger.isDebugEnabled())
            logger.debug("SE HAN PRODUCIDO ERRORES COMUNICACIONES " + infoCom.getErrores());
          resultado.setErrores(infoCom.getErrores());
        } else {
          if (logger.isDebugEnabled())
            logger.debug("Recuperamos los datos provenientes de remoto");
          // Recuperamos la información obtenida de remoto
          resultado.putAll(infoCom);
          if(existeixCodiRet3(resultado)) resultado = empresariF2CodiRet3(isu, resultado);
        }

      } else {
        // Realizamos operación en local, sin intentar comunicaciones
        resultado.putAll(datos);
        resultado.addError("TUXEDO DESACTIVADO");
      }
      return resultado;
    } catch (DatosException de) {
      logger.warn("altaRemoto()", de);
      throw de;
    } catch (Exception e) {
      logger.error("altaRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
  }

  /**
   * Public remote-only modification with no local steps; modificaRemoto still changes the level
   * indicators in datos.
   */
  public InfoEpl modificaEmpleadorSepeE(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException {
    // modificaRemoto sube el indicador de nivel
    return modificaRemoto(isu, datos);
  }

  /**
   * Sends a modification to NCCMODSX only if the property is activa, the SISPE data change and the
   * employer is not deactivated. The last two are checked only for requests with procedencia
   * PROCEDENCIA_CCAA and no empresario change; all others count as changed and active. When
   * nothing is sent, datos is returned, with TUXEDO DESACTIVADO if the property is off and
   * INDICADORES_DIFERENTES if the employer is deactivated. With neither, such as when no SISPE
   * field changed, it comes back error-free and the local update proceeds.
   */
  private InfoEpl modificaRemoto(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException {

    if (logger.isDebugEnabled())
      logger.debug("NOS DISPONEMOS A EJECUTAR LA MODIFICACION EN REMOTO");

    InfoEpl resultado = new InfoEpl();
    resultado.setInterfaceTV(isu);
    InterfaceServicioComunicaciones comunicaciones;
    InfoComunicaciones infoCom;
    // 1 - Comprobar si existen cambios.
    // 2 - Comprobar si
    // existen otros indicadores de SISPE (C,D,ADH)diferentes a 1
    boolean hayCambiosSispe = true;
    boolean estaDesactivoEpl = false;
    boolean conexionActiva = false;
    try {
      conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");

      // Indicators rise by one: IND_NIV_01 4 becomes IND_NIV_00 4 and IND_NIV_01 5. IND_NIV_01
      // must be present and numeric; otherwise parseInt throws and the call ends as ERROR GENERAL
      // REMOTO.
      String indicador = (String) datos.get("IND_NIV_01");

      datos.put("IND_NIV_00", indicador);
      datos.put("IND_NIV_01", String.valueOf(Integer.parseInt(indicador) + 1));

      // inicializar la comprobación de cambios de SISPE
      if ( datos.getProcedencia().equals("PROCEDENCIA_CCAA") && ! this.existeCambioIdentificadorEmpresario(datos)) {
        // si procede de CCAA comprobamos cambios en indicador SISPE
        // si procede de SEPE o
        // si hay cambios en el identificador no comprobamos cambios en indicador SISPE
        Empleador empl = null;
        // Same lookup choice as modificaEmpleador: internal code unless it is absent or the
        // request is codi ret 3, then account and NIF.
        if (datos.get("CAM_EPL_COD") != null && !existeixCodiRet3(datos)) {
          empl = obtieneEmpleador((String) datos.get("CAM_EPL_COD"));
        } else {
          empl = obtieneEmpleador((String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPL_REG_COT"),
           (String) datos.get("CAM_EPR_IDE"));
        }
        hayCambiosSispe = empl.compruebaCambiosDatosSispe(isu, datos);
        estaDesactivoEpl = empl.compruebaDesactivacion();
      }
      conexionActiva = conexionTuxedo.equalsIgnoreCase("activa");
      if (conexionActiva && hayCambiosSispe && !estaDesactivoEpl) {
        if (!SicasWatchDog.servicioDisponible("NCCMODSX")) {
          resultado.putAll(datos);
          resultado.addError("SERVICIO_NO_RESPONDE");
          return resultado;
        }
        comunicaciones = new InterfaceServicioComunicaciones();
        infoCom = new InfoComunicaciones();
        infoCom.putAll(datos);
        infoCom = comunicaciones.modificaEmpleador(isu, infoCom);
        // Devolvemos directamente los errores de comunicaciones
        if (infoCom.getErrores().size() > 0) {
          if (logger.isDebugEnabled())
            logger.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES " + infoCom.getErrores());
          resultado.setErrores(infoCom.getErrores());
        } else {
          if (logger.isDebugEnabled())
            logger.debug("Recuperamos los datos provenientes de remoto");

          // Recuperamos la información obtenida de remoto
          resultado.putAll(infoCom);
        }
      } else {
        // Realizamos operación en local, sin intentar comunicaciones
        resultado.putAll(datos);
        if (!conexionActiva)
          resultado.addError("TUXEDO DESACTIVADO");

        if (estaDesactivoEpl)
          resultado.addError("INDICADORES_DIFERENTES");
      }
    } catch (DatosException de) {
      logger.warn("modificaRemoto()", de);
      throw de;
    } catch (Exception e) {
      logger.error("modificaRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
    return resultado;
  }

  /**
   * Sends an activation to NCCACTIX with the same one-step indicator raise in datos. On success
   * the reply is classified by tratarCambioIdentificadorSepeE against its own CAM_EPL_* and
   * CAM_EPR_IDE. A change is therefore flagged only when the reply's new keys differ from the
   * identifiers it returns.
   */
  private InfoEpl activaRemoto(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException {

    if (logger.isDebugEnabled())
      logger.debug("NOS DISPONEMOS A EJECUTAR LA ACTIVACION EN REMOTO");

    InfoEpl resultado = new InfoEpl();
    resultado.setInterfaceTV(isu);
    InterfaceServicioComunicaciones comunicaciones;
    InfoComunicaciones infoCom;
    try {

      conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");

      String indicador = (String) datos.get("IND_NIV_01");

      datos.put("IND_NIV_00", String.valueOf(Integer.parseInt(indicador)));
      datos.put("IND_NIV_01", String.valueOf(Integer.parseInt(indicador) + 1));

      if (conexionTuxedo.equalsIgnoreCase("activa")) {
        if (!SicasWatchDog.servicioDisponible("NCCACTIX")) {
          resultado.putAll(datos);
          resultado.addError("SERVICIO_NO_RESPONDE");
          return resultado;
        }

        comunicaciones = new InterfaceServicioComunicaciones();
        infoCom = new InfoComunicaciones();
        infoCom.putAll(datos);
        infoCom = comunicaciones.activaEmpleador(isu, infoCom);
        // Devolvemos directamente los errores de comunicaciones
        if (infoCom.getErrores().size() > 0) {
          if (logger.isDebugEnabled())
            logger.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES " + infoCom.getErrores());
          resultado.setErrores(infoCom.getErrores());
        } else {
          if (logger.isDebugEnabled())
            logger.debug("Recuperamos los datos provenientes de remoto");

          // Recuperamos la información obtenida de remoto
          resultado.putAll(infoCom);

          String regCot = (String) resultado.get("CAM_EPL_REG_COT");
          String provCot = (String) resultado.get("CAM_EPL_PRO_COT");
          String numCot = (String) resultado.get("CAM_EPL_NUM_SEC");
          String nifEmpresario = (String) resultado.get("CAM_EPR_IDE");
          resultado = tratarCambioIdentificadorSepeE(isu, resultado, regCot, provCot, numCot, nifEmpresario, new Fecha().fechaAString());
        }

      } else {
        // Realizamos operación en local, sin intentar comunicaciones
        resultado.putAll(datos);
        resultado.addError("TUXEDO DESACTIVADO");
      }
      return resultado;
    } catch (DatosException de) {
      logger.warn("activaRemoto()", de);
      throw de;
    } catch (Exception e) {
      logger.error("activaRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
  }

  /**
   * Unlike the other remote helpers, it copies IND_NIV_01 into IND_NIV_00 without raising it, and
   * on success returns the caller's datos rather than the reply. It checks the NCCACTIX name in
   * the watchdog, as activation does.
   */
  private InfoEpl desactivaRemoto(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException {

    if (logger.isDebugEnabled())
      logger.debug("NOS DISPONEMOS A EJECUTAR LA DESACTIVACION EN REMOTO");

    InfoEpl resultado = new InfoEpl();
    resultado.setInterfaceTV(isu);
    InterfaceServicioComunicaciones comunicaciones;
    InfoComunicaciones infoCom;
    try {

      conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");

      String indicador = (String) datos.get("IND_NIV_01");

      datos.put("IND_NIV_00", indicador);

      if (conexionTuxedo.equalsIgnoreCase("activa")) {
        if (!SicasWatchDog.servicioDisponible("NCCACTIX")) {
          resultado.putAll(datos);
          resultado.addError("SERVICIO_NO_RESPONDE");
          return resultado;
        }
        comunicaciones = new InterfaceServicioComunicaciones();
        infoCom = new InfoComunicaciones();
        infoCom.putAll(datos);
        infoCom = comunicaciones.desactivaEmpleador(isu, infoCom);
        // Devolvemos directamente los errores de comunicaciones
        if (infoCom.getErrores().size() > 0) {
          if (logger.isDebugEnabled())
            logger.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES " + infoCom.getErrores());
          resultado.setErrores(infoCom.getErrores());
        } else {
          if (logger.isDebugEnabled())
            logger.debug("Recuperamos los datos provenientes de remoto");

          resultado.putAll(datos);
        }

      } else {
        // Realizamos operación en local, sin intentar comunicaciones
        resultado.putAll(datos);
        resultado.addError("TUXEDO DESACTIVADO");
      }
      return resultado;
    } catch (DatosException de) {
      logger.warn("desactivaRemoto()", de);
      throw de;
    } catch (Exception e) {
      logger.error("desactivaRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
  }

  /**
   * Sends a physical delete to NCCBAJAX with the usual indicator raise. On success it returns
   * datos, passed through empresariF2CodiRet3 for codi ret 3, and it uses the same property and
   * watchdog fallbacks as the other helpers.
   */
  private InfoEpl borraRemoto(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException {

    if (logger.isDebugEnabled())
      logger.debug("NOS DISPONEMOS A EJECUTAR EL BORRADO EN REMOTO");

    InfoEpl resultado = new InfoEpl();
    resultado.setInterfaceTV(isu);
    InterfaceServicioComunicaciones comunicaciones;
    InfoComunicaciones infoCom;
    try {

      conexionTuxedo = System.getProperty("sicas.factoria.dao.tuxedo");

      String indicador = (String) datos.get("IND_NIV_01");

      datos.put("IND_NIV_00", indicador);
      datos.put("IND_NIV_01", String.valueOf(Integer.parseInt(indicador) + 1));

      // Si conexionTuxedo está activo ejecutamos el borrado en remoto
      if (conexionTuxedo.equalsIgnoreCase("activa")) {
        if (!SicasWatchDog.servicioDisponible("NCCBAJAX")) {
          resultado.putAll(datos);
          resultado.addError("SERVICIO_NO_RESPONDE");
          return resultado;
        }
        comunicaciones = new InterfaceServicioComunicaciones();
        infoCom = new InfoComunicaciones();
        infoCom.putAll(datos);
        infoCom = comunicaciones.borraEmpleador(isu, infoCom);
        // Devolvemos directamente los errores de comunicaciones
        if (infoCom.getErrores().size() > 0) {
          if (logger.isDebugEnabled())
            logger.debug("SE HAN PRODUCIDO ERRORES COMUNIACIONES " + infoCom.getErrores());
          resultado.setErrores(infoCom.getErrores());
        } else {
          if (logger.isDebugEnabled())
            logger.debug("Recuperamos los datos provenientes de remoto");

          resultado.putAll(datos);

          if(existeixCodiRet3(resultado)) resultado = empresariF2CodiRet3(isu, resultado);
        }

      } else {
        // Realizamos operación en local, sin intentar comunicaciones
        resultado.putAll(datos);
        resultado.addError("TUXEDO DESACTIVADO");
      }
      return resultado;
    } catch (DatosException de) {
      logger.warn("borraRemoto()", de);
      throw de;
    } catch (Exception e) {
      logger.error("borraRemoto()", e);
      throw new DatosException("ERROR GENERAL REMOTO");
    }
  }

  /**
   * First merges the empresario facade's SISPE data check, keeping its errors in the result. Only
   * with no errors does it list the accounts for NIF, community and regime under key LISTA. An
   * empty list adds EPR_NO_CUENTAS_COT, and more than 20 adds EPR_MAS_CUENTAS_COT while still
   * returning the list, so 21 accounts give the list plus that error. Exceptions become errors and
   * are never thrown.
   */
  public InfoComunicaciones obtenCuentasCotizacion(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
    InfoComunicaciones solucion = new InfoComunicaciones();
    EmpleadorConsultasMasivas consulta = new EmpleadorConsultasMasivas();
    List listaEmpleadores = null;
    try {
      String nif = (String) datos.get("CAM_EPR_IDE");
      String comunidad = (String) datos.get("COMUNIDAD_COTIZACION");
      String regimen = (String) datos.get("CAM_EPL_REG_COT");
      //verificamos que los datos sispe de la empresa sean los mismos
      EJBFachadaEmpresario fachadaEmpresario = FactoriaEmpresario.getFachadaEmpresario();
      solucion.putAll(fachadaEmpresario.obtenDatosSispe(isu, datos));
      if (solucion.getErrores() == null || solucion.getErrores().isEmpty()) {
        listaEmpleadores = consulta.getCuentasCotizacion(isu, nif, comunidad, regimen);
        solucion.put("LISTA", listaEmpleadores);
        if (listaEmpleadores.size() == 0)
          solucion.addError("EPR_NO_CUENTAS_COT");
        else if (listaEmpleadores.size() > 20)
          solucion.addError("EPR_MAS_CUENTAS_COT");
      }
    } catch (FinderException fe) {
      logger.warn("obtenCuentasCotizacion()", fe);
      solucion.addError("NO_EXISTE_EPR");
    } catch (DatosException de) {
      logger.warn("obtenCuentasCotizacion()", de);
      solucion.addError(de.getMensaje());
    } catch (Exception e) {
      logger.error("obtenCuentasCotizacion()", e);
      solucion.addError("ERROR GENERAL DATOS");
    }
    return solucion;
  }

  /**
   * Returns just the account triple, NIF, internal code and IND_NIV_01 from the stored common
   * data. Errors go into the result, with a missing employer as NO_EXISTE_EPL.
   */
  public InfoComunicaciones obtenIndicadoresNivelSispe(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
    InfoComunicaciones solucion = new InfoComunicaciones();
    try {
      Empleador empl = obtieneEmpleador((String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPL_REG_COT"),
           (String) datos.get("CAM_EPR_IDE"));
      InfoEpl datosDevueltos = empl.getDatosComunes(isu);
      solucion.put("CAM_EPL_NUM_SEC", datosDevueltos.get("CAM_EPL_NUM_SEC"));
      solucion.put("CAM_EPL_PRO_COT", datosDevueltos.get("CAM_EPL_PRO_COT"));
      solucion.put("CAM_EPL_REG_COT", datosDevueltos.get("CAM_EPL_REG_COT"));
      solucion.put("CAM_EPR_IDE", datosDevueltos.get("CAM_EPR_IDE"));
      solucion.put("CAM_EPL_COD", datosDevueltos.get("CAM_EPL_COD"));
      solucion.put("IND_NIV_01", datosDevueltos.get("IND_NIV_01"));
      if (logger.isDebugEnabled())
        logger.debug("EL EPL QUE SE RETORNA A COMUNICACIONES:\n ");
      UtilesInfo.mostrar(solucion);
    } catch (FinderException fe) {
      logger.warn("obtenIndicadoresNivelSispe()", fe);
      solucion.addError("NO_EXISTE_EPL");
    } catch (DatosException de) {
      logger.warn("obtenIndicadoresNivelSispe()", de);
      solucion.addError(de.getMensaje());
    } catch (Exception e) {
      logger.error("obtenIndicadoresNivelSispe()", e);
      solucion.addError("ERROR GENERAL DATOS");
    }
    return solucion;
  }

  /**
   * Returns the whole common-data view of the employer found by account and NIF, with the same
   * error handling as obtenIndicadoresNivelSispe.
   */
  public InfoComunicaciones obtenDatosSispe(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
    InfoComunicaciones solucion = new InfoComunicaciones();
    try {
      Empleador empl = obtieneEmpleador((String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPL_REG_COT"),
           (String) datos.get("CAM_EPR_IDE"));
      InfoEpl datosDevueltos = empl.getDatosComunes(isu);
      solucion.putAll(datosDevueltos);
      if (logger.isDebugEnabled())
        logger.debug("EL EPL QUE SE RETORNA A COMUNICACIONES:\n ");
      UtilesInfo.mostrar(solucion);
    } catch (FinderException fe) {
      logger.warn("obtenDatosSispe()", fe);
      solucion.addError("NO_EXISTE_EPL");
    } catch (DatosException de) {
      logger.warn("obtenDatosSispe()", de);
      solucion.addError(de.getMensaje());
    } catch (Exception e) {
      logger.error("obtenDatosSispe()", e);
      solucion.addError("ERROR GENERAL DATOS");
    }
    return solucion;
  }

  /**
   * Both public inbound entry points pass comprobarIndicadores = false to the shared
   * implementation.
   */
  public InfoComunicaciones nivelaEmpleadorInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos){
    return modificaEmpleadorInBound(isu, datos, false);
  }
  
  public InfoComunicaciones modificaEmpleadorInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos){
    return this.modificaEmpleadorInBound(isu, datos, false);
  }
  
  /**
   * Applies an inbound modification to an employer that exists locally. existeEplCod, called here
   * with the NIF as fourth argument, gates the lookup, and null or -1 give NO_EXISTE_EPL. The
   * update map is the internal code overlaid with the inbound data, plus CAM_REA_CLA when
   * CAM_EPL_NUM_TRA is sent. The reply holds the updated common data or errors, never an
   * exception.
   */
  private InfoComunicaciones modificaEmpleadorInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos, boolean comprobarIndicadores) {
    InfoComunicaciones solucion = new InfoComunicaciones();
    Empleador empl = null;
    try {
      EmpleadorConsultas consulta = new EmpleadorConsultas();
      // Argument order here is regime, sequence, province, NIF.
      String clave = consulta.existeEplCod((String) datos.get("CAM_EPL_REG_COT"), (String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPR_IDE"));
      if (clave != null && !clave.equalsIgnoreCase("-1")) {
        empl = obtieneEmpleador((String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPL_REG_COT"), (String) datos.get("CAM_EPR_IDE"));
        InfoEpl oInfoEmplOld = empl.getEmpleadorCompleto(isu);
        
        //se comprueba si la caracteristica Centro Especial de Empleo (CET) llega vacía o a "N"
        //en ese caso se guarda a null la fecha de calificación de CET
        //la modificación se lleva a cabo en el empleador local
        String CETNew = (String) datos.get("CAM_EPL_CEN_ESP_EMP");
        // Example: CAM_EPL_CEN_ESP_EMP absent, or n in any case, with a stored qualification date
        // clears that date in the loaded entity. S or any other value leaves it.
        if ((CETNew == null || (CETNew != null && "N".equalsIgnoreCase(CETNew))) && (oInfoEmplOld.get("CAM_EPL_FEC_CAL_CEN_ESP_EMP") != null)) {
          oInfoEmplOld.put("CAM_EPL_FEC_CAL_CEN_ESP_EMP", null);
          empl.ccaa_epl_fec_cal_cee = null;
        }
        
        InfoEpl datosEpl = new InfoEpl();
        datosEpl.put("CAM_EPL_COD", clave);
        datosEpl.putAll(datos);
        
        //Si llega el num de trabajadores, actualizamos la clasificación en REAP
        String numTrabajadores = (String) datos.get("CAM_EPL_NUM_TRA");
        // The classification is stored only when a worker count arrives; without one, CAM_REA_CLA
        // is not sent.
        String classificacio = EmpleadorHelper.getClasificacioEmpresa(numTrabajadores);
        if(numTrabajadores!=null){
          logger.debug("Actualizamos datos en REAP. Num.trabajadores : "+numTrabajadores+". Clasificacion de la empresa: '"+classificacio+"'");
          datosEpl.put("CAM_REA_CLA", classificacio);
        }
        
        if (datosEpl.getErrores() != null && datosEpl.getErrores().size() != 0) {
          solucion.setErrores(datosEpl.getErrores());
        } else {
          empl.modificaEplInBound(isu, datosEpl, comprobarIndicadores);
          InfoEpl resultado = empl.getDatosComunes(isu);
          solucion.putAll(resultado);
        }
        if (logger.isDebugEnabled())
          logger.debug("EL EPL QUE SE RETORNA A COMUNICACIONES:\n ");
        UtilesInfo.mostrar(solucion);
      } else {
        solucion.addError("NO_EXISTE_EPL");
      }

    } catch (DatosException de) {
      logger.warn("modificaEmpleadorInBound()", de);
      solucion.addError(de.getMensaje());
    } catch (Exception e) {
      logger.error("modificaEmpleadorInBound()", e);
      solucion.addError("ERROR GENERAL DATOS");
    }
    return solucion;
  }

  /**
   * Moves a local employer to the identifiers in an inbound change, after confirming it exists
   * through existeEplCod. The update map records the old empresario code and NIF. When
   * CAM_EPR_IDE_NUE differs from the current NIF, it uses that NIF's empresario code, otherwise
   * the current one. The account and NIF are then replaced by the *_NUEVO and CAM_EPR_IDE_NUE
   * values before cambioIdentificadorLocal runs. A missing CAM_EPR_IDE_NUE ends in the generic
   * catch as ERROR GENERAL DATOS.
   */
  public InfoComunicaciones cambioIdentificadorInBound(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
    InfoComunicaciones solucion = new InfoComunicaciones();
    Empleador empl = null;
    try {
      EmpleadorConsultas consulta = new EmpleadorConsultas();
      EmpresarioConsultas consultaEmpr = null;
      String claveEmpr = "";

      String clave = consulta.existeEplCod((String) datos.get("CAM_EPL_REG_COT"), (String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPR_IDE"));
      if (clave != null && !clave.equalsIgnoreCase("-1")) {
        empl = obtieneEmpleador((String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPL_REG_COT"), (String) datos.get("CAM_EPR_IDE"));
        InfoEpl datosEpl = new InfoEpl();
        datosEpl.put("CAM_EPL_COD", clave);
        datosEpl.putAll(datos);
        datosEpl.put("CODIGO_EPR_OLD", empl.ema_cod);
        datosEpl.put("IDENTIFICADOR_EPR_OLD", datosEpl.get("CAM_EPR_IDE"));
        datosEpl.put("CAM_EPR_COD", empl.ema_cod);

        // CAM_EPR_COD
        if (!datosEpl.get("CAM_EPR_IDE_NUE").equals(datosEpl.get("CAM_EPR_IDE"))) {
          consultaEmpr = new EmpresarioConsultas();
          claveEmpr = consultaEmpr.existeEmaCod((String) datosEpl.get("CAM_EPR_IDE_NUE"));
          datosEpl.put("CAM_EPR_COD", claveEmpr);
          if (logger.isDebugEnabled())
            logger.debug("+++++ Cambio de empresario. El nuevo EMA_COD del Empresario es " + claveEmpr);
        }
        // Whatever *_NUEVO values arrive, null included, replace the account, so the inbound
        // message must carry all three.
        datosEpl.put("CAM_EPL_NUM_SEC", datosEpl.get("NUMERO_SECUENCIAL_NUEVO"));
        datosEpl.put("CAM_EPL_PRO_COT", datosEpl.get("PROVINCIA_COTIZACION_NUEVO"));
        datosEpl.put("CAM_EPL_REG_COT", datosEpl.get("REGIMEN_COTIZACION_NUEVO"));
        datosEpl.put("CAM_EPR_IDE", datosEpl.get("CAM_EPR_IDE_NUE"));
        if (datosEpl.getErrores() != null && datosEpl.getErrores().size() != 0) {
          solucion.setErrores(datosEpl.getErrores());
        } else {
          empl.cambioIdentificadorLocal(isu, datosEpl);
          InfoEpl resultado = empl.getDatosComunes(isu);
          solucion.putAll(resultado);
        }
        if (logger.isDebugEnabled())
          logger.debug("EL EPL QUE SE RETORNA A COMUNICACIONES:\n ");
        UtilesInfo.mostrar(solucion);
      } else {
        solucion.addError("NO_EXISTE_EPL");
      }
    } catch (DatosException de) {
      logger.warn("cambioIdentificadorInBound()", de);
      solucion.addError(de.getMensaje());
    } catch (Exception e) {
      logger.error("cambioIdentificadorInBound()", e);
      solucion.addError("ERROR GENERAL DATOS");
    }
    return solucion;
  }

  /**
   * Only reads. It confirms the employer exists and returns the inbound data with CAM_EPL_COD and
   * CODIGO_EPR_NUEVO, the empresario code found for CAM_EPR_IDE_NUE. A missing employer gives
   * NO_EXISTE_EPL, and errors come back inside the map.
   */
  public InfoEpl cambioIdentificadorInBound_0(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
    InfoEpl iEplDevuelto = new InfoEpl();
    try {
      EmpleadorConsultas consulta = new EmpleadorConsultas();
      EmpresarioConsultas consultaEmpr = null;
      String claveEmpr = "";
      logger.debug("PCA: cambioIdentificadorInBound_0"); 
      logger.debug("__________________________");
      logger.debug("__________________________");
      logger.debug("NUMERO_SECUENCIAL = "+datos.get("CAM_EPL_NUM_SEC"));
      logger.debug("PROVINCIA_COTIZACION = "+datos.get("CAM_EPL_PRO_COT"));
      logger.debug("REGIMEN_COTIZACION = "+datos.get("CAM_EPL_REG_COT"));
      logger.debug("__________________________");
      logger.debug("__________________________");
      
      String clave = consulta.existeEplCod((String) datos.get("CAM_EPL_REG_COT"), (String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPR_IDE"));
      if (clave != null && !clave.equalsIgnoreCase("-1")) {
        InfoEpl datosEpl = new InfoEpl();
        datosEpl.put("CAM_EPL_COD", clave);
        datosEpl.putAll(datos);
        consultaEmpr = new EmpresarioConsultas();
        claveEmpr = consultaEmpr.existeEmaCod((String) datosEpl.get("CAM_EPR_IDE_NUE"));
        datosEpl.put("CODIGO_EPR_NUEVO", claveEmpr);

        iEplDevuelto.putAll(datosEpl);
      }else 
        iEplDevuelto.addError("NO_EXISTE_EPL");
    }catch (DatosException de) {
          logger.warn("cambioIdentificadorInBound_0()", de);
      iEplDevuelto.addError(de.getMensaje());
    }catch (Exception e) {
          logger.error("cambioIdentificadorInBound_0()", e);
      iEplDevuelto.addError("ERROR GENERAL DATOS");
    }
    return iEplDevuelto;
  }

  /**
   * Requires a CAM_EPL_COD other than -1 in iEpl and loads the employer by the inbound old
   * identifiers. When all three *_NUEVO keys are present, it records the old and new account in
   * the CAM_EPL_COT_*_OLD/NEW keys and switches CAM_EPL_* to the new values; without them only the
   * NIF changes. The empresario code is taken from iEpl's CAM_EPR_COD. Errors are returned in the
   * result even though DatosException is declared.
   */
  public InfoComunicaciones cambioIdentificadorInBound_1(InterfaceSesionUsuario isu, InfoComunicaciones datos, InfoEpl iEpl) throws DatosException {
    InfoComunicaciones solucion = new InfoComunicaciones();
    try {
      Empleador empl = null;
      String claveEpl = (String) iEpl.get("CAM_EPL_COD");
      if (claveEpl != null && !claveEpl.equalsIgnoreCase("-1")) {
        empl = obtieneEmpleador((String) datos.get("CAM_EPL_NUM_SEC"), (String) datos.get("CAM_EPL_PRO_COT"), (String) datos.get("CAM_EPL_REG_COT"), (String) datos.get("CAM_EPR_IDE"));
        InfoEpl datosEpl = new InfoEpl();
        datosEpl.putAll(datos);
        
        datosEpl.put("CODIGO_EPR_OLD", empl.ema_cod);
        datosEpl.put("IDENTIFICADOR_EPR_OLD", datosEpl.get("CAM_EPR_IDE"));
        if (datosEpl.get("NUMERO_SECUENCIAL_NUEVO") != null && datosEpl.get("PROVINCIA_COTIZACION_NUEVO") != null && datosEpl.get("REGIMEN_COTIZACION_NUEVO") != null) {
          datosEpl.put("CAM_EPL_COT_REG_OLD", datosEpl.get("CAM_EPL_REG_COT"));
          datosEpl.put("CAM_EPL_COT_PRV_OLD", datosEpl.get("CAM_EPL_PRO_COT"));
          datosEpl.put("CAM_EPL_COT_NUM_OLD", datosEpl.get("CAM_EPL_NUM_SEC"));
          datosEpl.put("CAM_EPL_COT_REG_NEW", datosEpl.get("REGIMEN_COTIZACION_NUEVO"));
          datosEpl.put("CAM_EPL_COT_PRV_NEW", datosEpl.get("PROVINCIA_COTIZACION_NUEVO"));
          datosEpl.put("CAM_EPL_COT_NUM_NEW", datosEpl.get("NUMERO_SECUENCIAL_NUEVO"));
           
          datosEpl.put("CAM_EPL_NUM_SEC",datosEpl.get("NUMERO_SECUENCIAL_NUEVO"));
          datosEpl.put("CAM_EPL_PRO_COT",datosEpl.get("PROVINCIA_COTIZACION_NUEVO"));
          datosEpl.put("CAM_EPL_REG_COT",datosEpl.get("REGIMEN_COTIZACION_NUEVO"));
        }
          datosEpl.put("IDENTIFICADOR_EPR_OLD", datosEpl.get("CAM_EPR_IDE"));
        datosEpl.put("CAM_EPR_IDE", datosEpl.get("CAM_EPR_IDE_NUE"));
        datosEpl.put("CAM_EPR_COD", iEpl.get("CAM_EPR_COD"));
        logger.debug("PCA: cambioIdentificadorInBound_1"); 
        if (datosEpl.getErrores() != null && datosEpl.getErrores().size() != 0) {
          solucion.setErrores(datosEpl.getErrores());
        } else {
          logger.debug("PCA: cap error");
          logger.debug("__________________________");
          logger.debug("__________________________");
          logger.debug("NUMERO_SECUENCIAL = "+datosEpl.get("CAM_EPL_NUM_SEC"));
          logger.debug("PROVINCIA_COTIZACION = "+datosEpl.get("CAM_EPL_PRO_COT"));
          logger.debug("REGIMEN_COTIZACION = "+datosEpl.get("CAM_EPL_REG_COT"));
          logger.debug("__________________________");
          logger.debug("__________________________");
          empl.cambioIdentificadorLocal(isu, datosEpl);
          InfoEpl resultado = empl.getDatosComunes(isu);
          solucion.putAll(resultado);
        }
        if (logger.isDebugEnabled())
          logger.debug("EL EPL QUE SE RETORNA A COMUNICACIONES:\n ");
        UtilesInfo.mostrar(solucion);
      } else {
        solucion.addError("NO_EXISTE_EPL");
      }
    } catch (DatosException de) {
      logger.warn("cambioIdentificadorInBound_1()", de);
      solucion.addError(de.getMensaje());
    } catch (Exception e) {
      logger.error("cambioIdentificadorInBound_1()", e);
      solucion.addError("ERROR GENERAL DATOS");
    }
    return solucion;
  }

  /**
   * Records a change of account in history. Only when altaHistorialCambiosCC returns a positive id
   * does it record each offer in EPL_CC_OFERTAS_MODIFICADAS against the old and new employer
   * codes. It returns that same list, with each HashMap entry now tagged CAM_COM_COD_ENT = OFE, or
   * a new empty list when no id came back. The connection comes from getConnectionTX before the
   * try and is closed in finally.
   */
  public List<Map<String,Object>> historizarCCyOfertas(InterfaceSesionUsuario isu, InfoEpl datos) throws RemoteException, DatosException{
    Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    con = util.getConnectionTX();
    try {
    EmpleadorAltas empAlt = new EmpleadorAltas(isu);
    EmpleadorConsultas emp  = new EmpleadorConsultas();

    int idHist = empAlt.altaHistorialCambiosCC(con, datos);
     
    String oldEpl = (String) datos.get("CAM_EPL_COD_OLD");
    String newEpl = (String) datos.get("CAM_EPL_COD_NEW");
    
    if (idHist > 0) {
      
      ArrayList ofers = (ArrayList) datos.get("EPL_CC_OFERTAS_MODIFICADAS");
      int i = 0;
      HashMap ofe;
      while (i < ofers.size()) {
       ofe = (HashMap) ofers.get(i);
       ofe.put("CAM_COM_COD_ENT", "OFE");
       empAlt.altaHistorialOfertasCambioCC(con, ofe, oldEpl, newEpl);
       i++;
      }
     return ofers;
   
    }else return new ArrayList<Map<String,Object>>();
    } finally {
      util.closeConnection(con);
    }
  }
  
  //method to consult if an nif exist in sicas
  public InfoEpl consultaListaNif(InterfaceSesionUsuario isu,InfoEpl infoEpl)throws RemoteException, DatosException{
    // Fills infoResult through consultaListaNifsEpr on a getConnectionJTA connection, closed in
    // finally. Exceptions propagate to the caller.
    Connection con = null; 
    InfoEpl infoResult = new InfoEpl();
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    con = util.getConnectionJTA();
    EmpleadorConsultas consulta = new EmpleadorConsultas();
    try {
      consulta.consultaListaNifsEpr(con, infoEpl, infoResult);
    } finally {
      util.closeConnection(con);
    }
    return infoResult;
  }
  
  /**
   * Same pattern as consultaListaNif, filling infoResult through consultaGestionCC.
   */
  public InfoEpl consultaGestionCC(InterfaceSesionUsuario isu,InfoEpl infoEpl)throws RemoteException,DatosException{
    Connection con = null;
    InfoEpl infoResult = new InfoEpl();
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    con = util.getConnectionJTA();
    EmpleadorConsultas consulta = new EmpleadorConsultas();
    try {
      consulta.consultaGestionCC(con, infoEpl, infoResult);
    } finally {
      util.closeConnection(con);
    }
    return infoResult;
  }
  /**
   * BUSCA EL EMPLEADOR POR LA FECHA DE IDENTIFICACION DEL MISMO
   */
  public InfoEpl consultaEmpleadorEnFecha(InterfaceSesionUsuario isu, InfoEpl infoEpl) throws DatosException, RemoteException {
      // With an internal code it delegates to consultaEmpleador. Otherwise a provisional account
      // returns EPR_NO_CUENTAS_COT at once, and the NIF/account history picks the employer code
      // for CAM_EPL_FEC_ID_VIG; with no history the request is looked up as is. Exceptions are
      // logged and swallowed. Past the early return, an empty result or any error is reported as
      // EREPL0013 alone, replacing errors such as NO_EXISTE_EPL.
      InfoEpl resultado = new InfoEpl();
      String identificadorEpl = (String)infoEpl.get("CAM_EPL_COD");
      String nifEmpresario = (String)infoEpl.get("CAM_EPR_IDE");
      String regCotizacion = (String)infoEpl.get("CAM_EPL_REG_COT");
      String numCotizacion = (String)infoEpl.get("CAM_EPL_NUM_SEC");
      String prvCotizacion = (String)infoEpl.get("CAM_EPL_PRO_COT");
      String fechaIDVigente =(String)infoEpl.get("CAM_EPL_FEC_ID_VIG");
      try{
        if(null != identificadorEpl && identificadorEpl.length() > 0){
          resultado = this.consultaEmpleador(isu, infoEpl);
        }else{
          if(new ConsultasEpl().esCuentaCotizacionProvisional(regCotizacion, prvCotizacion, numCotizacion)){
            logger.error("Se busca con CCC provisional.");
            resultado.addError("EPR_NO_CUENTAS_COT");
            return resultado;
          }
          
          List<Map<String,Object>> historico = consultaHistoricoEplEpr(isu, nifEmpresario, regCotizacion, numCotizacion, prvCotizacion);
          InfoEpl epl = new InfoEpl();
          if(historico.size() > 0){
            boolean valido = false;
            boolean encontradoMomento = false;
            Fecha f = new Fecha(fechaIDVigente);
            Fecha ftemp = null;
            // Walks the history in list order, with each entry's date set to midnight. Entries for
            // which comparaFechas gives a negative value are skipped. The first other entry
            // decides. Its employer code is used when its new NIF is the requested one, or when
            // comparaFechas gives 0 and its old NIF is the requested one. Otherwise the search
            // stops with no match, leaving resultado empty.
            for (int i = 0; i < historico.size(); i ++ ){
              ftemp = (Fecha)historico.get(i).get("CAM_EPR_FEC_CAMBIO");
              ftemp.ponerHoraMinutoSegundoMiliseg(0, 0, 0, 0);
              if(f.comparaFechas(ftemp) < 0 ){
                continue;
              }else if((historico.get(i).get("CAM_EPR_NIF_NEW")).equals(nifEmpresario) || ((f.comparaFechas(ftemp) == 0) && (historico.get(i).get("CAM_EPR_NIF_OLD")).equals(nifEmpresario))){
                encontradoMomento = true;
                valido = true;
                epl.put("CAM_EPL_COD", historico.get(i).get("CAM_EPL_COD"));
                break;
              }else{
                encontradoMomento = true;
                break;
              }
            }
            // When every entry was skipped, only the last entry in the list is checked, on its old
            // NIF.
            if(!encontradoMomento){
              if(historico.get(historico.size() -1).get("CAM_EPR_NIF_OLD").equals(nifEmpresario)){
                valido = true;
                epl.put("CAM_EPL_COD", historico.get(historico.size() -1).get("CAM_EPL_COD"));
              }
            }
            if(valido){
              resultado = this.consultaEmpleador(isu, epl);
            }
          }else{
            resultado = this.consultaEmpleador(isu, infoEpl);
          }
        }
      }catch(Exception e){
        logger.error("Problemas al traernos la consulta de empleador.");
      }
      if(resultado.size() == 0 || resultado.getErrores().size() > 0){
        resultado.getErrores().clear();
        resultado.addError("EREPL0013");
      }
    return resultado;
  }
  /**
   * Busca un EMPLEADOR por el identificador del empresario 
   */
  private List<Map<String,Object>> consultaHistoricoEplEpr(InterfaceSesionUsuario isu, String nifEmpresario, String regCotizacion,
      String numCotizacion, String prvCotizacion) throws DatosException{
    // Reads the NIF/account history on its own getConnectionJTA connection, closed in finally.
    // consultaEmpleadorEnFecha expects each entry to hold CAM_EPR_FEC_CAMBIO as a Fecha, plus
    // CAM_EPR_NIF_OLD, CAM_EPR_NIF_NEW and CAM_EPL_COD.
    Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    con = util.getConnectionJTA();
    EmpleadorConsultas consulta = new EmpleadorConsultas();
    List salida = null;
    try {
      salida = consulta.consultHistoricoEmpleadorByEmpresario(con, nifEmpresario, regCotizacion, numCotizacion, prvCotizacion);
    } finally {
      util.closeConnection(con);
    }
    return salida;
  }

  public List<Map<String,Object>> consultaHistoricoEplEprByFecha(InterfaceSesionUsuario isu, Fecha fecIni, Fecha fecFin, String limit) throws DatosException, FechaException, RemoteException{
    // Returns the empresario/employer history between fecIni and fecFin from EmpleadorConsultas,
    // with limit passed straight to the query, on a getConnectionJTA connection closed in finally.
    Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    con = util.getConnectionJTA();
    EmpleadorConsultas consulta = new EmpleadorConsultas();
    List salida = null;
    try {
      salida = consulta.consultHistoricoEprEplByFecha(con, fecIni, fecFin, limit);
    } finally {
      util.closeConnection(con);
    }
    return salida;
  }
  
  /**
   * Devuelve el historico de los cambios de cuentas (anterior/nueva) dentro de un rango de fechas
   * @param isu
   * @param fecIni Fecha inicial
   * @param fecFin Fecha final
   * @param limit Numero maximo de registros
   * @return El historico de los cambios de cuentas
   * @throws DatosException
   * @throws FechaException
   * @throws RemoteException
   */
  public List<Map<String,Object>> consultHistoricoCCCEmpleadorByFecha(InterfaceSesionUsuario isu, Fecha fecIni, Fecha fecFin, String limit) throws DatosException, FechaException, RemoteException{
      // Same connection pattern as consultaHistoricoEplEprByFecha, over the account-change
      // history.
      Connection con = null;
    UtilidadesDatos util = UtilidadesDatos.getInstancia();
    con = util.getConnectionJTA();
    EmpleadorConsultas consulta = new EmpleadorConsultas();
    List salida = null;
    try {
      salida = consulta.consultHistoricoCCCEmpleadorByFecha(con, fecIni, fecFin, limit);
    } finally {
      util.closeConnection(con);
    }
    return salida;
  }
}

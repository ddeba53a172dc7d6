/*
 * Holds one employer record in package fields keyed by the internal code epl_cod, and reads and
 * writes that record through the local helper classes. Constructors find the row either by
 * internal key or by contribution regime, number and province (optionally narrowed by the owner
 * NIF), and readData then fills every field through rellenaEJB. Most write operations follow one
 * order: take a connection, stamp the loaded key into the input map, delegate the write to
 * EmpleadorAltas, EmpleadorModificaciones or EmpleadorBorrados, record a history action code, and
 * reload the row so the fields match what is stored. Overloads without a Connection parameter open
 * one through UtilidadesDatos and close it in finally, while overloads that take one leave its
 * lifetime to the caller. The getDatos* methods export the fields as InfoEpl maps under CAM_*
 * keys, and getEmpleadorCompleto merges them with the owner's data.
 */
package net.zenremex.empleador;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.empleador.local.EmpleadorAltas;
import net.zenremex.empleador.local.EmpleadorBorrados;
import net.zenremex.empleador.local.EmpleadorConsultas;
import net.zenremex.empleador.local.EmpleadorModificaciones;
import net.zenremex.empleador.util.UtilidadesDatos;
import net.zenremex.empresario.EJBFachadaEmpresario;
import net.zenremex.empresario.FactoriaEmpresario;
import net.obj.InfoEpl;
import net.obj.InfoEpr;

import org.apache.log4j.Logger;

public class Empleador {


    /**
     * Class-wide log4j logger; debug calls are wrapped in isDebugEnabled so whole data maps are
     * only concatenated into strings when debug output is on.
     */
    static Logger logger = Logger.getLogger(Empleador.class.getName());


    /**
     * Internal key; null means nothing has been loaded, which getExiste and getActivo rely on.
     * readData and the construyeEmpleador methods overwrite it from the key they resolve.
     */
    public String epl_cod; //PK
    /**
     * Level indicator loaded from IND_NIV_01; stored as text but parsed as an integer by
     * cambioIdentificadorLocal and the level checks, so on those paths it must hold a decimal
     * number.
     */
    String ind_niv_01;
    String via_cod;
    String epl_nom_via;
    String epl_num_via;
    String mun_cod;
    String cps_cod;
    String epl_act_eco;
    String epl_cen_esp;
    /**
     * Owner code and NIF; ema_nif drives the owner lookup in getEmpleadorCompleto.
     */
    String ema_cod;
    String ema_nif;
    String ema_raz_soc;
    String epl_ind_pro;

    /**
     * Audit date of the last change; getEmpleadorCompleto formats it into CAM_EPL_FEC_ULT_MOD
     * without a null check, so a null here turns that call into ERROR GENERAL DATOS.
     */
    Fecha aud_fec;
    String aud_usr_id;
    String aud_cma_ori;

    /**
     * Contribution account parts used as lookup keys by the locating constructors; readData later
     * replaces them with the stored values.
     */
    public String epl_reg_cot;
    public String epl_pro_cot;
    public String epl_num_cot;

    String bis_dup_cod;
    String epl_esc;
    String epl_pis;
    String epl_let_num_pue;
    String epl_num_tra;
    /**
     * Start and deactivation dates. getActivo, compruebaDesactivacion and getClaves call methods
     * on epl_fec_des directly, so those paths expect a Fecha object even when no deactivation date
     * is set.
     */
    Fecha epl_fec_inc;
    Fecha epl_fec_des;


    /**
     * Region-specific fields, filled from the same query map as the common ones and exported by
     * getDatosPropios.
     */
    String ccaa_epl_nom_com;
    String ccaa_epl_loc;
    String ccaa_epl_tlf1;
    String ccca_epl_tlf2;
    String ccaa_epl_fax;
    String ccaa_epl_email;
    String ccaa_epl_cnae;
    String ccaa_epl_cal_ofe_ind;
    Fecha ccaa_epl_fec_cal_cee;
    String ccaa_epl_idi_com;
    String ccaa_epl_prov_ind;
    String ccaa_epl_caf;
    String ccaa_epl_ent_cod;


    /**
     * Origin tag written under PROCEDENCIA into every map built by getDatosComunes,
     * getDatosPropios and getClaves.
     */
    public String  procedencia = "PROCEDENCIA_CCAA";



    /**
     * Empty instance; fields stay null until rellenaEJB, create or a lookup fills them.
     */
    public Empleador() {
    }


    /**
     * Loads by internal key on a connection it opens itself; a DatosException from opening or
     * reading is logged and rethrown as FinderException carrying its message.
     */
    public Empleador(EmpleadorPK key) throws FinderException {
        Connection con = null;
        try{

            con = getConnectionTX();

            readData(con, key);
        }catch(DatosException de) {
            logger.error("Empleador(EmpleadorPK key)",de);
            throw new FinderException(de.getMensaje());
        } finally {
            // A failure while closing is only logged here, whereas the other self-opening
            // constructors turn it into a FinderException.
            try{
                con.close();
            }catch(Exception e){
                logger.fatal("Empleador(EmpleadorPK key)",e);
            }
        }
    }


    /**
     * Finds the row by regime, number, province and owner NIF on its own connection. If closing
     * fails, correcto is cleared and a FinderException "SQL_EXCEPTION" is thrown after the finally
     * block, so a lookup that succeeded still reports failure when the connection cannot be
     * released.
     */
    public Empleador(String regimen,
                     String numero,
                     String provincia,
                     String nifEmpresario)
            throws FinderException {

        Connection con = null;
        boolean correcto = true;
        try {
            con = getConnectionTX();

            construyeEmpleador(con,
                    regimen,
                    numero,
                    provincia,
                    nifEmpresario);
        } catch (DatosException de) {
            logger.warn("Empleador(String,String,String,String)",de);
            throw new FinderException(de.getMensaje());
        } finally{
            try{
                if (con != null) {
                    con.close();
                }
            } catch(Exception e) {
                logger.fatal("Empleador(String,String,String,String)",e);
                correcto = false;
            }
        }
        if(!correcto){
            throw new FinderException("SQL_EXCEPTION");
        }

    }

    /**
     * Same lookup on a caller-supplied connection, which is neither opened nor closed here.
     */
    public Empleador(Connection con,
                     String regimen,
                     String numero,
                     String provincia,
                     String nifEmpresario)
            throws FinderException {

        construyeEmpleador(con,
                regimen,
                numero,
                provincia,
                nifEmpresario);
    }


    /**
     * Lookup without the owner NIF, so ema_nif is not preset and comes only from the row read;
     * connection handling matches the four-argument constructor, including SQL_EXCEPTION on a
     * failed close.
     */
    public Empleador(String regimen,
                     String numero,
                     String provincia)
            throws FinderException {

        Connection con = null;
        boolean correcto = true;
        try {
            con = getConnectionTX();

            construyeEmpleador(con,regimen,numero,provincia);
        } catch (DatosException de) {
            logger.warn("Empleador(String,String,String)",de);
            throw new FinderException(de.getMensaje());
        } finally {
            try{
                if (con != null) {
                    con.close();
                }
            } catch(Exception e) {
                logger.fatal("Empleador(String,String,String)",e);
                correcto = false;
            }
        }

        if(!correcto){
            throw new FinderException("SQL_EXCEPTION");
        }
    }

    /**
     * Three-key lookup on the caller's connection, which stays open.
     */
    public Empleador(Connection con,
                     String regimen,
                     String numero,
                     String provincia)
            throws FinderException {

        construyeEmpleador(con,regimen,numero,provincia);
    }


    /**
     * Inserts a new employer on its own connection; DatosException becomes CreateException with
     * the same message, and a failed close becomes CreateException "SQL_EXCEPTION".
     */
    public void create(InterfaceSesionUsuario isu, InfoEpl datos)
            throws CreateException {

        Connection con = null;
        boolean correcto = true;
        try {
            con = getConnectionTX();
            create(isu, con, datos);

        } catch (DatosException de) {
            logger.warn("create(InterfaceSesionUsuario isu, InfoEpl datos)",de);
            throw new CreateException(de.getMessage());
        }  finally {
            try{
                if (con != null) {
                    con.close();
                }
            }catch(Exception e){
                logger.fatal("create(InterfaceSesionUsuario isu, InfoEpl datos)",e);
                correcto = false;
            }
        }
        if(!correcto){
            throw new CreateException("SQL_EXCEPTION");
        }
    }

    /**
     * Insert sequence on a given connection: insert the row and take the generated key, record
     * history action 01, record action 09 as well when existeixCodiRet3 holds, then reload.
     * epl_cod is assigned as soon as the insert returns, but the other fields change only in the
     * final readData, so a failure in between leaves a new key next to the old field values.
     */
    public void create(InterfaceSesionUsuario isu, Connection con, InfoEpl datos) throws CreateException {

        try{
            if(logger.isDebugEnabled()){
                logger.debug("DATOS A INSERTAR " + datos);
            }

            EmpleadorAltas alta = new EmpleadorAltas(isu);
            epl_cod = alta.altaEmpleador(con, datos);

            if(logger.isDebugEnabled()){
                logger.debug("LA CLAVE EPL_COD OBTENIDA ES = " +  epl_cod);
            }
            alta.altaHistorialTipoAcciones(con, epl_cod,"01");

            if (existeixCodiRet3(datos))
                alta.altaHistorialTipoAcciones(con, epl_cod, "09");

            EmpleadorPK key = new EmpleadorPK(epl_cod);
            // Preset from the input, but rellenaEJB then reassigns ema_nif from the query map's
            // CAM_EPR_IDE entry, which becomes null if that key is absent.
            ema_nif = (String)datos.get("CAM_EPR_IDE");
            readData(con, key);
        }catch(DatosException de) {
            logger.warn("create(InterfaceSesionUsuario isu,Connection con, InfoEpl datos)",de);
            throw new CreateException(de.getMessage());
        }
    }


    /**
     * Copies a query result into the fields by key name; each value is cast, so text keys must map
     * to String and the four date keys to Fecha, or a ClassCastException follows. Every listed
     * field is overwritten, with null for absent keys, including epl_cod. The keys are the
     * contract with EmpleadorConsultas and do not always match field names, e.g. epl_num_cot comes
     * from CAM_EPL_NUM_SEC. aud_usr_id and aud_cma_ori are not set here.
     */
    public void rellenaEJB(HashMap empl) {
        if(logger.isDebugEnabled()){
            logger.debug("------Realizando el relleno de empleador");
        }


        epl_cod =   (String)empl.get("CAM_EPL_COD");
        ind_niv_01 =  (String)empl.get("IND_NIV_01");
        via_cod =  (String)empl.get("CAM_EPL_TIP_VIA_PUB");
        epl_nom_via =  (String)empl.get("CAM_EPL_NOM_VIA_PUB");
        epl_num_via =   (String)empl.get("CAM_EPL_NUM_VIA_PUB");
        mun_cod =  (String)empl.get("CAM_EPL_MUN");
        cps_cod =  (String)empl.get("CAM_EPL_COD_POS");
        epl_act_eco =  (String)empl.get("CAM_EPL_ACT_ECO");
        epl_cen_esp =  (String)empl.get("CAM_EPL_CEN_ESP_EMP");
        ema_nif = (String)empl.get("CAM_EPR_IDE");
        ema_cod = (String)empl.get("CAM_EPR_COD");
        ema_raz_soc = (String)empl.get("CAM_EPR_RAZ_SOC");
        epl_ind_pro =  (String)empl.get("CAM_EPL_IND_PRO");

        epl_reg_cot =  (String)empl.get("CAM_EPL_REG_COT");
        epl_pro_cot =  (String)empl.get("CAM_EPL_PRO_COT");
        epl_num_cot =  (String)empl.get("CAM_EPL_NUM_SEC");
        bis_dup_cod =  (String)empl.get("CAM_EPL_BIS_DUP");
        epl_esc =  (String)empl.get("CAM_EPL_ESC");
        epl_pis =  (String)empl.get("CAM_EPL_PIS");
        epl_let_num_pue =  (String)empl.get("CAM_EPL_LET_NUM_PUE");
        epl_num_tra =  (String)empl.get("CAM_EPL_NUM_TRA");
        epl_fec_inc =  (Fecha)empl.get("CAM_EPL_FEC_INC_SEP");
        epl_fec_des =  (Fecha)empl.get("CAM_EPL_FEC_DES");
        ccaa_epl_nom_com =  (String)empl.get("CAM_EPL_NOM_COM");
        ccaa_epl_loc =  (String)empl.get("CAM_EPL_LOC");
        ccaa_epl_tlf1 =  (String)empl.get("CAM_EPL_PRI_TEL");
        ccca_epl_tlf2 =  (String)empl.get("CAM_EPL_SEG_TEL");
        ccaa_epl_fax =  (String)empl.get("CAM_EPL_FAX");
        ccaa_epl_email =  (String)empl.get("CAM_EPL_COR_ELE");
        ccaa_epl_cnae =  (String)empl.get("CAM_EPL_CNA");
        // The only key in this method with a CCAA_ prefix instead of CAM_; this field is not among
        // those exported by getDatosPropios.
        ccaa_epl_cal_ofe_ind =  (String)empl.get("CCAA_EPL_CAL_OFE_IND");
        ccaa_epl_fec_cal_cee =  (Fecha)empl.get("CAM_EPL_FEC_CAL_CEN_ESP_EMP");
        ccaa_epl_idi_com =  (String)empl.get("CAM_EPL_IDI_COM");
        ccaa_epl_prov_ind = (String) empl.get("CAM_EPL_IND_PRV");
        ccaa_epl_caf = (String) empl.get("CAM_EPL_CAF");
        ccaa_epl_ent_cod = (String) empl.get("CAM_EPL_ENT_SIN");
        aud_fec =  (Fecha)empl.get("AUD_FEC");

        if(logger.isDebugEnabled()){
            logger.debug("------Realizado el Set de Empleador");
        }
    }


    //Todos los datos del Empleador-Empresario
    public InfoEpl getEmpleadorCompleto(InterfaceSesionUsuario isu)  throws DatosException {

        // Merges getDatosComunes and then getDatosPropios; for keys both produce (PROCEDENCIA,
        // CAM_EPL_COD, CAM_EPR_IDE, CAM_EPR_COD, CAM_EPL_FEC_DES) the second copy wins, and both
        // read the same fields. Then it adds the last-change date and the owner's data, whose
        // entries go in last and override equal keys. Any exception, including a null aud_fec, is
        // logged and reduced to DatosException "ERROR GENERAL DATOS".
        InfoEpl empl = new InfoEpl();
        empl.setInterfaceTV(isu);
        try {

            InfoEpl comunes = getDatosComunes(isu);
            InfoEpl propios = getDatosPropios(isu);


            empl.putAll(comunes);
            empl.putAll(propios);
            empl.put("CAM_EPL_FEC_ULT_MOD",aud_fec.fechaAString());

            // consultaEmpresarioHistorico runs only when the existence check returns true, so an
            // employer whose owner NIF is unknown still returns its own data without owner
            // entries.
            EJBFachadaEmpresario fachadaEmpresario = FactoriaEmpresario.getFachadaEmpresario();
            if (fachadaEmpresario.existeEmpresario(ema_nif, null)) {

                InfoEpr infoEpr = fachadaEmpresario.consultaEmpresarioHistorico(isu, ema_nif);
                empl.putAll(infoEpr);
            }


        } catch (Exception fe) {
            logger.warn("getEmpleadorCompleto()",fe);
            throw new DatosException("ERROR GENERAL DATOS");
        }
        return empl;

    }

    /**
     * Comprueba si el código interno del Empleador existe o no
     */
    public boolean getExiste() {
        // Any non-null key counts, including one whose row borraEmpleador has since deleted,
        // because nothing here queries the database again.
        if (logger.isDebugEnabled()) logger.debug("EL EPL_COD ES = " + epl_cod);

        if (epl_cod != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Active means loaded and without a deactivation date; when epl_cod is set, esNulo() is called
     * on epl_fec_des directly, so that field must hold a Fecha.
     */
    public boolean getActivo() {

        if ((epl_cod != null) && epl_fec_des.esNulo()) {
            return true;
        } else {
            return false;
        }
    }

    public String getCodigoInterno(){
        return epl_cod;
    }

    /**
     * Exports the fields shared with other systems: address, activity, contribution account and
     * dates. Dates are turned into text with fechaAString, and a null date is stored as an
     * explicit null entry so the key is present either way. compruebaCambiosDatosSispe compares
     * incoming data against this map.
     */
    public InfoEpl getDatosComunes(InterfaceSesionUsuario isu) throws DatosException {

        InfoEpl empl = new InfoEpl();
        empl.setInterfaceTV(isu);

        try {

            empl.put("PROCEDENCIA",procedencia);
            empl.put("CAM_EPL_COD", epl_cod);
            empl.put("CAM_EPR_IDE", ema_nif);
            empl.put("IND_NIV_01", ind_niv_01);
            empl.put("CAM_EPL_TIP_VIA_PUB", via_cod);
            empl.put("CAM_EPL_NOM_VIA_PUB", epl_nom_via);
            empl.put("CAM_EPL_NUM_VIA_PUB", epl_num_via);
            empl.put("CAM_EPL_MUN", mun_cod);
            empl.put("CAM_EPL_COD_POS", cps_cod);
            empl.put("CAM_EPL_ACT_ECO", epl_act_eco);
            empl.put("CAM_EPL_CEN_ESP_EMP", epl_cen_esp);
            empl.put("CAM_EPR_COD", ema_cod);
            empl.put("CAM_EPL_IND_PRO", epl_ind_pro);
            empl.put("CAM_EPL_REG_COT", epl_reg_cot);
            empl.put("CAM_EPL_PRO_COT", epl_pro_cot);
            empl.put("CAM_EPL_NUM_SEC", epl_num_cot);
            empl.put("CAM_EPL_BIS_DUP", bis_dup_cod);
            empl.put("CAM_EPL_ESC", epl_esc);
            empl.put("CAM_EPL_PIS", epl_pis);
            empl.put("CAM_EPL_LET_NUM_PUE", epl_let_num_pue);
            empl.put("CAM_EPL_NUM_TRA",epl_num_tra);
            if (epl_fec_inc!=null) {
                empl.put("CAM_EPL_FEC_INC_SEP", epl_fec_inc.fechaAString());
            }
            else {
                empl.put("CAM_EPL_FEC_INC_SEP", null);
            }

            if (epl_fec_des!=null) {
                empl.put("CAM_EPL_FEC_DES", epl_fec_des.fechaAString());
            }
            else {
                empl.put("CAM_EPL_FEC_DES", null);
            }
        } catch (Exception fe) {
            logger.warn("getDatosComunes()",fe);
            throw new DatosException("ERROR GENERAL DATOS");
        }
        return empl;
    }



    /**
     * Exports the region-specific fields plus key, owner identifiers and deactivation date, so the
     * map is usable on its own; modificaEplInBound uses it as the base that incoming values
     * overwrite. IND_NIV_01 is not included.
     */
    public InfoEpl getDatosPropios(InterfaceSesionUsuario isu) throws DatosException {
        InfoEpl empl = new InfoEpl();
        empl.setInterfaceTV(isu);
        try {
            empl.put("PROCEDENCIA",procedencia);

            empl.put("CAM_EPL_COD", epl_cod);
            empl.put("CAM_EPR_IDE", ema_nif);

            empl.put("CAM_EPL_NOM_COM", ccaa_epl_nom_com);
            empl.put("CAM_EPL_LOC", ccaa_epl_loc);
            empl.put("CAM_EPL_ENT_SIN", ccaa_epl_ent_cod);
            empl.put("CAM_EPL_PRI_TEL", ccaa_epl_tlf1);
            empl.put("CAM_EPL_SEG_TEL", ccca_epl_tlf2);

            empl.put("CAM_EPL_FAX", ccaa_epl_fax);
            empl.put("CAM_EPL_COR_ELE", ccaa_epl_email);
            empl.put("CAM_EPL_CNA", ccaa_epl_cnae);
            if (ccaa_epl_fec_cal_cee!=null)
                empl.put("CAM_EPL_FEC_CAL_CEN_ESP_EMP", ccaa_epl_fec_cal_cee.fechaAString());
            else
                empl.put("CAM_EPL_FEC_CAL_CEN_ESP_EMP", null);
            empl.put("CAM_EPL_IDI_COM", ccaa_epl_idi_com);
            empl.put("CAM_EPL_IND_PRV", ccaa_epl_prov_ind);

            if (epl_fec_des!=null) {
                empl.put("CAM_EPL_FEC_DES", epl_fec_des.fechaAString());
            }
            else {
                empl.put("CAM_EPL_FEC_DES", null);
            }

            empl.put("CAM_EPR_COD", ema_cod);
            empl.put("CAM_EPL_CAF", ccaa_epl_caf);
            empl.put("CAM_EPR_RAZ_SOC", ema_raz_soc);

        } catch (Exception fe) {
            logger.warn("getDatosPropios()",fe);
            throw new DatosException("ERROR GENERAL DATOS");
        }
        return empl;
    }


    /**
     * Minimal identifying map: key, origin, owner and contribution account. The deactivation date
     * is formatted without a null check, so a null epl_fec_des ends as DatosException "ERROR
     * GENERAL DATOS".
     */
    public InfoEpl getClaves(InterfaceSesionUsuario isu)  throws DatosException{
        InfoEpl empl = new InfoEpl();
        empl.setInterfaceTV(isu);
        try {


            empl.put("CAM_EPL_COD", epl_cod);                   // clave primaria
            empl.put("PROCEDENCIA",procedencia);

            empl.put("CAM_EPR_IDE", ema_nif);
            empl.put("CAM_EPR_COD", ema_cod);


            empl.put("CAM_EPL_NUM_SEC", epl_num_cot);
            empl.put("CAM_EPL_PRO_COT", epl_pro_cot);
            empl.put("CAM_EPL_REG_COT", epl_reg_cot);

            empl.put("CAM_EPL_FEC_DES", epl_fec_des.fechaAString());

        } catch (Exception fe) {
            logger.warn("getClaves()",fe);
            throw new DatosException("ERROR GENERAL DATOS");
        }
        return empl;
    }


    /**
     * Opens a connection, delegates to the connection-taking overload and closes it in finally
     * through closeConnection.
     */
    public void modificaEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException{
        if(logger.isDebugEnabled()){
            logger.debug("DATOS A MODIFICAR " + datos);
        }

        Connection con = null;

        try{
            con = getConnectionTX();
            modificaEmpleador(isu, con, datos);

        }catch(Exception e){
            logger.warn("modificaEmpleador()",e);
            throw (DatosException)e;
        }finally {
            closeConnection(con);
        }
    }


    /**
     * Update on a given connection: writes the loaded key into the caller's map, overriding any
     * CAM_EPL_COD sent, applies the level taken from IND_NIV_01, records history action 02 and
     * reloads. The datos argument is modified in place.
     */
    public void modificaEmpleador(InterfaceSesionUsuario isu, Connection con, InfoEpl datos) throws DatosException{
        if(logger.isDebugEnabled()){
            logger.debug("MODIFICAR EMPLEADOR");
        }

        EmpleadorModificaciones modifica = new EmpleadorModificaciones(isu);
        EmpleadorAltas alta = new EmpleadorAltas(isu);

        String indNuevo = (String)datos.get("IND_NIV_01");

        datos.put("CAM_EPL_COD", epl_cod);
        modifica.modificaEmpleador(con, datos, indNuevo);
        alta.altaHistorialTipoAcciones(con, epl_cod,"02");
        EmpleadorPK key = new EmpleadorPK(epl_cod);
        readData(con, key);
    }



    /**
     * Wrapper that opens and closes its own connection; failures that are not DatosException, such
     * as a NumberFormatException from level parsing, are replaced by DatosException "ERROR GENERAL
     * DATOS".
     */
    public void cambioIdentificadorLocal(InterfaceSesionUsuario isu, Map datos) throws DatosException {

        Connection con = null;
        try{
            con = getConnectionTX();
            cambioIdentificadorLocal(isu, con, datos);

        }catch(Exception e){
            logger.warn("cambioIdentificadorLocal()",e);
            throw e instanceof DatosException ? (DatosException)e : new DatosException("ERROR GENERAL DATOS");
        }finally{
            closeConnection(con);
        }

    }


    /**
     * Identifier change on a given connection; datos is modified in place and needs the previous
     * owner code under CODIGO_EPR_OLD for the owner-change check.
     */
    public void cambioIdentificadorLocal(InterfaceSesionUsuario isu,
                                          Connection con,
                                          Map datos) throws DatosException {
        if(logger.isDebugEnabled()){
            logger.debug("DATOS A MODIFICAR CAMBIO_IDENTIFICADOR LOCAL");
        }

        EmpleadorModificaciones modifica = new EmpleadorModificaciones(isu);
        EmpleadorAltas alta = new EmpleadorAltas(isu);

        // The loaded key replaces any CAM_EPL_COD sent. Next, if IND_NIV_01 is missing or empty,
        // it is set to the loaded level plus one, e.g. "4" becomes "5"; a non-numeric loaded level
        // throws NumberFormatException before anything is written.
        datos.put("CAM_EPL_COD", epl_cod);

        //Si se modifica un código en el identificador hay que aumentar ind. nivel
        if ((datos.get("IND_NIV_01") == null) ||
                ("".equals(datos.get("IND_NIV_01"))))
            datos.put("IND_NIV_01",""+(Integer.parseInt(ind_niv_01)+1));

        // After the identifier update, an owner-change history row is added only when CAM_EPR_COD
        // is present and differs from CODIGO_EPR_OLD; the comparison uses equals on the new code,
        // so an absent old code counts as a change.
        modifica.modificaIdentificadorEmpleador(con, datos);

        //si se modifica el código del Empresario
        if ((datos.get("CAM_EPR_COD") != null) &&
                (!datos.get("CAM_EPR_COD").equals(datos.get("CODIGO_EPR_OLD"))))  {
            modifica.altaHistorialCambioEmpresarioEpl(con,datos);
        }

        // History action 07 is recorded whether or not the owner changed, then the row is
        // reloaded.
        alta.altaHistorialTipoAcciones(con, epl_cod,"07");
        EmpleadorPK key = new EmpleadorPK(epl_cod);
        readData(con, key);
    }


    /**
     * Wrapper that opens a connection for the activation and closes it in finally.
     */
    public void activaEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException {
        if(logger.isDebugEnabled()){
            logger.debug("DATOS A INSERTAR " + datos);
        }

        Connection con = null;
        try{

            con = getConnectionTX();
            activaEmpleador(isu, con, datos);
        }catch(Exception e){
            logger.warn("activaEmpleador()",e);
            throw (DatosException)e;
        }finally {
            closeConnection(con);

        }
    }

    /**
     * True only when EMPL_COD_RET equals "3" and no CODRET3_VINC entry is present, e.g. "3" with
     * the marker absent gives true, and "3" with any marker value gives false. When true, create
     * and activation add a history row of action 09.
     */
    private boolean existeixCodiRet3(InfoEpl datos)
    {
        String codiRet=(String)datos.get("EMPL_COD_RET");
        String jaVinculat=(String)datos.get("CODRET3_VINC");
        return codiRet!=null && codiRet.equalsIgnoreCase("3") && jaVinculat==null;
    }

    /**
     * Standalone version of the 09 history entry. It uses the CAM_EPL_COD found in datos, not the
     * loaded key, and opens a connection only when existeixCodiRet3 holds; otherwise it does
     * nothing.
     */
    public void altaHistorialTipoAccionesCodiRet3(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException
    {
        if (existeixCodiRet3(datos))
        {
            UtilidadesDatos util =UtilidadesDatos.getInstancia();
            Connection con = null;
            try {
                con = util.getConnectionTX();
                EmpleadorAltas alta = new EmpleadorAltas(isu);
                alta.altaHistorialTipoAcciones(con, (String)datos.get("CAM_EPL_COD"),"09");
            } catch (DatosException e) {
                logger.warn("altaHistorialTipoAccionesCodiRet3()",e);
                throw e;
            } finally {
                closeConnection(con);
            }
        }
    }

    /**
     * Activation order: change the level with the incoming IND_NIV_01, clear the deactivation date
     * in datos, apply the remaining fields only when the InfoEpl reports no errors, then record
     * history 03, the optional 09, and reload. The history and reload run even when the field
     * update is skipped.
     */
    public void activaEmpleador(InterfaceSesionUsuario isu,
                                 Connection con,
                                 InfoEpl datos) throws DatosException{

        EmpleadorModificaciones modifica = new EmpleadorModificaciones(isu);

        EmpleadorAltas alta = new EmpleadorAltas(isu);

        String indNuevo = (String)datos.get("IND_NIV_01");

        // The loaded key overrides any key in datos, and the null CAM_EPL_FEC_DES is put into the
        // same map before it reaches modificaEmpleador.
        datos.put("CAM_EPL_COD", epl_cod);

        //cambio de nivel en el campo IND_NIV_01
        modifica.activaEmpleador(con, epl_cod,indNuevo);

        //quitamos la fecha de Desactivacion
        datos.put("CAM_EPL_FEC_DES",null);

        //si no hay errores en la datos podemos modificar el EPL
        if((datos.getErrores()==null) || (datos.getErrores().isEmpty() ))
            modifica.modificaEmpleador(con, datos, indNuevo);

        alta.altaHistorialTipoAcciones(con, epl_cod,"03");

        if (existeixCodiRet3(datos)) {
            alta.altaHistorialTipoAcciones(con, epl_cod, "09");
        }

        EmpleadorPK key = new EmpleadorPK(epl_cod);
        readData(con, key);
    }


    /**
     * Deactivation with an optimistic level check: IND_NIV_00 must equal the loaded ind_niv_01,
     * e.g. loaded "4" with IND_NIV_00 "4" passes and "3" fails with INDICADORES_DIFERENTES before
     * anything is written. Then the incoming IND_NIV_01 is applied with the deactivation, history
     * 06 is recorded and the row reloaded. Other failures become "ERROR GENERAL DATOS".
     */
    public void desactivaEmpleador(InterfaceSesionUsuario isu, InfoEpl datos) throws DatosException   {
        Connection con = null;

        try{
            if(logger.isDebugEnabled()){
                logger.debug("DATOS A INSERTAR " + datos);
            }

            EmpleadorModificaciones modifica = new EmpleadorModificaciones(isu);
            EmpleadorAltas alta = new EmpleadorAltas(isu);
            con = getConnectionTX();

            datos.put("CAM_EPL_COD", epl_cod);

            String indAntiguo = (String)datos.get("IND_NIV_00");
            // indNuevo first holds the loaded level for the comparison and is then reassigned to
            // the incoming level used for the write.
            String indNuevo = ind_niv_01;

            //Comprobamos si los niveles coinciden para desactivar
            if (!comprobacionNiveles(indAntiguo, indNuevo)){
                throw new DatosException("INDICADORES_DIFERENTES");
            }

            indNuevo = (String)datos.get("IND_NIV_01");
            modifica.desactivaEmpleador(con, datos, indNuevo);
            alta.altaHistorialTipoAcciones(con, epl_cod,"06");

            EmpleadorPK key = new EmpleadorPK(epl_cod);
            readData(con, key);

        }catch(Exception e){
            logger.warn("desactivaEmpleador()",e);
            throw e instanceof DatosException ? (DatosException)e : new DatosException("ERROR GENERAL DATOS");
        }finally {

            // On success this logs the date after the reload; on failure it logs the value from
            // before the call.
            if(logger.isDebugEnabled()){
                logger.debug(" ------> LA FECHA DE DESACTIVACIÓN DEL EMPLEADOR DESPUES DE LA DESACTIVACIÓN ES: "+epl_fec_des);
            }
            closeConnection(con);
        }
    }


    //borrado del EMPLEADOR mediante la clave interna
    public void borraEmpleador(InterfaceSesionUsuario isu, String eplCod, boolean codiRet3Received) throws DatosException{

        // Deletes by the eplCod argument on its own connection, then records history 08 and, when
        // codiRet3Received is set, 09, both under the loaded epl_cod field. Fields are neither
        // reloaded nor cleared afterwards, so getExiste still returns true.
        Connection con = null;

        try{
            if(logger.isDebugEnabled()){
                logger.debug("DATOS A Borrar " + eplCod);
            }
            EmpleadorBorrados borrado = new EmpleadorBorrados(isu);
            EmpleadorAltas alta = new EmpleadorAltas(isu);
            con = getConnectionTX();

            borrado.borraEmpleador(con, eplCod);
            alta.altaHistorialTipoAcciones(con, epl_cod,"08");

            if (codiRet3Received) {
                alta.altaHistorialTipoAcciones(con, epl_cod, "09");
            }

        }catch(Exception e){
            logger.warn("borraEmpleador()",e);
            throw (DatosException)e;
        }finally {
            closeConnection(con);
        }
    }


    //Creación del Empleador mediante el regimen, el número y la provincia de cotización y el identificador
    private void construyeEmpleador(Connection con,
                                    String regimen,
                                    String numero,
                                    String provincia,
                                    String nifEmpresario)
            throws FinderException {

        // "-1" is the not-found marker returned by existeEplCod. The lookup fields are set before
        // the query, so after NO_EXISTE_EPL they still hold the requested values. EJBException and
        // DatosException are converted to FinderException; the NO_EXISTE_EPL FinderException
        // passes through unchanged.
        String clave = "-1";
        try {
            if(logger.isDebugEnabled()){
                logger.debug("BUSQUEDA CLAVE PRIMARIA EPL.");
            }

            epl_reg_cot = regimen;
            epl_num_cot = numero;
            epl_pro_cot = provincia;
            ema_nif = nifEmpresario;
            EmpleadorConsultas consulta = new EmpleadorConsultas();
            clave = consulta.existeEplCod(con, regimen,numero,provincia,ema_nif);

            if(clave.equalsIgnoreCase("-1")){
                if(logger.isDebugEnabled()) logger.debug("ERROR, EPL NO EXISTE ------------------------------------------");
                throw new FinderException("NO_EXISTE_EPL");
            }

            EmpleadorPK key = new EmpleadorPK(clave);
            if(logger.isDebugEnabled()){
                logger.debug("EL EPL EXISTE y POR TANTO NO HAY ERROR");
            }

            // readData sets epl_cod again, and its rellenaEJB call replaces the requested regime,
            // number, province and NIF with the stored ones.
            epl_cod = key.epl_cod;
            readData(con, key);
        }catch(EJBException ee) {
            logger.error("construyeEmpleador()",ee);
            throw new FinderException(ee.getMessage());
        }catch(DatosException de) {
            logger.warn("construyeEmpleador()",de);
            throw new FinderException(de.getMensaje());
        }
    }




    /**
     * Public three-key version of the same flow without the NIF filter, so the match depends only
     * on the contribution account. It can also reload an existing instance from another account.
     */
    public void construyeEmpleador(Connection con,
                                   String regimen,
                                   String numero,
                                   String provincia) throws FinderException {
        String clave = "-1";
        try{
            if(logger.isDebugEnabled()){
                logger.debug("BUSQUEDA CLAVE PRIMARIA PFS.");
            }

            epl_reg_cot = regimen;
            epl_num_cot = numero;
            epl_pro_cot = provincia;

            EmpleadorConsultas consulta = new EmpleadorConsultas();
            clave = consulta.existeEplCod(con, epl_reg_cot,epl_num_cot,epl_pro_cot);

            if(clave.equalsIgnoreCase("-1")){
                if(logger.isDebugEnabled()) logger.debug("ERROR, EPL NO EXISTE ------------------------------------------");
                throw new FinderException("NO_EXISTE_EPL");
            }

            EmpleadorPK key = new EmpleadorPK(clave);
            if(logger.isDebugEnabled()){
                logger.debug("EL EPL EXISTE y POR TANTO NO HAY ERROR");
            }

            epl_cod = key.epl_cod;
            readData(con, key);
        }catch(EJBException ee) {
            logger.warn("construyeEmpleador()",ee);
            throw new FinderException(ee.getMessage());
        }catch(DatosException de) {
            logger.warn("construyeEmpleador()",de);
            throw new FinderException(de.getMensaje());
        }
    }



    //Read Method to get Empleador Information

    private void readData(Connection con, EmpleadorPK key) throws DatosException   {

        // Sets epl_cod from the key, lets consultaEmpleador fill resultado, then rellenaEJB
        // replaces every field from it; if the query adds nothing to resultado, every field,
        // including epl_cod, ends up null.
        HashMap resultado = new HashMap();

        if(logger.isDebugEnabled()){
            logger.debug("----------------------SE VA A PRODUCIR A LEER LA INFORMACION DE BBDD-----------------------");
        }

        EmpleadorConsultas consulta = new EmpleadorConsultas();
        epl_cod = key.epl_cod;
        consulta.consultaEmpleador(con, epl_cod, resultado);
        rellenaEJB(resultado);
    }

    /**
     * Comprueba si los niveles son iguales
     */
    private boolean comprobacionNiveles(String antiguo, String nuevo) throws DatosException{

        // Two null levels count as equal and a single null as unequal. Otherwise both are parsed
        // and compared as numbers, so "04" equals "4", and non-numeric text throws
        // NumberFormatException.
        if (logger.isDebugEnabled()){
            logger.debug(">>> comprobacionNiveles. IND: NIV. ANTIGUO = " + antiguo);
            logger.debug(">>> comprobacionNiveles. IND: NIV. NUEVO   = " + nuevo);
        }

        //Hay que tener en cuenta que pueden ser null en algunos casos de desactivación
        if (antiguo == null || nuevo == null)
            return antiguo == null && nuevo == null;
        Integer valorAntiguo = new Integer(antiguo);
        Integer valorNuevo = new Integer(nuevo);

        if (valorAntiguo.equals(valorNuevo))
            return true;
        else
            return false;
    }


    /**
     * Comprueba si el nivel remoto es mayor que el local
     */
     private boolean comprobacionNivelesInBound(String remoto, String local) throws DatosException{
        // Strictly greater comparison: remote "5" against local "4" is true, while equal levels
        // are false. A null or non-numeric value throws NumberFormatException, which the callers
        // rethrow.
        if (logger.isDebugEnabled()) {
            logger.debug("EL INDICADOR DEL SEPE_e REMOTO = " + remoto);
            logger.debug("EL INDICADOR DEL SEPE_e LOCAL  = " + local);
        }

        Integer valorRemoto = new Integer(remoto);
        Integer valorLocal = new Integer(local);

        if (valorRemoto.intValue() > valorLocal.intValue())
            return true;
        else
            return false;
    }

    /**
     * Compara si han cambiado los datos comunes pero que se deben actualizar en todo SISPE.
     * @param isu
     * @param oInfoEpl
     * @return TRUE si hay cambios de FALSE al contrario.
     * @throws DatosException
     */
    public boolean compruebaCambiosDatosSispe(InterfaceSesionUsuario isu, InfoEpl oInfoEpl)  throws DatosException {
        // Stops at the first field in datosSispe whose current and incoming values differ, using
        // null-aware String comparison. For example, current "001" against an absent incoming
        // value counts as a change, and both null does not. Current dates are the text produced by
        // fechaAString, so the incoming values must use the same format to compare equal.
        InfoEpl datosSispeActuales=getDatosComunes(isu);
        
        boolean encontrado=false;
        for (Iterator iterador=net.zenremex.empleador.local.Empleador.datosSispe.iterator();
                iterador.hasNext() && !encontrado;){
            String nombreCampo= (String)iterador.next();
            String datoActual=(String)datosSispeActuales.get(nombreCampo);
            String datoNuevo=(String)oInfoEpl.get(nombreCampo);
            if (datoActual!=null){
                encontrado=!datoActual.equals(datoNuevo);
            }else {
                encontrado=(datoNuevo!=null);//En caso que sea uno nulo que el otro no lo sea
            }
            if (encontrado){
                if (logger.isDebugEnabled()){
                    logger.debug(" Empleador.compruebaCambiosDatosSispe: HA CAMBIADO EL CAMPO " +nombreCampo);
                
                }
            }
            
        }
        
        return encontrado;
    }

    /**
     * Verifica si hay desactivacion del empleador.
     * @return TRUE si hay desactivacion y FALSE al contrario.
     */
    public boolean compruebaDesactivacion() {
        // Unlike getActivo this ignores epl_cod; epl_fec_des must hold a Fecha, since esNulo() is
        // called on it directly.
        if (logger.isDebugEnabled()) {
            logger.debug(" ------------------> LA FECHA DE DESACTIVACIÓN DEL EMPLEADOR ES: " + epl_fec_des);
        }
        return !epl_fec_des.esNulo();
    }


     /**
     * @param comprobarIndicadores true  -> se deben comparar los niveles para modificar;
     *                             false -> no se comparan los indicadores
     */
    public void modificaEplInBound(InterfaceSesionUsuario isu,
                                   InfoEpl datos,
                                   boolean comprobarIndicadores) throws DatosException {
        // Update from another system: the current region-specific data is the base and incoming
        // values overwrite it. Only when comprobarIndicadores is true must the incoming IND_NIV_01
        // exceed the local level. The level passed to the write comes from the merged map, which
        // has only what datos supplies under IND_NIV_01. Then history 02 is recorded and the row
        // reloaded.
        if (logger.isDebugEnabled()){
            logger.debug("DATOS A MODIFICAR en PROCESO IN_BOUND" + datos);
        }
        Connection con = null;

        try{
            if (logger.isDebugEnabled())
                logger.debug(" ### Empleador.modificaEplInBound: DATOS antes de obtener los datos propios: " + datos);
            InfoEpl datosActualizados=getDatosPropios(isu);
            datosActualizados.putAll(datos);
            if (logger.isDebugEnabled())
                logger.debug(" ### Empleador.modificaEplInBound: DATOS despues de obtener los datos propios: " + datosActualizados);
            EmpleadorModificaciones modifica = new EmpleadorModificaciones(isu);
            EmpleadorAltas alta = new EmpleadorAltas(isu);
            con = getConnectionTX();

            // The level check runs after the connection is opened, so the finally block also
            // closes it when the update is rejected.
            if (comprobarIndicadores) {
                String indRemoto = (String)datos.get("IND_NIV_01");     // nive_01 (remoto)
                String indLocal  = ind_niv_01;                          // nive_01 (local)

                //Comprobar si el indicador remoto es mayor que el local
                if (!comprobacionNivelesInBound(indRemoto, indLocal))
                    throw new DatosException("INDICADORES_DIFERENTES");
            }

            if (logger.isDebugEnabled())
                logger.debug(" ### Empleador.modificaEplInBound: DATOS antes de modificar: " + datosActualizados);
            modifica.modificaEmpleador(con, datosActualizados,(String)datosActualizados.get("IND_NIV_01"));
            if (logger.isDebugEnabled())
                logger.debug(" ### Empleador.modificaEplInBound: DATOS despues de modificar: " + datosActualizados);
            alta.altaHistorialTipoAcciones(con, epl_cod,"02");

            EmpleadorPK key = new EmpleadorPK(epl_cod);

            //leer los datos
            readData(con, key);
        }catch(Exception e){
            logger.error("modificaEplInBound()",e);
            throw (DatosException)e;
        }finally {
            closeConnection(con);
        }
    }


    /**
     * Identifier change from another system: the current common data is overwritten by datos, and
     * the received level IND_NIV_00 must exceed the loaded level, e.g. loaded "4" and received "5"
     * passes. Every failure, including INDICADORES_DIFERENTES, is replaced by "ERROR AL
     * MODIFICAR_PFS", so callers cannot tell the causes apart.
     */
    public void cambioIdentificadorInBound(InterfaceSesionUsuario isu, InfoEpl datos) throws RemoteException, DatosException{
        Connection con = null;

        try{
            if(logger.isDebugEnabled()){
                logger.debug("DATOS A MODIFICAR en PROCESO IN_BOUND" + datos);
            }

            EmpleadorModificaciones modifica = new EmpleadorModificaciones(isu);
            EmpleadorAltas alta = new EmpleadorAltas(isu);
            con = getConnectionTX();

            String indAntiguo = (String)datos.get("IND_NIV_00");
            String indNuevo = ind_niv_01;

            //Realizar el Set de los datos recogidos de PFS
            InfoEpl datosEntity = getDatosComunes(isu);
            datosEntity.putAll(datos);

            //Comprobar si el indicador recibido es mayor que el local
            if (!comprobacionNivelesInBound(indAntiguo, indNuevo)) {
                throw new DatosException("INDICADORES_DIFERENTES");
            }

            // The received level is stored as the new IND_NIV_01, replacing any IND_NIV_01 sent in
            // datos.
            datosEntity.put("IND_NIV_01", indAntiguo);

            //modificar la tabla empleador
            modifica.modificaEplInBound(con, datosEntity);
            alta.altaHistorialTipoAcciones(con, epl_cod,"07");

            EmpleadorPK key = new EmpleadorPK(epl_cod);

            //leer los datos
            readData(con, key);
        }catch(Exception e){
            logger.error("ERROR EN MODIFICACION DE EPR de IN_BOUND",e);
            throw new DatosException("ERROR AL MODIFICAR_PFS");
        }finally {
            // Closes the connection directly instead of through closeConnection; a close failure
            // is only logged.
            try{
                if(logger.isDebugEnabled()){ logger.debug("---------------------------------CERRANDO CONEXION MODIFICA IN_BOUND");}
                con.close();
            }catch(Exception sqle){
                logger.fatal("cambioIdentificadorInBound() Error al cerrar conexon");
            }
        }
    }


    /**
     * Runs modificaEmpleador on the same connection, then writes an owner-change history row. Old
     * contribution values come from the current CAM_EPL_* entries of datos, new ones from the
     * *_NUEVO keys, and eprNif supplies the previous owner NIF. CAM_EPL_COD is read after
     * modificaEmpleador has put the loaded key into datos, so it always matches this record.
     */
    public void modificaEmpleadorCodiRet3(InterfaceSesionUsuario isu, InfoEpl datos, String eprNif) throws DatosException{
        if(logger.isDebugEnabled()){
            logger.debug("DATOS A MODIFICAR " + datos);
        }

        Connection con = null;
        EmpleadorModificaciones mod=new EmpleadorModificaciones(isu);
        try{

            con = getConnectionTX();
            modificaEmpleador(isu, con, datos);
            HashMap datosHist=new HashMap();
            datosHist.put("CAM_EPL_COD",datos.get("CAM_EPL_COD"));
            datosHist.put("CAM_EPR_COD",datos.get("CAM_EPR_COD"));
            datosHist.put("CODIGO_EPR_OLD",datos.get("CODIGO_EPR_OLD"));
            datosHist.put("CAM_EPR_IDE",datos.get("CAM_EPR_IDE"));
            datosHist.put("IDENTIFICADOR_EPR_OLD",eprNif);
            datosHist.put("CAM_EPL_COT_REG_OLD",datos.get("CAM_EPL_REG_COT"));
            datosHist.put("CAM_EPL_COT_PRV_OLD",datos.get("CAM_EPL_PRO_COT"));
            datosHist.put("CAM_EPL_COT_NUM_OLD",datos.get("CAM_EPL_NUM_SEC"));
            datosHist.put("CAM_EPL_COT_REG_NEW",datos.get("REGIMEN_COTIZACION_NUEVO"));
            datosHist.put("CAM_EPL_COT_PRV_NEW",datos.get("PROVINCIA_COTIZACION_NUEVO"));
            datosHist.put("CAM_EPL_COT_NUM_NEW",datos.get("NUMERO_SECUENCIAL_NUEVO"));

            mod.altaHistorialCambioEmpresarioEpl(con,datosHist);

        }catch(Exception e){
            logger.warn("modificaEmpleador()",e);
            throw (DatosException)e;
        }finally {
            closeConnection(con);
        }
    }

        private void closeConnection(Connection con) throws DatosException {
        UtilidadesDatos util =UtilidadesDatos.getInstancia();
        util.closeConnection(con);
    }

    /**
     * Every connection this class opens itself comes from the UtilidadesDatos singleton, here or
     * directly in altaHistorialTipoAccionesCodiRet3, and is returned through closeConnection or
     * close().
     */
    private Connection getConnectionTX() throws  DatosException {
        UtilidadesDatos util =UtilidadesDatos.getInstancia();
        return util.getConnectionTX();
    }




}

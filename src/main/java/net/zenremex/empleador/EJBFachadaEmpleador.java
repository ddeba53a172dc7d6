/*
 * Declares the remote business interface of the employer facade, whose instances come from
 * EJBFachadaEmpleadorHome.create(). Every method is a remote call and throws RemoteException, and
 * most also declare DatosException. The create, modify, activate, deactivate, delete and query
 * operations mostly take the caller's session plus an InfoEpl and return an InfoEpl. The inbound
 * communication methods take and return InfoComunicaciones instead. Employers are addressed by the
 * codes epl_cod, ema_cod and cae_cod, and several lookups come in overloaded forms with and
 * without an extra nif.
 */
package net.zenremex.empleador;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;

/**
 * Contiene las definiciones de lógica de negocio relativa al objeto Empleador
 */
public interface EJBFachadaEmpleador extends EJBObject {

	/**
	 * Callers must handle two checked exceptions here: RemoteException for the remote call itself
	 * and DatosException declared by the operation.
	 */
	public InfoEpl altaEmpleador(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws	java.rmi.RemoteException, DatosException;
	public InfoEpl altaActivacionEmpleador(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws	java.rmi.RemoteException, DatosException;
	/**
	 * Returns a list of String-keyed maps rather than an InfoEpl, so callers read each result
	 * entry by key name.
	 */
	public List<Map<String, Object>> historizarCCyOfertas(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws RemoteException, DatosException;
	/**
	 * Has the same parameter and return types as modificaEmpleador; the differing order of the
	 * declared exceptions does not change how callers catch them.
	 */
	public InfoEpl modificaEmpleadorSepeE(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws DatosException, java.rmi.RemoteException;
	public InfoEpl modificaEmpleador(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws	java.rmi.RemoteException, DatosException;
	public InfoEpl modificaActivacionEmpleador(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws	java.rmi.RemoteException, DatosException;
	public InfoEpl activaEmpleador(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws java.rmi.RemoteException, DatosException;
	public InfoEpl desactivaEmpleador(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws java.rmi.RemoteException, DatosException;
	public InfoEpl borraEmpleador(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws	java.rmi.RemoteException, DatosException;
	/**
	 * Overloaded with and without nif; the shorter form takes only the three codes, and neither
	 * form takes a session.
	 */
	public boolean existeEmpleador(String epl_cod, String ema_cod, String cae_cod, String nif) throws	java.rmi.RemoteException, DatosException;
	public boolean existeEmpleador(String epl_cod, String ema_cod, String cae_cod) throws java.rmi.RemoteException, DatosException;
	/**
	 * Follows the same pair of overloads as existeEmpleador, again with no session argument.
	 */
	public boolean estaActivo(String epl_cod, String ema_cod, String cae_cod, String nif) throws java.rmi.RemoteException, DatosException;
	public boolean estaActivo(String epl_cod, String ema_cod, String cae_cod) throws java.rmi.RemoteException, DatosException;
	public InfoEpl consultaEmpleador(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws java.rmi.RemoteException, DatosException;
	/**
	 * consultaDatosComunes and consultaDatosPropios each come in a form with and a form without
	 * nif, both taking the session first.
	 */
	public InfoEpl consultaDatosComunes(InterfaceSesionUsuario sesion, String epl_cod, String ema_cod, String cae_cod, String nif) throws java.rmi.RemoteException, DatosException;
	public InfoEpl consultaDatosComunes(InterfaceSesionUsuario sesion, String epl_cod, String ema_cod, String cae_cod) throws java.rmi.RemoteException, DatosException;
	public InfoEpl consultaDatosPropios(InterfaceSesionUsuario sesion, String epl_cod, String ema_cod, String cae_cod, String nif) throws java.rmi.RemoteException, DatosException;
	public InfoEpl consultaDatosPropios(InterfaceSesionUsuario sesion, String epl_cod, String ema_cod, String cae_cod) throws java.rmi.RemoteException, DatosException;
	/**
	 * The two overloads order their parameters differently: this one starts with nif, while the
	 * other starts with epl_cod and ends with sepeE. Since every argument is a String, swapped
	 * arguments compile without error.
	 */
	public InfoEpl consultaClavesEmpleador(InterfaceSesionUsuario sesion, String nif, String ema_cod, String cae_cod) throws java.rmi.RemoteException, DatosException;
	public InfoEpl consultaClavesEmpleador(InterfaceSesionUsuario sesion, String epl_cod, String ema_cod, String cae_cod, String sepeE) throws java.rmi.RemoteException, DatosException;
	/**
	 * Takes only epl_cod and no session, and returns the value as a plain String.
	 */
	public String getCnaeEmpleador(String epl_cod) throws java.rmi.RemoteException, DatosException;
	public InfoEpl getUltimaCuentaCotizacion(InterfaceSesionUsuario sesion, String epl_cod) throws java.rmi.RemoteException, DatosException;
	public InfoEpl consultaEmpleadorSepeE(InterfaceSesionUsuario sesion, String epl_cod, String ema_cod, String cae_cod, String nif) throws java.rmi.RemoteException, DatosException;
	public InfoEpl consultaUltimaCuentaCotizacionSepeE(InterfaceSesionUsuario sesion, String epl_cod) throws java.rmi.RemoteException, DatosException;
	/**
	 * The raw ArrayList declares no element type, so callers must cast each element they read.
	 */
	public ArrayList getCuentasCotizacionEpr (InterfaceSesionUsuario sesion, String epr_ide) throws java.rmi.RemoteException, DatosException;
	
	/**
	 * These six inbound methods declare no DatosException, so the compiler requires callers to
	 * handle only RemoteException.
	 */
	public InfoComunicaciones obtenCuentasCotizacion(InterfaceSesionUsuario sesion, InfoComunicaciones infoComunicaciones) throws java.rmi.RemoteException;
	public InfoComunicaciones obtenIndicadoresNivelSispe(InterfaceSesionUsuario sesion, InfoComunicaciones infoComunicaciones) throws java.rmi.RemoteException;
	public InfoComunicaciones obtenDatosSispe(InterfaceSesionUsuario sesion, InfoComunicaciones infoComunicaciones)throws java.rmi.RemoteException;
	public InfoComunicaciones nivelaEmpleadorInBound(InterfaceSesionUsuario sesion, InfoComunicaciones infoComunicaciones)throws java.rmi.RemoteException;
	public InfoComunicaciones modificaEmpleadorInBound(InterfaceSesionUsuario sesion, InfoComunicaciones infoComunicaciones)throws java.rmi.RemoteException;
	public InfoComunicaciones cambioIdentificadorInBound(InterfaceSesionUsuario sesion, InfoComunicaciones infoComunicaciones)throws java.rmi.RemoteException;
	/**
	 * Takes three plain String codes and no session, and returns a String.
	 */
	public String consultaEmpresarioPorCC(String codPadre, String codHijo, String codPadreSecurizado) throws DatosException,java.rmi.RemoteException;
	/**
	 * cambioIdentificadorInBound_1 takes, besides the InfoComunicaciones, an InfoEpl of the same
	 * type that this method returns.
	 */
	public InfoEpl cambioIdentificadorInBound_0 (InterfaceSesionUsuario sesion, InfoComunicaciones infoComunicaciones) throws DatosException,java.rmi.RemoteException ;
	public InfoComunicaciones cambioIdentificadorInBound_1 (InterfaceSesionUsuario sesion, InfoComunicaciones infoComunicaciones,InfoEpl infoEpl) throws DatosException,java.rmi.RemoteException ;
	public InfoEpl consultaListaNif(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws java.rmi.RemoteException, DatosException;
	public InfoEpl consultaGestionCC(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws java.rmi.RemoteException, DatosException;
	public InfoEpl consultaEmpleadorEnFecha(InterfaceSesionUsuario sesion, InfoEpl infoEpl) throws DatosException,java.rmi.RemoteException ;
	/**
	 * Both date-range history queries take start and end Fecha values plus a tipo string, and also
	 * declare FechaException.
	 */
	public List<Map<String, Object>> consultaHistoricoEplEprByFecha(InterfaceSesionUsuario sesion, Fecha fechaInicio, Fecha fechaFin, String tipo) throws DatosException,FechaException,java.rmi.RemoteException;
	public List<Map<String, Object>> consultHistoricoCCCEmpleadorByFecha(InterfaceSesionUsuario sesion, Fecha fechaInicio, Fecha fechaFin, String tipo) throws DatosException,FechaException,java.rmi.RemoteException;
}

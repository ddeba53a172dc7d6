/*
 * Remote EJB view of the Empresario facade. Each method declares RemoteException. obtenDatosSispe
 * is the only method without DatosException, because it returns its error codes inside the
 * InfoComunicaciones it gives back.
 */
package net.zenremex.empresario;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Map;

import javax.ejb.EJBObject;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;
import net.obj.InfoEpr;

/**
 * Lógica de negocio del objeto Empresario que usa la fachada de Empleador.
 */
@SuppressWarnings("rawtypes")
public interface EJBFachadaEmpresario extends EJBObject {

	public boolean existeEmpresario(String nif, String emaCod) throws RemoteException, DatosException;
	public InfoEpr consultaEmpresarioHistorico(InterfaceSesionUsuario isu, String nif) throws RemoteException, DatosException;
	public InfoEpr consultaClaveEmpresario(InterfaceSesionUsuario isu, String nif, String emaCod) throws RemoteException, DatosException;
	public InfoEpr altaEmpresario(InterfaceSesionUsuario isu, String nif, InfoEpl datos) throws RemoteException, DatosException;
	public String activaEmpresarioLocal(InterfaceSesionUsuario isu, String nif, InfoEpl datos) throws RemoteException, DatosException;
	/**
	 * Takes a Connection from the caller, so the update runs on that connection and not on one the
	 * bean opens for itself.
	 */
	public void realizarCambioIdentificadorLocal(InterfaceSesionUsuario isu, Connection con, Map datos) throws RemoteException, DatosException;
	public InfoComunicaciones obtenDatosSispe(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws RemoteException;
}

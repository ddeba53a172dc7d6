package net.zenremex.empleador;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Contiene los métodos de gestión del ciclo de vida de la fachada remota de Empleador
 */
public interface EJBFachadaEmpleadorHome extends EJBHome {

	/**
	 * FactoriaEmpleador calls this on every request, so each caller receives a new remote
	 * reference.
	 */
	public EJBFachadaEmpleador create() throws CreateException, RemoteException;

}

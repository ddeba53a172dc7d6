package net.zenremex.empresario;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Ciclo de vida de la fachada remota de Empresario
 */
public interface EJBFachadaEmpresarioHome extends EJBHome {

	/**
	 * Each call returns a new remote reference; FactoriaEmpresario does the lookup.
	 */
	public EJBFachadaEmpresario create() throws CreateException, RemoteException;

}

/*
 * Returns a new remote Empresario facade created from a home interface that is looked up under a
 * fixed JNDI name. The context and the home are kept in static fields after the first lookup, so
 * later calls only run create(). Any exception is logged and rethrown unchanged.
 */
package net.zenremex.empresario;

import javax.naming.Context;

import org.apache.log4j.Logger;

import weblogic.jndi.Environment;

/**
 * Realiza la búsqueda del objeto remoto y devuelve la fachada remota de Empresario.
 */
public class FactoriaEmpresario {

	static Context ctx = null;
	static EJBFachadaEmpresarioHome ejbFachadaEmpresarioHome = null;
	static Logger logger = Logger.getLogger(FactoriaEmpresario.class.getName());

	public static EJBFachadaEmpresario getFachadaEmpresario() throws Exception {
		try {
			if (ctx == null) {
				ctx = (new Environment()).getInitialContext();
			}
			if (ejbFachadaEmpresarioHome == null) {
				ejbFachadaEmpresarioHome = (EJBFachadaEmpresarioHome) ctx.lookup("SICAS/EJB/BSE/EJBFachadaEmpresario");
			}
			return ejbFachadaEmpresarioHome.create();
		} catch (Exception e) {
			logger.error("getFachadaEmpresario()", e);
			throw e;
		}
	}

}

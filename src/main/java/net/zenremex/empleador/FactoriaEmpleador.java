/*
 * Obtains a remote employer facade. It lazily builds a WebLogic JNDI context and looks up the home
 * interface once, caching both in static fields shared by every caller. It then creates a new
 * facade on each call.
 */
package net.zenremex.empleador;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

import weblogic.jndi.Environment;

/**
 * Realiza la búsqueda del objeto remoto
 * Devuelve el objeto Fachada Remota
 */
public class FactoriaEmpleador {



	static Context ctx = null;
	static EJBFachadaEmpleadorHome ejbFachadaEmpleadorHome = null;
	static Logger logger = Logger.getLogger(FactoriaEmpleador.class.getName());

	public static EJBFachadaEmpleador getFachadaEmpleador() throws Exception {

		try {

			if (ctx == null) {

				try {
					ctx = (new Environment()).getInitialContext();
				} catch (NamingException e) {
					logger.error("getFachadaEmpleador()", e);
					throw e;
				}

			}
			
			if (ejbFachadaEmpleadorHome == null) {
				ejbFachadaEmpleadorHome = (EJBFachadaEmpleadorHome) ctx.lookup("SICAS/EJB/BSE/EJBFachadaEmpleador");
			}
			EJBFachadaEmpleador ejbFachada;
			try {
				ejbFachada = ejbFachadaEmpleadorHome.create();
			} catch (Exception e) {
				logger.error("getFachadaEmpleador()", e);
				throw e;
			}
			return ejbFachada;

		} catch (Exception e) {
			logger.error("getFachadaEmpleador()", e);
			throw e;
		}

	}

}

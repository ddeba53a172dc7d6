/*
 * Stand-in for WebLogic's weblogic.jndi.Environment (the WebLogic server cannot be had here).
 * Its initial context is the embedded OpenEJB container's, configured as the WebLogic domain was:
 * collocated beans called by reference (openejb.localcopy=false) and the transactional data
 * source SicasTxDataSource over H2 in Oracle mode, with the schema and the PKG_EMPL stand-in.
 * Like WebLogic's transactional data sources, its connections accept setAutoCommit(false),
 * leave the commit to the container transaction and go back to the pool when it ends.
 * WebLogic gives each caller a context of its own; this one is shared, so a caller's close() leaves it open.
 */
package weblogic.jndi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class Environment {

	private static final String URL = "jdbc:h2:mem:sicas;MODE=Oracle;DB_CLOSE_DELAY=-1;"
			+ "INIT=RUNSCRIPT FROM 'classpath:sicas.sql'\\;RUNSCRIPT FROM 'classpath:pkg_empl.sql'";
	private static Context contenedor;
	private static Context contexto;

	public Context getInitialContext() throws NamingException {
		synchronized (Environment.class) {
			if (contexto == null) {
				Properties p = new Properties();
				p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
				p.put("openejb.localcopy", "false");
				p.put("openejb.log.factory", "log4j");
				p.put("openejb.logger.external", "true");
				p.put("SicasTxDataSource", "new://Resource?type=DataSource");
				p.put("SicasTxDataSource.JdbcDriver", "org.h2.Driver");
				p.put("SicasTxDataSource.JdbcUrl", URL);
				p.put("SicasTxDataSource.JtaManaged", "true");
				contenedor = new InitialContext(p);
				contexto = (Context) envuelve(contenedor, Context.class);
			}
			return contexto;
		}
	}

	/** Delega en el objeto; los DataSource que se buscan y sus conexiones quedan envueltos igual. */
	private static Object envuelve(final Object objeto, final Class<?> tipo) {
		return Proxy.newProxyInstance(Environment.class.getClassLoader(), new Class<?>[] {tipo}, (proxy, metodo, args) -> {
			if (tipo == Connection.class && metodo.getName().equals("setAutoCommit") && Boolean.FALSE.equals(args[0])) {
				return null;
			}
			if (tipo == Context.class && metodo.getName().equals("close")) {
				return null;
			}
			Object resultado;
			try {
				resultado = metodo.invoke(objeto, args);
			} catch (InvocationTargetException ite) {
				throw ite.getCause();
			}
			if (tipo == Context.class && resultado instanceof DataSource) {
				return envuelve(resultado, DataSource.class);
			}
			if (tipo == DataSource.class && resultado instanceof Connection) {
				cierraAlAcabarLaTransaccion((Connection) resultado);
				return envuelve(resultado, Connection.class);
			}
			return resultado;
		});
	}

	/** La conexión vuelve al pool al acabar la transacción del contenedor, aunque no se cierre. */
	private static void cierraAlAcabarLaTransaccion(final Connection con) throws Exception {
		Transaction transaccion = ((TransactionManager) contenedor.lookup("openejb:TransactionManager")).getTransaction();
		if (transaccion != null && transaccion.getStatus() == Status.STATUS_ACTIVE) {
			transaccion.registerSynchronization(new Synchronization() {
				public void beforeCompletion() {
				}

				public void afterCompletion(int estado) {
					try {
						con.close();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			});
		}
	}
}

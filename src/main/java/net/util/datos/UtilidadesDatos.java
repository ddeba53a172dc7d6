/*
 * Opens and closes JDBC resources for one entity, whose label only tags the log messages.
 * getConnectionTX builds on getConnectionJTA, which looks up the data source through a new
 * WebLogic JNDI context on each call. Every SQLException or NamingException is logged as fatal and
 * rethrown as a DatosException that keeps only the original message, so callers catch a single
 * exception type.
 */
package net.util.datos;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

import weblogic.jndi.Environment;

/**
 * Conexiones de una entidad al data source transaccional, cuyo nombre JNDI da la
 * propiedad de la JVM sicas.factoria.dao.txdatasource.
 */
public class UtilidadesDatos {

	private static Logger logger = Logger.getLogger(UtilidadesDatos.class.getName());
	private static final String CONEXION_TX = "sicas.factoria.dao.txdatasource";

	/**
	 * Prefix for every log message, for example "EPR getConnectionJTA()".
	 */
	private final String entidad;

	public UtilidadesDatos(String entidad) {
		this.entidad = entidad;
	}

	/** Conexión transaccional, sin autocommit: la confirma la transacción del contenedor. */
	public Connection getConnectionTX() throws DatosException {
		Connection con = getConnectionJTA();
		try {
			// Autocommit is switched off before the connection is returned, so a caller that gets
			// a connection never sees autocommit on.
			con.setAutoCommit(false);
		} catch (SQLException sqle) {
			logger.fatal(entidad + " getConnectionTX()", sqle);
			throw new DatosException(sqle.getMessage());
		}
		return con;
	}

	/** Conexión del data source transaccional, tal como la da el contenedor (JTA). */
	public Connection getConnectionJTA() throws DatosException {
		Context c = null;
		try {
			// The context is closed in finally whether the lookup works or fails. An error while
			// closing it is only logged as a warning, so it does not replace the connection or the
			// exception being thrown.
			c = new Environment().getInitialContext();
			DataSource ds = (DataSource) c.lookup(System.getProperty(CONEXION_TX));
			return ds.getConnection();
		} catch (NamingException ne) {
			logger.fatal(entidad + " getConnectionJTA()", ne);
			throw new DatosException(ne.getMessage());
		} catch (SQLException sqle) {
			logger.fatal(entidad + " getConnectionJTA()", sqle);
			throw new DatosException(sqle.getMessage());
		} finally {
			try {
				if (c != null) c.close();
			} catch (NamingException ne) {
				logger.warn(entidad + " getConnectionJTA()", ne);
			}
		}
	}

	public void closeConnection(Connection con) throws DatosException {
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException sqle) {
			logger.fatal(entidad + " closeConnection()", sqle);
			throw new DatosException(sqle.getMessage());
		}
	}

	/**
	 * Closes the result set before its statement. Either may be null, as in ejecuta, which passes
	 * no result set.
	 */
	public void closeResultSet(PreparedStatement stat, ResultSet rs) throws DatosException {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stat != null) {
				stat.close();
			}
		} catch (SQLException sqle) {
			logger.fatal(entidad + " closeResultSet()", sqle);
			throw new DatosException(sqle.getMessage());
		}
	}
}

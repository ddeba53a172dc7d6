/*
 * Session bean that reads and writes empresario rows in SI_EMPR. Reads go through
 * EmpresarioConsultas, which opens and closes a connection for each query. Writes go through
 * ejecuta, which uses the caller's connection when one is given and otherwise opens and closes its
 * own. A missing row becomes DatosException("NO_EXISTE_EPR"), except in obtenDatosSispe, which
 * turns any DatosException into an error code inside the returned map. The lifecycle callbacks are
 * empty and the bean keeps no state per client.
 */
package net.zenremex.empresario;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.util.datos.UtilidadesDatos;
import net.zenremex.empresario.local.EmpresarioConsultas;

import org.apache.log4j.Logger;

/**
 * Fachada de Empresario sobre la tabla SI_EMPR (EMA_COD, EMA_NIF, EMA_RAZ_SOC, EMA_FEC_DES).
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class EJBFachadaEmpresarioEJB implements SessionBean {

	static Logger logger = Logger.getLogger(EJBFachadaEmpresarioEJB.class.getName());
	// All writes made with ejecuta share this helper, which is labelled "EPR" for logging.
	private UtilidadesDatos util = new UtilidadesDatos("EPR");

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
	}

	public boolean existeEmpresario(String nif, String emaCod) throws DatosException {
		return consulta(nif, emaCod) != null;
	}

	public InfoEpr consultaEmpresarioHistorico(InterfaceSesionUsuario isu, String nif) throws DatosException {
		// A null emaCod drops the EMA_COD filter, so the row is found by NIF alone.
		return consultaClaveEmpresario(isu, nif, null);
	}

	public InfoEpr consultaClaveEmpresario(InterfaceSesionUsuario isu, String nif, String emaCod) throws DatosException {
		InfoEpr epr = consulta(nif, emaCod);
		if (epr == null) {
			throw new DatosException("NO_EXISTE_EPR");
		}
		return epr;
	}

	/** Da de alta un empresario nuevo con la razón social CAM_EPR_RAZ_SOC de los datos. */
	public InfoEpr altaEmpresario(InterfaceSesionUsuario isu, String nif, InfoEpl datos) throws DatosException {
		// The sequence assigns EMA_COD and AUD_FEC records the current moment. The row is then
		// read back by NIF so the returned map includes the new code.
		ejecuta(null, "INSERT INTO SI_EMPR (EMA_COD, EMA_NIF, EMA_RAZ_SOC, AUD_FEC, AUD_USR_ID) VALUES (NEXT VALUE FOR SEQ_SI_EMPR, ?, ?, ?, ?)",
				new Object[] {nif, datos.get("CAM_EPR_RAZ_SOC"), new Fecha().fecha2Timestamp(), isu.getIdUsuario()});
		return consultaClaveEmpresario(isu, nif, null);
	}

	/** Vuelve a activar el empresario del NIF y devuelve su EMA_COD. */
	public String activaEmpresarioLocal(InterfaceSesionUsuario isu, String nif, InfoEpl datos) throws DatosException {
		// An update count of zero means no row had this NIF. Clearing EMA_FEC_DES is the whole
		// change, apart from the audit columns.
		if (ejecuta(null, "UPDATE SI_EMPR SET EMA_FEC_DES = NULL, AUD_FEC = ?, AUD_USR_ID = ? WHERE EMA_NIF = ?",
				new Object[] {new Fecha().fecha2Timestamp(), isu.getIdUsuario(), nif}) == 0) {
			throw new DatosException("NO_EXISTE_EPR");
		}
		return (String) consultaClaveEmpresario(isu, nif, null).get("CAM_EPR_COD");
	}

	/** Cambio del NIF del empresario: de CAM_EPR_IDE_EPR_SEC (anterior) a CAM_EPR_IDE_EPR_PRI (nuevo), en la conexión recibida. */
	public void realizarCambioIdentificadorLocal(InterfaceSesionUsuario isu, Connection con, Map datos) throws DatosException {
		// Because a connection is passed in, ejecuta neither opens nor closes it. Zero rows
		// matching the former NIF in CAM_EPR_IDE_EPR_SEC throws NO_EXISTE_EPR.
		if (ejecuta(con, "UPDATE SI_EMPR SET EMA_NIF = ?, AUD_FEC = ?, AUD_USR_ID = ? WHERE EMA_NIF = ?",
				new Object[] {datos.get("CAM_EPR_IDE_EPR_PRI"), new Fecha().fecha2Timestamp(), isu.getIdUsuario(), datos.get("CAM_EPR_IDE_EPR_SEC")}) == 0) {
			throw new DatosException("NO_EXISTE_EPR");
		}
	}

	/** Los datos del empresario de CAM_EPR_IDE, o el error NO_EXISTE_EPR. */
	public InfoComunicaciones obtenDatosSispe(InterfaceSesionUsuario isu, InfoComunicaciones datos) {
		InfoComunicaciones solucion = new InfoComunicaciones();
		try {
			// On success the fresh map gets CAM_EPR_COD, CAM_EPR_IDE and CAM_EPR_RAZ_SOC. On
			// failure it holds only ERRORES, for example ["NO_EXISTE_EPR"] or ["SQL_EXCEPTION"].
			solucion.putAll(consultaClaveEmpresario(isu, (String) datos.get("CAM_EPR_IDE"), null));
		} catch (DatosException de) {
			logger.warn("obtenDatosSispe()", de);
			solucion.addError(de.getMensaje());
		}
		return solucion;
	}

	private InfoEpr consulta(String nif, String emaCod) throws DatosException {
		return new EmpresarioConsultas().consultaEmpresario(nif, emaCod);
	}

	/** Ejecuta una actualización en la conexión dada, o en una propia si es null; devuelve las filas tratadas. */
	private int ejecuta(Connection conexion, String sql, Object[] parametros) throws DatosException {
		// The argument is kept apart from con so that finally can tell whether this method opened
		// the connection and must close it.
		Connection con = conexion;
		PreparedStatement stat = null;
		try {
			if (con == null) con = util.getConnectionTX();
			stat = con.prepareStatement(sql);
			// Binds parameters in array order to the 1-based placeholders, so the array must match
			// the "?" marks one for one. setObject passes null values and Timestamps through.
			for (int i = 0; i < parametros.length; i++) {
				stat.setObject(i + 1, parametros[i]);
			}
			return stat.executeUpdate();
		} catch (SQLException sqle) {
			logger.error("ejecuta()", sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			// Closes the statement first. The connection is closed only when it was opened here; a
			// connection from the caller stays open.
			util.closeResultSet(stat, null);
			if (conexion == null) util.closeConnection(con);
		}
	}
}

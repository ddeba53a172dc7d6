/*
 * Reads one SI_EMPR row, filtered by NIF, by EMA_COD or by both, into an InfoEpr with keys
 * CAM_EPR_COD, CAM_EPR_IDE and CAM_EPR_RAZ_SOC. existeEmaCod builds on consultaEmpresario. Each
 * query opens its own transactional connection and closes it in finally.
 */
package net.zenremex.empresario.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.zenremex.clases.DatosException;
import net.obj.InfoEpr;
import net.util.datos.UtilidadesDatos;

import org.apache.log4j.Logger;

/**
 * Consultas de la tabla de empresarios SI_EMPR.
 */
public class EmpresarioConsultas {

	static Logger logger = Logger.getLogger(EmpresarioConsultas.class.getName());

	/** El EMA_COD del empresario con ese NIF, o "-1" si no existe. */
	public String existeEmaCod(String nif) throws DatosException {
		InfoEpr epr = consultaEmpresario(nif, null);
		return epr == null ? "-1" : (String) epr.get("CAM_EPR_COD");
	}

	/** El empresario del NIF y/o EMA_COD dados (los null no filtran), o null si no existe. */
	@SuppressWarnings("unchecked")
	public InfoEpr consultaEmpresario(String nif, String emaCod) throws DatosException {
		// "WHERE 1 = 1" lets each optional filter be added as " AND ..." without tracking whether
		// it is the first condition.
		String sql = "SELECT EMA_COD, EMA_NIF, EMA_RAZ_SOC FROM SI_EMPR WHERE 1 = 1";
		sql += (nif != null) ? " AND EMA_NIF = ?" : "";
		sql += (emaCod != null) ? " AND EMA_COD = ?" : "";
		UtilidadesDatos util = new UtilidadesDatos("EPR");
		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			con = util.getConnectionTX();
			stat = con.prepareStatement(sql);
			// The index follows the placeholders that were appended. With both filters, nif binds
			// at 1 and emaCod at 2; with emaCod alone, it binds at 1.
			int i = 1;
			if (nif != null) stat.setString(i++, nif);
			if (emaCod != null) stat.setString(i, emaCod);
			rs = stat.executeQuery();
			// Only the first row is read. When both arguments are null the query has no filter,
			// and the result is whichever row the database returns first.
			if (!rs.next()) {
				return null;
			}
			InfoEpr epr = new InfoEpr();
			epr.put("CAM_EPR_COD", rs.getString("EMA_COD"));
			epr.put("CAM_EPR_IDE", rs.getString("EMA_NIF"));
			epr.put("CAM_EPR_RAZ_SOC", rs.getString("EMA_RAZ_SOC"));
			return epr;
		} catch (SQLException sqle) {
			logger.error("consultaEmpresario()", sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			util.closeResultSet(stat, rs);
			util.closeConnection(con);
		}
	}
}

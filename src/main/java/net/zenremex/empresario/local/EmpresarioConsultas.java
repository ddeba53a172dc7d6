package net.zenremex.empresario.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.zenremex.clases.DatosException;
import net.util.datos.UtilidadesDatos;

import org.apache.log4j.Logger;

/**
 * Consultas de la tabla de empresarios SI_EMPR.
 */
public class EmpresarioConsultas {

	static Logger logger = Logger.getLogger(EmpresarioConsultas.class.getName());

	/** El EMA_COD del empresario con ese NIF, o "-1" si no existe. */
	public String existeEmaCod(String nif) throws DatosException {
		UtilidadesDatos util = new UtilidadesDatos("EPR");
		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		String resultado = "-1";
		try {
			con = util.getConnectionTX();
			stat = con.prepareStatement("SELECT EMA_COD FROM SI_EMPR WHERE EMA_NIF = ?");
			stat.setString(1, nif);
			rs = stat.executeQuery();
			if (rs.next()) {
				resultado = rs.getString(1);
			}
		} catch (SQLException sqle) {
			logger.error("existeEmaCod()", sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			util.closeResultSet(stat, rs);
			util.closeConnection(con);
		}
		return resultado;
	}
}

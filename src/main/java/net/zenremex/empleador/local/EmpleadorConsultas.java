/*
 * Reads employer records from several database tables and copies them into maps, InfoEpl objects
 * or lists of maps for callers. Methods that receive a Connection use it and leave it open,
 * closing only their own statement and result set. Methods without one obtain a connection from
 * getConnectionTX and close it in their finally block. Most methods turn an SQLException into a
 * DatosException by looking up its vendor error code in the inherited correspondenciaErrores map,
 * falling back to "SQL_EXCEPTION". The nested RegimenCotizacionPredicate splits contribution
 * accounts by the "0000" regime.
 */
package net.zenremex.empleador.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.clases.fecha.FechaException;
import net.obj.InfoEpl;
import net.obj.UtilesInfo;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.log4j.Logger;

/**
 * Query side of Empleador; it declares no instance state of its own and relies on the inherited
 * correspondenciaCam, correspondenciaErrores and getConnectionTX.
 */
public class EmpleadorConsultas extends Empleador {

	/**
	 * Shared by every method; most debug messages are built only when isDebugEnabled() is true, so
	 * the SQL text is not concatenated when debug logging is off.
	 */
	static Logger logger = Logger.getLogger(EmpleadorConsultas.class.getName());


	/**
	 * M&eacute;todo que devuelve los datos de un determinado empleador.
	 * Versi&oacute;n que hace uso de la conexi&oacute;n pasada por par&aacute;metro.
	  */
	public void consultaEmpleador(Connection con, String eplCod, HashMap resultado) throws DatosException {
		PreparedStatement stat = null;
		ResultSet rs = null;
		ResultSetMetaData meta = null;
		// Selects every column so that the loop below can copy whatever columns the table has,
		// using the inherited correspondenciaCam to turn each column name into the key stored in
		// resultado.
		String sql = "SELECT * ";
		sql += " FROM API_EMPL_NIF_INT";
		sql += " WHERE EPL_COD = ?";
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("CONSULTA TABLA DATOS EMPLEADOR: " + sql);
			}
			stat = con.prepareStatement(sql);
			stat.setString(1, eplCod);
			rs = stat.executeQuery();
			meta = rs.getMetaData();
			String nombre = "";
			int tipo = 0;
			boolean hayDatos = false;
			// Every matching row is copied into the same map, so if EPL_COD matched more than one
			// row, values from later rows overwrite earlier ones key by key.
			while (rs.next()) {
				hayDatos = true;
				for (int i=1; i<= meta.getColumnCount(); i++) {
					nombre = meta.getColumnName(i);
					tipo = meta.getColumnType(i);
					if (logger.isDebugEnabled()){
						logger.debug(i + ".-COLUMNA = " + nombre);
					}
					// The column type decides the stored object: DECIMAL and FLOAT become
					// BigDecimal, DATE, TIME and TIMESTAMP are wrapped in Fecha through
					// getTimestamp, and every other type, NUMERIC and INTEGER included, is stored
					// as a String.
					switch (tipo) {
						case Types.DECIMAL:
						case Types.FLOAT:
							resultado.put(correspondenciaCam.get(nombre), rs.getBigDecimal(i));
							break;
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP:
							resultado.put(correspondenciaCam.get(nombre), new Fecha(rs.getTimestamp(i)));
							break;
						default:
							resultado.put(correspondenciaCam.get(nombre), rs.getString(i));
					}
				}

			}
			// An empty result is reported by exception rather than by an empty map; this
			// DatosException is not an SQLException, so it skips the catch below and reaches the
			// caller, while finally still closes the statement.
			if (!hayDatos) {
				if (logger.isDebugEnabled())
					logger.debug("LA BBDD DICE QUE NO HAY DATOS");
				throw new DatosException("NO_EXISTE_EPL");
			}
		} catch (SQLException sqle) {
			logger.warn("consultaEmpleador()",sqle);
			// The vendor error code is turned into a string key, so code 1234 is looked up as
			// "1234"; only codes absent from the map end as the generic "SQL_EXCEPTION".
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			}
			logger.error("consultaEmpleador()",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			// Only the result set and statement are closed, in that order; the connection is left
			// open for the caller.
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaEmpleador() al cerrar la conexion",sqle);
			}
		}

	} // Fin consultaEmpleador()
	
	
	/**
	 * M&eacute;todo que devuelve los datos de un empleador asociado a un empresario concreto.
	 * @param con Connection
	 * @param eplCod String
	 * @param nifEmpresario String
	 * @param resultado mapa donde se dejan los datos del empleador
	 * @throws DatosException
	 */
		public void consultaEmpleador(Connection con, String eplCod, String nifEmpresario, HashMap resultado)throws DatosException {
			PreparedStatement stat = null;
			ResultSet rs = null;
			ResultSetMetaData meta = null;
			// Same column copy as the two-argument version, but the extra EMA_NIF condition means
			// an EPL_COD linked to a different business owner yields "NO_EXISTE_EPL".
			String sql = "SELECT * ";
			sql += " FROM API_EMPL_NIF_INT";
			sql += " WHERE EPL_COD = ?";
			sql += " AND EMA_NIF = ?";
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("CONSULTA TABLA DATOS EMPLEADOR: " + sql);
				}
				stat = con.prepareStatement(sql);
				stat.setString(1, eplCod);
				stat.setString(2, nifEmpresario);
				rs = stat.executeQuery();
				meta = rs.getMetaData();
				String nombre = "";
				int tipo = 0;
				boolean hayDatos = false;
				while (rs.next()) {
					hayDatos = true;
					for (int i=1; i<= meta.getColumnCount(); i++) {
						nombre = meta.getColumnName(i);
						tipo = meta.getColumnType(i);
						if (logger.isDebugEnabled()) {
							logger.debug(i + ".-COLUMNA = " + nombre);
						}
						switch (tipo) {
							case Types.DECIMAL:
							case Types.FLOAT:
								resultado.put(correspondenciaCam.get(nombre), rs.getBigDecimal(i));
								break;
							case Types.DATE:
							case Types.TIME:
							case Types.TIMESTAMP:
								resultado.put(correspondenciaCam.get(nombre), new Fecha(rs.getTimestamp(i)));
								break;
							default:
								resultado.put(correspondenciaCam.get(nombre), rs.getString(i));
						}
					}
				}
				// Unlike the other overload, nothing is logged before this exception; SQL errors
				// here are logged at error level before the code lookup.
				if (!hayDatos) {
					throw new DatosException("NO_EXISTE_EPL");
				}
			} catch (SQLException sqle) {
				logger.error("consultaEmpleador()",sqle);
				if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
					throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
				}
				throw new DatosException("SQL_EXCEPTION");
			} finally {
				try {
					if (rs != null) rs.close();
					if (stat != null) stat.close();
				} catch (SQLException sqle) {
					logger.fatal("consultaEmpleador() Error al cerrar conexiones ",sqle);
				}
			}

		} // Fin consultaEmpleador()_2
	

	/**
	 * M&eacute;todo para consultar el CCAA_EPL_CNAE de la tabla API_EMPL_INT referente al eplCod.
	 * @param eplCod String
	 * @return
	 * @throws DatosException
	 */
	public String consultaCNAE(String eplCod) throws DatosException{
		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		String resultado = null;
		try {
			// This method owns its connection, obtains it here and closes it in finally; only
			// SQLException is translated, so any other exception reaches the caller unchanged.
			con = this.getConnectionTX();
			String sql = " SELECT CCAA_EPL_CNAE FROM API_EMPL_INT";
			sql += " WHERE EPL_COD = ?";
			stat = con.prepareStatement(sql);
			stat.setString(1, eplCod);
			rs = stat.executeQuery();
			// If several rows match, the value from the last one read is returned; with no rows
			// the result stays null, exactly as when the column itself is NULL.
			while (rs.next()) {
				resultado = rs.getString(1);
			}
		} catch (SQLException sqle) {
			logger.warn("consultaCNAE()", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			}
			logger.error("consultaCNAE()",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (con != null) con.close();
			} catch (Exception e) {
				logger.fatal("consultaCNAE() Error al cerrar conexiones ",e);
			}
		}
		return resultado;
	}



	public InfoEpl consultaUltimaCCC(InterfaceSesionUsuario isu, String nifEmpresario) throws DatosException {
		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		boolean existe = false;
		// The InfoEpl is built before the query so that, on a miss, the caller still gets an
		// object carrying the session and an error entry instead of an exception.
		InfoEpl resultado = new InfoEpl();
		HashMap indicadores = new HashMap();
		
		resultado.setInterfaceTV(isu);
		
		try {
			con = this.getConnectionTX();
			String sql = " SELECT EPL_REG_COT, EPL_NUM_COT, EPL_PRO_COT, "
					+ "EMA_NIF, EMA_COD, EPL_COD,  EPL_FEC_DES, EPL_FEC_INC, IND_NIV_01"
				+ " FROM API_EMPL_NIF_INT WHERE EMA_NIF = ?" + " ORDER BY EPL_FEC_INC DESC";
			stat = con.prepareStatement(sql);
			stat.setString(1, nifEmpresario);
			if (logger.isDebugEnabled()) {
				logger.debug("LA SQL A EJECUTAR ES = " + sql);
			}
			rs = stat.executeQuery();
			existe = false;
			if (rs.next()) {
				existe=true;
				resultado.put("CAM_EPL_COD",rs.getString("EPL_COD"));
				resultado.put("CAM_EPR_COD",rs.getString("EMA_COD"));
				resultado.put("CAM_EPR_IDE",rs.getString("EMA_NIF"));
				resultado.put("CAM_EPL_NUM_SEC",rs.getString("EPL_NUM_COT"));
				resultado.put("CAM_EPL_REG_COT",rs.getString("EPL_REG_COT"));
				resultado.put("CAM_EPL_PRO_COT",rs.getString("EPL_PRO_COT"));
				// Both dates are converted to text with fechaAString, unlike consultaEmpleador,
				// which stores Fecha objects.
				resultado.put("CAM_EPL_FEC_DES",new Fecha(rs.getTimestamp("EPL_FEC_DES")).fechaAString());
				resultado.put("CAM_EPL_FEC_INC_SEP",new Fecha(rs.getTimestamp("EPL_FEC_INC")).fechaAString());
				// Both indicator keys receive the value of the IND_NIV_01 column, and the map is
				// attached to the result as its level indicators.
				indicadores.put("IND_NIV_01",rs.getString("IND_NIV_01"));
				indicadores.put("IND_NIV_00",rs.getString("IND_NIV_01"));
				resultado.setIndicadoresNivel(indicadores);
				UtilesInfo.mostrar(resultado);
			}
			if (existe) {
				// PROCEDENCIA is set only when a row was found; on a miss the result carries the
				// "NO_EXISTE_EPL" error added below instead.
				resultado.put("PROCEDENCIA","PROCEDENCIA_CCAA");
				if (logger.isDebugEnabled()) {
					logger.debug("EL RESULTADO DE LA CONSULTA ES ");
				}
				UtilesInfo.mostrar(resultado);
				if (logger.isDebugEnabled()) {
					logger.debug("LOS INDICADORES SON " + resultado.getIndicadoresNivel());
				}
			} else {
				resultado.addError("NO_EXISTE_EPL");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("EL INFO_EPL DEVUELTO= " + resultado);
			}
		} catch (SQLException sqle) {
			logger.warn("consultaUltimaCCC() ", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			}
				logger.error("consultaUltimaCCC() ", sqle);
				throw new DatosException("SQL_EXCEPTION");
		} catch (Exception fe){
				logger.error("consultaUltimaCCC() ", fe);
				throw new DatosException(fe.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (con != null) con.close();
			} catch (Exception e) {
				logger.fatal("consultaUltimaCCC() Error al cerrar conexiones",e);
			}
		}
		return resultado;
	} // Fin consultaUltimaCCC()


	public String existeEplCod(String regCot, String numCot, String provCot, String nifEmpresario) throws DatosException {
		Connection con = null;
		try {
			con = this.getConnectionTX();
			String resultado = null;
			// A null NIF selects the overload that searches API_EMPL_INT by contribution key
			// alone; otherwise the search runs on API_EMPL_NIF_INT and also requires EMA_NIF to
			// match.
			if(nifEmpresario== null)
				resultado =existeEplCod(con, regCot, numCot, provCot);
			else
				resultado =existeEplCod(con, regCot, numCot, provCot, nifEmpresario);

			return resultado;
		} catch (DatosException e) {
			logger.warn("existeEplCod()",e);
			throw e;
		} finally {
			try {
				if (con != null) con.close();
			} catch (SQLException sqle) {
				logger.fatal("existeEplCod() Error al cerrar la conexion ",sqle);
			}
		}
	}
	
	public String existeEplCod(Connection con, String regCot, String numCot, String provCot, String nifEmpresario) throws DatosException{
		PreparedStatement stat = null;
		ResultSet rs = null;
		// "-1" is the not-found marker; a found code replaces it, the last row read wins when
		// several match, and a NULL EPL_COD column would replace it with null.
		String resultado = "-1";
		try {
			String sql =  " SELECT EPL_COD FROM API_EMPL_NIF_INT"
			+ " WHERE EPL_REG_COT = ?"
			+ " AND EPL_NUM_COT = ?"
			+ " AND EPL_PRO_COT = ?"
			+ " AND EMA_NIF = ?";
			if (logger.isDebugEnabled()) {
				logger.debug(">>> existeEplCod. SQL = " + sql);
			}
			stat = con.prepareStatement(sql);
			stat.setString(1, regCot);
			stat.setString(2, numCot);
			stat.setString(3, provCot);
			stat.setString(4, nifEmpresario);
			rs = stat.executeQuery();
			while (rs.next()) {
				if (logger.isDebugEnabled())
					logger.debug("HAY DATOS");
				resultado = rs.getString(1);
			}
			if (logger.isDebugEnabled())
				logger.debug("La clave asociada a " + regCot + numCot + provCot + "--" + nifEmpresario + " es = " + resultado);
		} catch (SQLException sqle) {
			logger.warn("existeEplCod() ",sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			}
			logger.error("existeEplCod() ",sqle);
			throw new DatosException("SQL_EXCEPTION"); 
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("existeEplCod() Error al cerrar conexion ",sqle);
			}
		}
		return resultado;
	}


	/**
	 * Comprueba si existe la clave REG_COT+NUM_COT+PRO_COT en la tabla
	 * API_EMPL_INT.
	 * 
	 * @param regCot
	 * @param numCot
	 * @param provCot
	 * @return
	 */
	public String existeEplCod(Connection con, String regCot, String numCot,
			String provCot) throws DatosException {
		PreparedStatement stat = null;
		ResultSet rs = null;
		// Same "-1" convention as the NIF overload, so callers tell a missing key from a found one
		// by comparing with "-1".
		String resultado = "-1";
		try {
			String sql = " SELECT EPL_COD FROM API_EMPL_INT"
					+ " WHERE EPL_REG_COT = ?"
					+ " AND EPL_NUM_COT = ?" + " AND "
					+ "EPL_PRO_COT = ?";
			if (logger.isDebugEnabled()) {
				logger.debug(">>> existeEplCod. SQL = " + sql);
			}
			stat = con.prepareStatement(sql);
			stat.setString(1, regCot);
			stat.setString(2, numCot);
			stat.setString(3, provCot);
			rs = stat.executeQuery();
			while (rs.next()) {
				if (logger.isDebugEnabled()) {
					logger.debug("HAY DATOS");
				}
				resultado = rs.getString(1);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("La clave asociada a " + regCot + numCot + provCot
						+ "--" + " es = " + resultado);
			}
		} catch (SQLException sqle) {
			logger.warn("existeEplCod() ",sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			}
			logger.error("existeEplCod() ",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("existeEplCod() Error al cerrar conexion ",sqle);
			}
		}
		return resultado;
	}

	public String consultaIndicadorNivel(Connection con, String eplCod) throws DatosException {
		PreparedStatement stat = null;
		ResultSet rs = null;
		// Three outcomes: "-1" when no row matches EPL_COD, null when the row exists but
		// IND_NIV_01 is NULL, or the column text otherwise; only the first row is read.
		String resultado = "-1";
		try {
			logger.debug("SE ESTA CONSULTANDO EL INDICADOR_NIVEL");
			String sql = "SELECT IND_NIV_01 ";
			sql += " FROM API_EMPL_INT";
			sql += " WHERE EPL_COD = ?";
			stat = con.prepareStatement(sql);
			stat.setString(1, eplCod);
			rs = stat.executeQuery();
			if (rs.next())
					resultado = rs.getString(1);
		} catch (SQLException sqle) {
			logger.error("consultaIndicadorNivel() ", sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			}
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaIndicadorNivel() Error al cerrar conexion ",sqle);
			}
		}
		return resultado;
	}
	
	/**
	 * Devuelve si el EPL_COD en la BBDD tiene valores compuestos en la CLAVE
	 * REG_COT+NUM_COT+PRO_COT.
	 */
	public String existeClaveCompuesta(String eplCod) throws DatosException {
		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		String resultado = null;
		try {
			String sql = " SELECT EPL_REG_COT, EPL_NUM_COT, "
					+ "EPL_PRO_COT  FROM API_EMPL_INT"
					+ " WHERE EPL_COD = ?";
			con = this.getConnectionTX();
			stat = con.prepareStatement(sql);
			stat.setString(1, eplCod);
			rs = stat.executeQuery();
			if (rs.next()) {
				String regimen = rs.getString("EPL_REG_COT");
				String numero = rs.getString("EPL_NUM_COT");
				String provincia = rs.getString("EPL_PRO_COT");
				// Joins the three key parts with commas, so regimen "A", numero "B" and provincia
				// "C" give "A,B,C"; a NULL column appears as the text "null", and no row leaves
				// the result null.
				resultado = regimen + "," + numero + "," + provincia;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("La clave asociada al EPL_COD " + eplCod + " es = "+ resultado);
			}
		} catch (SQLException sqle) {
			logger.warn("existeClaveCompuesta() ",sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			}
			logger.error("existeClaveCompuesta() ",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (con != null) con.close();
			} catch (SQLException sqle) {
				logger.fatal("existeClaveCompuesta() Error al cerrar conexion ",sqle);
			}
		}
		return resultado;
	}

	/**
	 * Devuelve los datos de las ofertas asociadas a un determinado empleador
	 * @param eplCod
	 * @return ArrayList de HashMaps con los datos necesarios para búsquedas
	 * de oferta, o null si hay error
	 */
	public ArrayList consultaIDOfertasEmpleador(String eplCod) {
		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		HashMap hmvacio = null;
		// The caller gets an empty list when the employer has no offers and null on any
		// DatosException or SQLException, so null and empty must be told apart.
		ArrayList resultado = new ArrayList();
		try {
			String sql = "select CMA_COD, OFE_ANO, OFE_NUM_SEC, OFE_SEC from API_OFER_G1_INT where EPL_COD = ?";
			con = this.getConnectionTX();
			stat = con.prepareStatement(sql);
			stat.setString(1, eplCod);
			rs = stat.executeQuery();
			hmvacio = new HashMap();
			while (rs.next()) {
				// Each row gets its own map cloned from an empty one, so no entries are shared
				// between rows.
				HashMap hm = (HashMap) hmvacio.clone();
				hm.put("CAM_OFE_COD_AUT", rs.getString("CMA_COD"));
				hm.put("CAM_OFE_ANO_REG", rs.getString("OFE_ANO"));
				hm.put("CAM_OFE_NUM_SEC", rs.getString("OFE_NUM_SEC"));
				hm.put("CAM_OFE_IDE_OFE", rs.getString("OFE_SEC"));
				resultado.add(hm);
			}
		} catch (DatosException e) {
			logger.error("Datos error. ",e);
			// Returning from the catch still runs finally, so resources are closed before null
			// reaches the caller.
			return null;
		} catch (SQLException e) {
			logger.error("SQLException. ",e);
			return null;
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
				if (con != null) con.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaIDOfertasEmpleador() Error al cerrar conexion ",sqle);
			}
		}
		return resultado;
	}



	/**
	 * M&eacute;todo que consulta en la base de datos los empleadores que cumplen los criterios
	 * de b&uacute;squeda y deja la lista en resultado bajo la clave EPL_TABLA_NIF
	 */
	public void consultaListaNifsEpr(Connection con, InfoEpl datosCerca, InfoEpl resultado) throws DatosException {
		// Only the company name is upper-cased before matching; postcode, municipality, NIF and
		// trade name are used as given, and a null name stays null so its filter is skipped.
		String razonSocial = (datosCerca.get("CAM_EPR_RAZ_SOC") != null)? ((String) datosCerca.get("CAM_EPR_RAZ_SOC")).toUpperCase(): (String) datosCerca.get("CAM_EPR_RAZ_SOC") ;
		String cp = (String)datosCerca.get("CAM_EPL_COD_POS");
		String municipio = (String)datosCerca.get("CAM_EPL_MUN");
		String dni = (String)datosCerca.get("CAM_EPR_IDE");
		String nombreComercial = (String)datosCerca.get("CAM_EPL_NOM_COM");
		
		PreparedStatement stat = null;
		ResultSet rs = null;
		List<String> parametros = new ArrayList<String>();
		
		// The base query keeps active rows (epl_fec_des null) of business owners that have more
		// than one active account, at least one of them in regime "0000"; the optional filters
		// below narrow that set.
		String sql = "SELECT " +
				"e.EMA_COD, " +
				"e.EPL_COD, " +
				"e.EMA_NIF, "+
				"e.EMA_RAZ_SOC," + 
				"e.EPL_REG_COT, " +
				"e.EPL_PRO_COT," +
				"e.EPL_NUM_COT," +
				"e.VIA_COD," +
				"e.EPL_NOM_VIA," +
				"e.EPL_NUM_VIA," +
				"e.MUN_COD, " +
				"e.CPS_COD, " +
				"e.CCAA_EPL_NOM_COM " +
			"FROM si_empr r, " +
					"(SELECT count(*), ema_cod FROM si_empl WHERE epl_fec_des is null GROUP BY ema_cod HAVING count(*) > 1) c, " +
					"si_empl e " +
			"WHERE " +
				"r.ema_cod = c.ema_cod " +
				"AND r.ema_cod IN (SELECT ema_cod FROM si_empl WHERE epl_reg_cot = '0000' and epl_fec_des is null) " +
				"AND r.ema_cod = e.ema_cod " +
				"AND e.epl_fec_des is null " ;
		
		try {
			// Each filter appends one placeholder and adds its value to parametros in the same
			// order, so the binding loop matches them by position. For example, razonSocial "ACME"
			// and cp "28001" add "and e.EMA_RAZ_SOC LIKE ?" and "and e.CPS_COD=?" with parameters
			// "%ACME%" and "28001".
			if (razonSocial != null){
				sql += " and e.EMA_RAZ_SOC LIKE ?";
				parametros.add("%" + razonSocial + "%");
			}
			if (cp != null){
				sql += " and e.CPS_COD=?";
				parametros.add(cp);
			}
			if (municipio != null){
				sql += " and e.MUN_COD=?";
				parametros.add(municipio);
			}
			// The NIF is a prefix match ("dni%"), while company name and trade name match anywhere
			// in the text ("%value%").
			if (dni != null){
				sql += " and e.EMA_NIF LIKE ?";
				parametros.add(dni + "%");
			}
			if (nombreComercial != null){
				sql += " and e.CCAA_EPL_NOM_COM LIKE ?";
				parametros.add("%" + nombreComercial + "%");
			}
			sql += " order by r.EMA_NIF ";
			if (logger.isDebugEnabled()){
				logger.debug("CONSULTA TABLA DATOS LISTA NIF: " + sql);
			}
			stat = con.prepareStatement(sql);
			// JDBC parameters are numbered from 1, hence i + 1 for the list index that starts at
			// 0.
			for (int i = 0; i < parametros.size(); i++) {
				stat.setString(i + 1, parametros.get(i));
			}
			if (logger.isDebugEnabled()){
				logger.debug("STATEMENT REALIZADO.");
			}
			rs = stat.executeQuery();

			List<Map<String, String>> hija = new ArrayList<Map<String, String>>(); 
			while (rs.next()) {
				Map<String, String> ocurrencia = new HashMap<String, String>();
				ocurrencia.put("CAM_EPR_COD", 	rs.getString("EMA_COD"));
				ocurrencia.put("CAM_EPR_IDE", 	rs.getString("EMA_NIF"));
				ocurrencia.put("CAM_EPR_RAZ_SOC", rs.getString("EMA_RAZ_SOC"));
				ocurrencia.put("CAM_EPL_COD", rs.getString("EPL_COD"));
				// The account is composed as regime-province-number, so parts "R", "P" and "N"
				// give "R-P-N"; the address joins VIA_COD, ". ", street name, a space and number,
				// and any NULL part shows as "null".
				ocurrencia.put("CAM_EPL_CC", rs.getString("EPL_REG_COT")+"-"+rs.getString("EPL_PRO_COT")+"-"+rs.getString("EPL_NUM_COT"));
				ocurrencia.put("CAM_EPL_DIRECCION", rs.getString("VIA_COD")+". "+rs.getString("EPL_NOM_VIA")+" " +rs.getString("EPL_NUM_VIA"));
				ocurrencia.put("CAM_EPL_MUN", rs.getString("MUN_COD"));
				ocurrencia.put("CAM_EPL_COD_POS", rs.getString("CPS_COD"));
				ocurrencia.put("CAM_EPL_NOM_COM", rs.getString("CCAA_EPL_NOM_COM"));
				hija.add(ocurrencia);
			}
			// The whole list, possibly empty, is stored under EPL_TABLA_NIF; the method returns
			// nothing.
			resultado.put("EPL_TABLA_NIF",hija);
		} catch (SQLException sqle) {
			logger.warn("consultaListaNifsEpr()",sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			}
			logger.error("consultaListaNifsEpr()",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} catch (Exception fe){
			logger.error("consultaListaNifsEpr()",fe);
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaListaNifsEpr() Error al cerrar conexion ",sqle);
			}
		}
	}
	
	/**
	 * Consulta las cuentas de cotizaci&oacute;n del empresario y las separa en
	 * definitivas y provisionales (r&eacute;gimen 0000).
	 */
	public void consultaGestionCC(Connection con, InfoEpl datosCerca, InfoEpl resultado) throws DatosException {

		// Only the NIF drives the query; company name and business owner code are copied back into
		// the result unchanged, and a null NIF is bound as the pattern "null%".
		String dni = (String)datosCerca.get("CAM_EPR_IDE");
		String razon = (String)datosCerca.get("CAM_EPR_RAZ_SOC");
		String codEpr = (String)datosCerca.get("CAM_EPR_COD");
		
		PreparedStatement stat = null;
		ResultSet rs = null;
		
		// Same population as consultaListaNifsEpr, restricted to business owner NIFs starting with
		// dni and also returning IND_NIV_01.
		String sql = "SELECT " +
				"e.EMA_COD, " +
				"e.EPL_COD, " +
				"e.EMA_NIF, "+
				"e.EMA_RAZ_SOC," +
				"e.EPL_REG_COT, " +
				"e.EPL_PRO_COT," +
				"e.EPL_NUM_COT," +
				"e.VIA_COD," +
				"e.EPL_NOM_VIA," +
				"e.EPL_NUM_VIA," +
				"e.MUN_COD, " +
				"e.CPS_COD, " +
				"e.CCAA_EPL_NOM_COM, " +
				"e.IND_NIV_01 " +
			"FROM si_empr r, " +
					"(SELECT count(*), ema_cod FROM si_empl WHERE epl_fec_des is null GROUP BY ema_cod HAVING count(*) > 1) c, " +
					"si_empl e  " +
			"WHERE " +
				"r.ema_cod = c.ema_cod " +
				"AND r.ema_cod IN (SELECT ema_cod FROM si_empl WHERE epl_reg_cot = '0000' and epl_fec_des is null) " +
				"AND r.ema_cod = e.ema_cod " +
				"and r.EMA_NIF LIKE ? " +
				"and e.epl_fec_des is null " +
				"order by r.EMA_NIF" ;
		
		try {
			if (logger.isDebugEnabled()){
				logger.debug("CONSULTA TABLA DATOS LISTA NIF: " + sql);
			}
			stat = con.prepareStatement(sql);
			stat.setString(1, dni + "%");
			if (logger.isDebugEnabled()){
				logger.debug("STATEMENT REALIZADO.");
			}
			rs = stat.executeQuery();

			List<Map<String, String>> lista = new ArrayList<Map<String, String>>(); 
			while (rs.next()) {
				Map<String, String> ocurrencia = new HashMap<String, String>();
				ocurrencia.put("CAM_EPR_COD", 	rs.getString("EMA_COD"));
				ocurrencia.put("CAM_EPR_IDE", 	rs.getString("EMA_NIF"));
				ocurrencia.put("CAM_EPR_RAZ_SOC", rs.getString("EMA_RAZ_SOC"));
				ocurrencia.put("CAM_EPL_COD", rs.getString("EPL_COD"));
				ocurrencia.put("CAM_EPL_CC", rs.getString("EPL_REG_COT")+"-"+rs.getString("EPL_PRO_COT")+"-"+rs.getString("EPL_NUM_COT"));
				// The separate key parts are stored besides CAM_EPL_CC because
				// RegimenCotizacionPredicate reads CAM_EPL_REG_COT to classify each row.
				ocurrencia.put("CAM_EPL_REG_COT", rs.getString("EPL_REG_COT"));
				ocurrencia.put("CAM_EPL_PRO_COT", rs.getString("EPL_PRO_COT"));
				ocurrencia.put("CAM_EPL_NUM_SEC", rs.getString("EPL_NUM_COT"));
				ocurrencia.put("CAM_EPL_DIRECCION", rs.getString("VIA_COD")+". "+rs.getString("EPL_NOM_VIA")+" " +rs.getString("EPL_NUM_VIA"));
				ocurrencia.put("CAM_EPL_MUN", rs.getString("MUN_COD"));
				ocurrencia.put("CAM_EPL_COD_POS", rs.getString("CPS_COD"));
				ocurrencia.put("CAM_EPL_NOM_COM", rs.getString("CCAA_EPL_NOM_COM"));
				ocurrencia.put("IND_NIV_01",rs.getString("IND_NIV_01"));
				lista.add(ocurrencia);
			}
			resultado.put("CAM_EPR_IDE",dni);
			resultado.put("CAM_EPR_RAZ_SOC",razon);
			resultado.put("CAM_EPR_COD",codEpr);
			// CollectionUtils.select builds a new collection of matching rows: definitive accounts
			// have a regime other than "0000", provisional ones have "0000". A row with a null
			// regime is rejected by both predicates and so appears in neither list.
			resultado.put("EPL_TABLA_CC_DEFINITIVOS",CollectionUtils.select(lista, new RegimenCotizacionPredicate(false)));
			resultado.put("EPL_TABLA_CC_PROVISIONALES",CollectionUtils.select(lista, new RegimenCotizacionPredicate(true)));
		} catch (SQLException sqle) {
			logger.warn("consultaGestionCC()",sqle);
			if (correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode()))) {
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			}
			logger.error("consultaGestionCC()",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} catch (Exception fe){
			logger.error("consultaGestionCC()",fe);
			throw new DatosException(fe.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultaListaNifsEpr() Error al cerrar conexion ",sqle);
			}
		}
	}

	/**
	 * Selecciona las cuentas provisionales (r&eacute;gimen 0000) o, si provisional es false,
	 * las definitivas.
	 */
	public static class RegimenCotizacionPredicate implements Predicate{

	    /**
	     * Fixed regime code that marks a provisional account.
	     */
	    private final String codigo = "0000";
	    /**
	     * Boxed flag; a null value makes the comparison in evaluate throw, which is caught and
	     * yields false for every object.
	     */
	    private final Boolean provisional;
	    
	    public RegimenCotizacionPredicate(Boolean provisional){
	    	this.provisional = provisional;
	    }
		
		@Override
		public boolean evaluate(Object object) {
			try{
				// With provisional true the result is true only for regime "0000"; with
				// provisional false it is true only for any other non-null regime, so "0111"
				// passes the false predicate and fails the true one.
				if(provisional == true && ((Map<String,String>)object).get("CAM_EPL_REG_COT").equals(this.codigo)){
					return true;
				}
				else if(provisional == true)
					return false;
				else if(((Map<String,String>)object).get("CAM_EPL_REG_COT").equals(this.codigo))
					return false;
			}
			catch (Exception e){
				// A null regime, an object that is not a Map or a null flag all end here, so such
				// entries are never selected.
				return false;
			}
			
			// Reached only when provisional is false and the regime is not "0000".
			return true;
		}

	}
	
	
	
	/**
	 * M&eacute;todo para consultar los datos hist&oacute;ricos referentes a un empleador y empresario concretos.
	 * @param con Connection
	 * @param nifEmpr String
	 * @param regCotizacion String
	 * @param numCotizacion String
	 * @param provCotizacion String
	 * @return lista de cambios de empresario del empleador
	 * @throws DatosException
	 */
	public List<Map<String, Object>> consultHistoricoEmpleadorByEmpresario(Connection con, String nifEmpr, String regCotizacion, String numCotizacion, String provCotizacion) 
			throws DatosException {
		PreparedStatement stat = null;
		ResultSet rs = null;
		HashMap<String,Object> tmp = new HashMap<String,Object>();
		Map<String,Object> ocurrencia = null;
		List<Map<String,Object>> resultado = new ArrayList<Map<String,Object>>();
		StringBuilder sb = new StringBuilder();
		// Change log rows where the given NIF is either the old or the new business owner, limited
		// by EXISTS to employers whose API_EMPL_INT contribution key matches; newest changes come
		// first.
		sb.append("SELECT EPL_COD, EMA_COD_OLD, EMA_NIF_OLD, EMA_COD_NEW, EMA_NIF_NEW, AUD_FEC, AUD_USR_ID ");
		sb.append(" FROM API_HIST_EMPL_EMPR hist");
		sb.append(" WHERE (EMA_NIF_NEW = ? OR EMA_NIF_OLD = ?)");
		sb.append(" AND EXISTS (select 1 from API_EMPL_INT empl WHERE hist.EPL_COD = empl.EPL_COD AND epl_reg_cot = ? AND epl_pro_cot=? AND epl_num_cot = ?)"); 
		sb.append(" ORDER BY AUD_FEC DESC");
		try {
			if (logger.isDebugEnabled()){
				logger.debug("CONSULTA TABLA DATOS LISTA NIF: " + sb);
			}
			stat = con.prepareStatement(sb.toString());
			stat.setString(1, nifEmpr);
			stat.setString(2, nifEmpr);
			// Placeholders are bound in SQL order regime, province, number, which differs from the
			// parameter order of the method signature.
			stat.setString(3, regCotizacion);
			stat.setString(4, provCotizacion);
			stat.setString(5, numCotizacion);
			if (logger.isDebugEnabled()){
				logger.debug("STATEMENT REALIZADO.");
			}
			rs = stat.executeQuery();

			while (rs.next()) {
				// Each row gets its own map; the change date is kept as a Fecha object here,
				// unlike the date-range methods, which store getFechaCorta().
				ocurrencia = (Map<String,Object>) tmp.clone();
				ocurrencia.put("CAM_EPL_COD", rs.getString("EPL_COD"));
				ocurrencia.put("CAM_EPR_COD_OLD", rs.getString("EMA_COD_OLD"));
				ocurrencia.put("CAM_EPR_NIF_OLD", rs.getString("EMA_NIF_OLD"));
				ocurrencia.put("CAM_EPR_COD_NEW", rs.getString("EMA_COD_NEW"));
				ocurrencia.put("CAM_EPR_NIF_NEW", rs.getString("EMA_NIF_NEW"));
				ocurrencia.put("CAM_EPR_FEC_CAMBIO",new Fecha(rs.getTimestamp("AUD_FEC")));
				ocurrencia.put("CAM_EPR_USR_CAMBIO",rs.getString("AUD_USR_ID"));
				resultado.add(ocurrencia);
			}
		} catch (SQLException sqle) {
			// No error-code translation here: every SQLException becomes "SQL_EXCEPTION".
			logger.error("consultHistoricoEmpleadorByEmpresario() Error de conexion ",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultHistoricoEmpleadorByEmpresario() Error al cerrar conexion ",sqle);
			}
			
		}
		return resultado;
	}
	
	/**
	 * M&eacute;todo para consultar los cambios de empresario de los empleadores entre dos fechas.
	 * @param con Connection
	 * @param fecIni fecha inicial, puede ser nula
	 * @param fecFin fecha final, puede ser nula
	 * @param limit n&uacute;mero m&aacute;ximo de filas
	 * @return lista de cambios
	 * @throws DatosException
	 * @throws FechaException
	 */
	public List<Map<String, Object>> consultHistoricoEprEplByFecha(Connection con, Fecha fecIni, Fecha fecFin, String limit) 
			throws DatosException, FechaException {
		PreparedStatement stat = null;
		ResultSet rs = null;
		HashMap<String,Object> tmp = new HashMap<String,Object>();
		Map<String,Object> ocurrencia = null;
		List<Map<String,Object>> resultado = new ArrayList<Map<String,Object>>();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT EPL_COD, EMA_COD_OLD, EMA_NIF_OLD, EMA_COD_NEW, EMA_NIF_NEW, AUD_FEC, EPL_REG_COT, EPL_PRO_COT, EPL_NUM_COT ");
		sb.append(" FROM API_HIST_EMPL_EMPR hist WHERE ");
		// Both dates give a BETWEEN, only fecIni gives >=, only fecFin gives <=, and neither adds
		// nothing. Each fragment ends in " AND" so the ROWNUM clause always completes the WHERE;
		// with no dates the text reads "WHERE  ROWNUM <= ?". esNulo is called on both arguments,
		// so neither may be a null reference.
		if (!fecIni.esNulo()) {
			if (!fecFin.esNulo()) {
				// Dates go into the SQL text through fechaCorta2Query, and TRUNC drops the time
				// part of AUD_FEC so the comparison is by day.
				sb.append("TRUNC(AUD_FEC) BETWEEN "+fecIni.fechaCorta2Query()+" AND "+fecFin.fechaCorta2Query()+" AND");
			} else {
				sb.append("TRUNC(AUD_FEC) >= "+fecIni.fechaCorta2Query()+" AND");
			}
		} else if (!fecFin.esNulo()) {
			sb.append("TRUNC(AUD_FEC) <= "+fecFin.fechaCorta2Query()+" AND");
		}
		// ROWNUM caps the row count at limit; with no ORDER BY, which rows fall inside the cap
		// depends on the order the database returns them.
		sb.append(" ROWNUM <= ?");
		try {
			if (logger.isDebugEnabled()){
				logger.debug("CONSULTA TABLA DATOS HISTORIAL: " + sb);
			}
			stat = con.prepareStatement(sb.toString());
			// The limit is bound as a string and converted by the database when compared with
			// ROWNUM.
			stat.setString(1, limit);
			if (logger.isDebugEnabled()){
				logger.debug("STATEMENT REALIZADO.");
			}
			rs = stat.executeQuery();

			while (rs.next()) {
				ocurrencia = (Map<String,Object>) tmp.clone();
				ocurrencia.put("CAM_EPL_COD", rs.getString("EPL_COD"));
				ocurrencia.put("CAM_EPR_COD_OLD", rs.getString("EMA_COD_OLD"));
				ocurrencia.put("CAM_EPR_NIF_OLD", rs.getString("EMA_NIF_OLD"));
				ocurrencia.put("CAM_EPR_COD_NEW", rs.getString("EMA_COD_NEW"));
				ocurrencia.put("CAM_EPR_NIF_NEW", rs.getString("EMA_NIF_NEW"));
				// The change date is stored as the getFechaCorta() value of a Fecha built from
				// AUD_FEC; a FechaException from the date calls is not caught and reaches the
				// caller.
				ocurrencia.put("CAM_EPR_FEC_CAMBIO",new Fecha(rs.getTimestamp("AUD_FEC")).getFechaCorta());
				ocurrencia.put("CAM_EPL_REG_COT",rs.getString("EPL_REG_COT"));
				ocurrencia.put("CAM_EPL_PRO_COT",rs.getString("EPL_PRO_COT"));
				ocurrencia.put("CAM_EPL_COD_CUE_COT",rs.getString("EPL_NUM_COT"));
				resultado.add(ocurrencia);
			}
		} catch (SQLException sqle) {
			logger.error("consultHistoricoEmpleadorByEmpresario() Error de conexion ",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultHistoricoEmpleadorByEmpresario() Error al cerrar conexion ",sqle);
			}
			
		}
		return resultado;
	}
	
	
	/**
	 * M&eacute;todo para consultar los cambios de cuenta de cotizaci&oacute;n de los empleadores entre dos fechas.
	 * @param con Connection
	 * @param fecIni fecha inicial, puede ser nula
	 * @param fecFin fecha final, puede ser nula
	 * @param limit n&uacute;mero m&aacute;ximo de filas
	 * @return lista de cambios
	 * @throws DatosException
	 * @throws FechaException
	 */
	public List<Map<String, Object>> consultHistoricoCCCEmpleadorByFecha(Connection con, Fecha fecIni, Fecha fecFin, String limit) 
			throws DatosException, FechaException {
		PreparedStatement stat = null;
		ResultSet rs = null;
		HashMap<String,Object> tmp = new HashMap<String,Object>();
		Map<String,Object> ocurrencia = null;
		List<Map<String,Object>> resultado = new ArrayList<Map<String,Object>>();
		StringBuilder sb = new StringBuilder();
		// Same date filtering and row cap as consultHistoricoEprEplByFecha, applied to the
		// contribution-account change log and returning the previous and new key parts of each
		// change.
		sb.append("SELECT EPL_SEC_HIST, EPL_COD_ANT, EPL_COD_NEW, EMA_NIF, EPL_REG_COT_ANT, EPL_PRO_COT_ANT, EPL_NUM_COT_ANT, EPL_REG_COT_NEW, EPL_PRO_COT_NEW, EPL_NUM_COT_NEW, AUD_FEC");
		sb.append(" FROM API_HIST_EMPL_CONT_COTI WHERE ");
		if (!fecIni.esNulo()) {
			if (!fecFin.esNulo()) {
				sb.append("TRUNC(AUD_FEC) BETWEEN "+fecIni.fechaCorta2Query()+" AND "+fecFin.fechaCorta2Query()+" AND");
			} else {
				sb.append("TRUNC(AUD_FEC) >= "+fecIni.fechaCorta2Query()+" AND");
			}
		} else if (!fecFin.esNulo()) {
			sb.append("TRUNC(AUD_FEC) <= "+fecFin.fechaCorta2Query()+" AND");
		}
		sb.append(" ROWNUM <= ?");
		try {
			if (logger.isDebugEnabled()){
				logger.debug("CONSULTA TABLA DATOS HISTORIAL: " + sb);
			}
			stat = con.prepareStatement(sb.toString());
			stat.setString(1, limit);
			if (logger.isDebugEnabled()){
				logger.debug("STATEMENT REALIZADO.");
			}
			rs = stat.executeQuery();

			while (rs.next()) {
				ocurrencia = (Map<String,Object>) tmp.clone();
				// Each row maps the old and new employer codes and the old and new regime,
				// province and number to their CAM_ keys, plus the owner NIF and the short-form
				// change date.
				ocurrencia.put("CAM_EPL_COD_ANT", rs.getString("EPL_COD_ANT"));
				ocurrencia.put("CAM_EPL_COD_NEW", rs.getString("EPL_COD_NEW"));
				ocurrencia.put("CAM_EPR_IDE", rs.getString("EMA_NIF"));
				ocurrencia.put("CAM_EPL_COT_REG_OLD", rs.getString("EPL_REG_COT_ANT"));
				ocurrencia.put("CAM_EPL_COT_PRV_OLD", rs.getString("EPL_PRO_COT_ANT"));
				ocurrencia.put("CAM_EPL_COT_NUM_OLD", rs.getString("EPL_NUM_COT_ANT"));
				ocurrencia.put("CAM_EPL_COT_REG_NEW",rs.getString("EPL_REG_COT_NEW"));
				ocurrencia.put("CAM_EPL_COT_PRV_NEW", rs.getString("EPL_PRO_COT_NEW"));
				ocurrencia.put("CAM_EPL_COT_NUM_NEW",rs.getString("EPL_NUM_COT_NEW"));
				ocurrencia.put("CAM_EPR_FEC_CAMBIO",new Fecha(rs.getTimestamp("AUD_FEC")).getFechaCorta());
				resultado.add(ocurrencia);
			}
		} catch (SQLException sqle) {
			logger.error("consultHistoricoEmpleadorByEmpresario() Error de conexion ",sqle);
			throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (rs != null) rs.close();
				if (stat != null) stat.close();
			} catch (SQLException sqle) {
				logger.fatal("consultHistoricoEmpleadorByEmpresario() Error al cerrar conexion ",sqle);
			}
			
		}
		return resultado;
	}

} // Fin EmpleadorConsultas

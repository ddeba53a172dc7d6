/*
 * Reads employer data in bulk from two database views and returns it as lists of maps keyed by
 * CAM_ field names. getCuentasCotizacion opens a connection through UtilidadesDatos, filters
 * API_EMPL_INT by NIF with an optional regime and an optional province set taken from the
 * session's catalogue, and maps a fixed set of columns. consultaEmpleadoresEpr opens a connection
 * through the inherited getConnectionTX and maps every column of API_EMPL_NIF_INT generically by
 * SQL type. Both methods close what they open and return an empty list when no row matches.
 */
package net.zenremex.empleador.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.empleador.util.UtilidadesDatos;
import net.obj.InfoComunicaciones;
import net.obj.InfoEpl;
import net.util.DeepClone;

import org.apache.log4j.Logger;

public class EmpleadorConsultasMasivas extends Empleador {
    static Logger logger = Logger.getLogger(EmpleadorConsultasMasivas.class.getName());

    /**
     * Returns one InfoComunicaciones map per matching row for the NIF; the regime and community
     * filters apply only when their argument is non-null and not blank.
     */
    public List getCuentasCotizacion(InterfaceSesionUsuario isu, String nif, String comunidad, String regimen) throws DatosException {
        List alresultado = new ArrayList();
        Connection con = null;
        UtilidadesDatos util = UtilidadesDatos.getInstancia();
        ResultSet rs = null;
        PreparedStatement stat = null;
        Map infoEpl = null;
        
        try {
            con = util.getConnectionTX(); 
            
            // Only EMA_NIF and EPL_REG_COT use placeholders, so the NIF binds at position 1 and
            // the regime at 2 when present; the province list is written into the SQL text itself.
            StringBuffer sqlStr = new StringBuffer("SELECT * FROM API_EMPL_INT WHERE EMA_NIF = ? ");
            boolean conRegimen = regimen != null && !regimen.trim().equals("");
            if (conRegimen)
                sqlStr.append(" AND EPL_REG_COT = ?");
            if (comunidad != null && !comunidad.trim().equals("")) {
                // The province codes are the keys of the map that the session returns for the
                // community from the TCGPROVI-TAUCOMAU catalogue. With keys X and Y, the clause
                // becomes " AND EPL_PRO_COT IN (X, Y) ".
                Map provinciasCA = isu.getElementos("TCGPROVI-TAUCOMAU", comunidad, "");
                sqlStr.append(" AND EPL_PRO_COT IN (");                      
                int numProvincias = provinciasCA.keySet().size();
                int iCnt = 0;
                for (Iterator it = provinciasCA.keySet().iterator(); it.hasNext();) {
                    iCnt++;
                    String codProvincia = (String) it.next();
                    // Each key except the last gets a trailing ", ", decided by counting against
                    // the key set's size.
                    if (iCnt < numProvincias)
                        sqlStr.append(codProvincia + ", ");
                    else
                        sqlStr.append(codProvincia);
                }
                sqlStr.append(") ");
            }

            if (logger.isDebugEnabled()) logger.debug(">>> getCuentasCotizacion. La query es: " + sqlStr);           
            
            stat = con.prepareStatement(sqlStr.toString());
            stat.setString(1, nif);
            if (conRegimen)
                stat.setString(2, regimen);
            rs = stat.executeQuery();
            // A blank InfoComunicaciones serves as a template; each row deep-clones it, so every
            // list entry is a distinct map.
            Map infoEplTemp = new InfoComunicaciones();
            while (rs.next()) {
                infoEpl = (Map) DeepClone.clone(infoEplTemp);
                // Keys are paired with columns by hand; note that CAM_EPL_NUM_SEC takes its value
                // from EPL_NUM_COT.
                infoEpl.put("CAM_EPL_NUM_SEC", rs.getString("EPL_NUM_COT"));
                infoEpl.put("CAM_EPL_REG_COT", rs.getString("EPL_REG_COT"));
                infoEpl.put("CAM_EPL_PRO_COT", rs.getString("EPL_PRO_COT"));
                infoEpl.put("CAM_EPR_IDE", rs.getString("EMA_NIF"));                
                infoEpl.put("IND_NIV_01", rs.getString("IND_NIV_01"));
                infoEpl.put("CAM_EPL_TIP_VIA_PUB", rs.getString("VIA_COD"));
                infoEpl.put("CAM_EPL_NOM_VIA_PUB", rs.getString("EPL_NOM_VIA"));
                infoEpl.put("CAM_EPL_NUM_VIA_PUB", rs.getString("EPL_NUM_VIA"));
                infoEpl.put("CAM_EPL_MUN", rs.getString("MUN_COD"));
                infoEpl.put("CAM_EPL_COD_POS", rs.getString("CPS_COD"));
                infoEpl.put("CAM_EPL_ACT_ECO", rs.getString("EPL_ACT_ECO"));
                infoEpl.put("CAM_EPL_CEN_ESP_EMP", rs.getString("EPL_CEN_ESP"));
                infoEpl.put("CAM_EPL_IND_PRO", rs.getString("EPL_IND_PRO"));
                infoEpl.put("CAM_EPL_BIS_DUP", rs.getString("BIS_DUP_COD"));
                infoEpl.put("CAM_EPL_ESC", rs.getString("EPL_ESC"));
                infoEpl.put("CAM_EPL_PIS", rs.getString("EPL_PIS"));
                infoEpl.put("CAM_EPL_LET_NUM_PUE", rs.getString("EPL_LET_NUM_PUE"));
                infoEpl.put("CAM_EPL_NUM_TRA", rs.getString("EPL_NUM_TRA"));
                // The start timestamp is stored as text produced by Fecha.
                infoEpl.put("CAM_EPL_FEC_INC_SEP", new Fecha (rs.getTimestamp("EPL_FEC_INC")).fechaAString());
                alresultado.add(infoEpl);
            }
        } catch (SQLException se) {
            // SQL errors become "SQL_EXCEPTION" and any other failure "ERROR GENERAL DATOS"; no
            // error code translation is done here.
            logger.error("getCuentasCotizacion()",se);
            throw new DatosException("SQL_EXCEPTION");
        } catch (Exception fe) {
            logger.error("getCuentasCotizacion()",fe);
            throw new DatosException("ERROR GENERAL DATOS");
        } finally {
            // The statement, result set and connection are released through the same
            // UtilidadesDatos instance that opened the connection.
            util.closeResultSet(stat,rs);
            util.closeConnection(con);        
        }   
        
        return alresultado;
    }
    
    
    /**
     * Método al que se le debe de pasar el NIF del empresario del que se quieren obtener los empleadores abiertos.
	 * Devuelve un ArrayList con los empleadores que tiene abiertos un determinado empresario.
	 * Se devolveran los empleadores con su último eplCod utilizado.
	 */
	public ArrayList consultaEmpleadoresEpr(InterfaceSesionUsuario isu, String nifEmpresario) throws DatosException {  
		// Returns one InfoEpl per row for the NIF, newest EPL_FEC_INC first because of the ORDER
		// BY, each tied to the session through setInterfaceTV.
		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		ResultSetMetaData meta = null;
		ArrayList alResultado = new ArrayList();
		
		try {
			con = this.getConnectionTX();
			
			String sql = " SELECT * FROM API_EMPL_NIF_INT "+
						 " WHERE EMA_NIF = ? "+
			             " ORDER BY EPL_FEC_INC DESC";
			
			
			stat = con.prepareStatement(sql);
			stat.setString(1, nifEmpresario);
			if (logger.isDebugEnabled()) logger.debug("LA SQL A EJECUTAR ES = " + sql);

			rs = stat.executeQuery();
			meta = rs.getMetaData();

			String nombre = "";
			int tipo = 0;
			while (rs.next()) {
			  InfoEpl resultado = new InfoEpl();
			  resultado.setInterfaceTV(isu);
			  // Each column is stored under the key that correspondenciaCam gives for its name:
			  // DECIMAL and FLOAT as BigDecimal, DATE, TIME and TIMESTAMP as a Fecha string, and
			  // any other type as a String. For example, a TIMESTAMP column is stored as text
			  // under its mapped key.
			  for (int i = 1; i<=meta.getColumnCount(); i++) {
				   nombre = meta.getColumnName(i);
				   tipo   = meta.getColumnType(i);
				   if (logger.isDebugEnabled()) logger.debug(i + ".-COLUMNA = " + nombre + "");
				   switch (tipo) {
					   case java.sql.Types.DECIMAL:
					   case java.sql.Types.FLOAT: 
					       resultado.put(correspondenciaCam.get(nombre), rs.getBigDecimal(i)); break;
					   case java.sql.Types.DATE:
					   case java.sql.Types.TIME:
					   case java.sql.Types.TIMESTAMP:
							resultado.put(correspondenciaCam.get(nombre), new Fecha(rs.getTimestamp(i)).fechaAString()); break;
					   default:
							resultado.put(correspondenciaCam.get(nombre), rs.getString(i)); break;
				    }
			  }
			  // Put after the column loop, so this key holds the AUD_FEC text even if a column was
			  // mapped to the same key earlier.
			  resultado.put("CAM_EPL_FEC_ULT_MOD", new Fecha (rs.getTimestamp("AUD_FEC")).fechaAString()); 
			  alResultado.add(resultado);
			}

			if (logger.isDebugEnabled()) logger.debug("EL ARRAY DE INFO_EPLs DEVUELTO= " + alResultado.toString() + "");
			
		}
		catch (SQLException sqle) {
			logger.warn("consultaEmpleadoresEpr() ",sqle );
			// A known error code is logged as a warning and translated; an unknown one is also
			// logged as an error and becomes "SQL_EXCEPTION".
			if (this.correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())))
				throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			else {
				logger.error("consultaEmpleadoresEpr() ",sqle );
				throw new DatosException("SQL_EXCEPTION");
			}
		}
		catch (Exception fe) {
			logger.error("consultaEmpleadoresEpr() ",fe );
			throw new DatosException(fe.getMessage());
		}
		finally {
			  // Closes the result set, statement and connection in that order; a close failure is
			  // logged at fatal level and not rethrown.
			  try {
					if (rs != null) rs.close();
					if (stat != null) stat.close();
					if (con != null) con.close();
			  }
			  catch (Exception e) {
					logger.fatal("consultaEmpleadoresEpr() Error al cerrar conexiones",e);
			  }
		}
		return alResultado;
	}
}

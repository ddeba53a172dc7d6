/*
 * Deletes an employer by calling PKG_EMPL.BORR_EMPL on a caller-owned connection, binding the
 * employer code plus an audit timestamp, user id and community code held in fields set at
 * construction. The timestamp is either a Fecha built in the constructor or one the caller passes
 * in. A "-1" out value and SQL errors both end in DatosException.
 */
package net.zenremex.empleador.local;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;

import org.apache.log4j.Logger;

public class EmpleadorBorrados extends Empleador {
    
    private Fecha fecha = null;
    private InterfaceSesionUsuario isu = null;
    static Logger logger = Logger.getLogger(EmpleadorBorrados.class.getName());
	
	/**
	 * Constructor requerido
	 */
	public EmpleadorBorrados(InterfaceSesionUsuario isu) throws DatosException {
	    try {
			this.fecha = new Fecha();
			if (logger.isDebugEnabled()) logger.debug("LA FECHA DEL SISTEMA ES " + this.fecha + "");			
			this.isu = isu;
		} catch (Exception fe) {
		    throw new DatosException(fe.getMessage());
		}
	}
	
	/**
	 * Constructor requerido
	 */
    public EmpleadorBorrados(InterfaceSesionUsuario isu, Fecha fechaAud) throws DatosException {
        // Stamps deletions with the Fecha object the caller supplies instead of building a new
        // one.
        try {
            fecha = fechaAud;		    
            if (logger.isDebugEnabled()) logger.debug("LA FECHA DEL SISTEMA ES " + fecha + "");
            this.isu = isu;
        }
        catch (Exception e) {
            throw new DatosException(e.getMessage());
        }
    }
	
	/**
     * Método mediante el que se borra un empleador de la BD. En el mismo se debe de indicar
     * el eplCod del empleador que se va a borrar.
	 */
	public void borraEmpleador(Connection con, String eplCod) throws DatosException {
		String resultado = new String("-1");
		if (logger.isDebugEnabled()) logger.debug("EL EPL_COD A ELIMINAR ES " + eplCod);
		
		CallableStatement cs = null;
		
		try {
			cs = con.prepareCall ("{? = call PKG_EMPL.BORR_EMPL(?,?,?,?)}");
			cs.registerOutParameter(1, java.sql.Types.NUMERIC);
			cs.setString(2, eplCod);
		    cs.setTimestamp(3, this.fecha.fecha2Timestamp());
	        cs.setString(4, this.isu.getIdUsuario());
			cs.setString(5, this.isu.getCodigoComunidadOrigen());
            cs.executeUpdate();
			resultado = cs.getString(1);
			if (logger.isDebugEnabled()) logger.debug("El resultado del borrado es = " + resultado);

			// The DatosException thrown here is not an SQLException, so it leaves the method
			// directly, skipping the error translation below.
			if (resultado.equals("-1"))
			    throw new DatosException("ERROR EN EL BORRADO");
			
		} catch (SQLException sqle) {
			logger.error("borraEmpleador()",sqle );
			// Known driver error codes are translated through the inherited correspondenciaErrores
			// map; any other code becomes "SQL_EXCEPTION".
			if (this.correspondenciaErrores.containsKey(String.valueOf(sqle.getErrorCode())))
			    throw new DatosException(correspondenciaErrores.get(String.valueOf(sqle.getErrorCode())).toString());
			else
				throw new DatosException("SQL_EXCEPTION");
		} finally {
			try {
				if (cs != null) cs.close();
			} catch (SQLException sqle) {
				// A close failure is logged at debug level only and then swallowed.
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) l.debug(EmpleadorBorrados.class.getName()+"| "+ sqle.getMessage());
			}
		}
	}
  
}

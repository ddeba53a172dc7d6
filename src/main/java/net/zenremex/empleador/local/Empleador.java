package net.zenremex.empleador.local;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import net.zenremex.clases.DatosException;

import org.apache.log4j.Logger;

import weblogic.jndi.Environment;

/**
 * Contiene las definiciones de todos los parámetros relativos a una Empleador
 */

public class Empleador  {
	
	/*
	 * Tabla de correspondencia camId2camView
	 * Es cargada en la inicialización estática de la clase
	 */
	protected static HashMap correspondenciaCam;
	/*
	 * Tabla de correspondencia de errores
	 * Es cargada en la inicialización estática de la clase
	 */
	protected static HashMap correspondenciaErrores;
	/*
     * Logger
     */
    private static Logger logger = Logger.getLogger(Empleador.class.getName());

	/*
	 * Nombres de las propiedades de la JVM con el data source de cada conexión
	 */
	private String CONEXION_NO_TX = "sicas.factoria.dao.datasource";
	/**
	 * These fields hold JVM property names, not data source names. The property's value is the
	 * JNDI name looked up for each connection.
	 */
	private String CONEXION_TX    = "sicas.factoria.dao.txdatasource";

	/*
	 * Inicializamos los mapas de correspondencia
	 */
	static {
		// Both maps are filled once when the class loads, so they are ready before any instance or
		// lookup can use them.
		rellenaCamView2CamId();
		rellenaErrores();
	}
	
	
	/**
	 * Obtienen una conexión NO TRANSACCIONAL
	 * @return the connection
	 */
	public Connection getConnection() throws DatosException {
		// Despite its name, this connection also has autocommit off. The two methods differ only
		// in which JVM property they read.
		return generaConexion(this.CONEXION_NO_TX);
	}

	
	/**
	 * Obtienen una conexión TRANSACCIONAL
	 * @return the connection
	 */
	public Connection getConnectionTX() throws DatosException {
		return generaConexion(this.CONEXION_TX);
		
	}

	/**
	 * Método que genera la conexión TRANSACCIONAL o NO TRANSACCIONAL
	 * @param conexion nombre de la propiedad de la JVM con el data source
	 * @return the connection
	 */
	private Connection generaConexion(String conexion)  throws DatosException {

		Connection conexionBD = null;
		Context c = null;

		// Both kinds of connection come back with autocommit off. The caller must commit or roll
		// back and then close the connection, since this method keeps no reference to it.
		try {

			/*
			 * Obtenemos el contexto JNDI
			 */
			c = new Environment().getInitialContext();
			/*
			 * Obtenemos el nombre del data source JNDI
			 * EL VALOR VIENE DADO POR UNA VARIABLE DE LA JVM
			 */
			String s = System.getProperty(conexion);
			/*
			 * Obtenemos el data source
			 */
			DataSource ds = (DataSource) c.lookup(s);
			/*
			 * Obtenemos conexion de la BD
			 */
			conexionBD = ds.getConnection();
			/*
			 * Desactivamos el autocommit de la conexión
			 */
			conexionBD.setAutoCommit(false);

		} catch (NamingException ne){
			// Only the message passes into DatosException, so the stack trace survives only in
			// this log entry.
			logger.fatal("NamingException:", ne);
			throw new DatosException(ne.getMessage());
		} catch (SQLException sqle) {
			logger.fatal("SQLException:", sqle);
			throw new DatosException(sqle.getMessage());
		} finally {
			// Closing the JNDI context does not close the connection obtained through it, which is
			// returned still open.
			try {
				if (c != null) c.close();
			} catch (NamingException ne) {
				logger.warn("NamingException:", ne);
			}
		}
		/*
		 * No cerramos la conexion; la cierra quien la recibe
		 */
		return conexionBD;

	}


	/**
	 * Correspondencia entre los nombres de campo de la vista y los identificadores CAM
	 */
	private static void rellenaCamView2CamId() {

        correspondenciaCam = new HashMap();

        // Keys are view column names and values are CAM ids, and some entries map a name to
        // itself. The map is a raw HashMap, so lookups are exact, case-sensitive and need a cast
        // to String.
        correspondenciaCam.put("EPL_COD","CAM_EPL_COD");
        correspondenciaCam.put("EMA_COD","CAM_EPR_COD");
        correspondenciaCam.put("IND_NIV_01","IND_NIV_01");
        correspondenciaCam.put("VIA_COD","CAM_EPL_TIP_VIA_PUB");
        correspondenciaCam.put("EPL_NOM_VIA","CAM_EPL_NOM_VIA_PUB");
        correspondenciaCam.put("EPL_NUM_VIA","CAM_EPL_NUM_VIA_PUB");
        correspondenciaCam.put("MUN_COD","CAM_EPL_MUN");
        correspondenciaCam.put("CPS_COD","CAM_EPL_COD_POS");
        correspondenciaCam.put("EPL_ACT_ECO","CAM_EPL_ACT_ECO");
        correspondenciaCam.put("EPL_CEN_ESP","CAM_EPL_CEN_ESP_EMP");
        correspondenciaCam.put("EPL_IND_PRO","CAM_EPL_IND_PRO");
        correspondenciaCam.put("EPL_REG_COT","CAM_EPL_REG_COT");
        correspondenciaCam.put("EPL_PRO_COT","CAM_EPL_PRO_COT");
        correspondenciaCam.put("EPL_NUM_COT","CAM_EPL_NUM_SEC");
        correspondenciaCam.put("BIS_DUP_COD","CAM_EPL_BIS_DUP");
        correspondenciaCam.put("EPL_ESC","CAM_EPL_ESC");
        correspondenciaCam.put("EPL_PIS","CAM_EPL_PIS");
        correspondenciaCam.put("EPL_LET_NUM_PUE","CAM_EPL_LET_NUM_PUE");
        correspondenciaCam.put("EPL_NUM_TRA","CAM_EPL_NUM_TRA");
        correspondenciaCam.put("EPL_FEC_INC","CAM_EPL_FEC_INC_SEP");
        correspondenciaCam.put("EPL_FEC_DES","CAM_EPL_FEC_DES");
        correspondenciaCam.put("EMA_NIF","CAM_EPR_IDE");
        correspondenciaCam.put("CCAA_EPL_NOM_COM","CAM_EPL_NOM_COM");
        correspondenciaCam.put("CCAA_EPL_LOC","CAM_EPL_LOC");
        correspondenciaCam.put("CCAA_EPL_ENT_COD","CAM_EPL_ENT_SIN");
        correspondenciaCam.put("CCAA_EPL_TLF1","CAM_EPL_PRI_TEL");
        correspondenciaCam.put("CCCA_EPL_TLF2","CAM_EPL_SEG_TEL");
        correspondenciaCam.put("CCAA_EPL_FAX","CAM_EPL_FAX");
        correspondenciaCam.put("CCAA_EPL_EMAIL","CAM_EPL_COR_ELE");
        correspondenciaCam.put("CCAA_EPL_CNAE","CAM_EPL_CNA");
        correspondenciaCam.put("CCAA_EPL_CAL_OFE_IND","CAM_EPL_IND_CAL_OFE");
        correspondenciaCam.put("CCAA_EPL_FEC_CAL_CEE","CAM_EPL_FEC_CAL_CEN_ESP_EMP");
        correspondenciaCam.put("CCAA_EPL_IDI_COM","CAM_EPL_IDI_COM");
        correspondenciaCam.put("CCAA_EPL_PROV_IND","CAM_EPL_IND_PRV");
        correspondenciaCam.put("CCAA_EPL_CAF","CAM_EPL_CAF");
        correspondenciaCam.put("AUD_FEC","AUD_FEC");
        correspondenciaCam.put("AUD_CMA_ORI","AUD_CMA_ORI");
        correspondenciaCam.put("AUD_USR_ID","AUD_USR_ID");
        correspondenciaCam.put("EMA_RAZ_SOC","CAM_EPR_RAZ_SOC");

	}

	 /**
     * Correspondencia entre los códigos de error y los valores a enviar al usuario
     */
	private static void rellenaErrores() {
		correspondenciaErrores = new HashMap();
        // Keys are error codes stored as strings. A lookup must use the same string form, because
        // an Integer key or a zero-padded code will not match.
        correspondenciaErrores.put("1","EXISTE_EPL");
        correspondenciaErrores.put("1401","VALOR ERRONEO_EPL");
        correspondenciaErrores.put("1403","NO_EXISTE_EPL");
        correspondenciaErrores.put("2291","NO_EXISTE_EPR");
	}

	/**
	 * Conjunto de campos CAM_XXX actualizados desde SISPE
	 */
	public static final HashSet datosSispe;
	static {
		// Every entry here also appears as a value of correspondenciaCam. A CAM id spelled
		// differently in either place will not match. This block runs after the one that fills the
		// maps, following textual order.
		datosSispe = new HashSet();
	    datosSispe.add("CAM_EPR_IDE");
	    datosSispe.add("CAM_EPL_TIP_VIA_PUB");
	    datosSispe.add("CAM_EPL_NOM_VIA_PUB");
	    datosSispe.add("CAM_EPL_NUM_VIA_PUB");
	    datosSispe.add("CAM_EPL_MUN");
	    datosSispe.add("CAM_EPL_COD_POS");
	    datosSispe.add("CAM_EPL_ACT_ECO");
	    datosSispe.add("CAM_EPL_CEN_ESP_EMP");
	    datosSispe.add("CAM_EPL_IND_PRO");
	    datosSispe.add("CAM_EPL_REG_COT");
	    datosSispe.add("CAM_EPL_PRO_COT");
	    datosSispe.add("CAM_EPL_NUM_SEC");
	    datosSispe.add("CAM_EPL_BIS_DUP");
	    datosSispe.add("CAM_EPL_ESC");
	    datosSispe.add("CAM_EPL_PIS");
	    datosSispe.add("CAM_EPL_LET_NUM_PUE");
	    datosSispe.add("CAM_EPL_NUM_TRA");
	}

}

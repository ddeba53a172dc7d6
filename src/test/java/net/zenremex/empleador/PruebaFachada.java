package net.zenremex.empleador;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import local.seguridad.SesionUsuario;

import net.obj.InfoEpl;
import net.zenremex.empresario.EJBFachadaEmpresario;
import net.zenremex.empresario.FactoriaEmpresario;

import org.junit.After;
import org.junit.Before;

/**
 * Base de las pruebas de la fachada: la sesión, el alta de empresarios y empleadores de cada
 * prueba y la lectura directa de la base de datos, fuera de las transacciones del contenedor.
 */
public abstract class PruebaFachada {

	protected final SesionUsuario sesion = new SesionUsuario("PRUEBAS", "13");
	protected EJBFachadaEmpleador fachada;

	@Before
	public void obtieneFachada() throws Exception {
		fachada = FactoriaEmpleador.getFachadaEmpleador();
	}

	@After
	public void desactivaTuxedo() {
		// Runs after every test, pass or fail. The property is JVM-wide, so an activation must not
		// leak into the next test.
		System.setProperty("sicas.factoria.dao.tuxedo", "desactiva");
	}

	protected void activaTuxedo() {
		System.setProperty("sicas.factoria.dao.tuxedo", "activa");
	}

	/** Da de alta el empresario del NIF si no existe y devuelve su EMA_COD. */
	protected String empresario(String nif) throws Exception {
		EJBFachadaEmpresario empresarios = FactoriaEmpresario.getFachadaEmpresario();
		// An existing NIF is reused, so several accounts of one NIF share one EMA_COD.
		if (empresarios.existeEmpresario(nif, null)) {
			return (String) empresarios.consultaClaveEmpresario(sesion, nif, null).get("CAM_EPR_COD");
		}
		InfoEpl datos = new InfoEpl();
		datos.put("CAM_EPR_RAZ_SOC", "EMPRESA " + nif);
		return (String) empresarios.altaEmpresario(sesion, nif, datos).get("CAM_EPR_COD");
	}

	/** Los datos de alta de un empleador de la cuenta regimen-provincia-numero. */
	protected InfoEpl datosEmpleador(String nif, String regimen, String provincia, String numero) throws Exception {
		InfoEpl datos = new InfoEpl();
		datos.put("CAM_EPR_IDE", nif);
		// The empresario is created before the account data that references it.
		datos.put("CAM_EPR_COD", empresario(nif));
		datos.put("CAM_EPL_REG_COT", regimen);
		datos.put("CAM_EPL_PRO_COT", provincia);
		datos.put("CAM_EPL_NUM_SEC", numero);
		datos.put("CAM_EPL_TIP_VIA_PUB", "CL");
		datos.put("CAM_EPL_NOM_VIA_PUB", "MAYOR");
		datos.put("CAM_EPL_NUM_VIA_PUB", "7");
		datos.put("CAM_EPL_MUN", "28079");
		datos.put("CAM_EPL_COD_POS", "28013");
		// The commercial name embeds the number, e.g. "COMERCIAL 1000001", which tests compare
		// against.
		datos.put("CAM_EPL_NOM_COM", "COMERCIAL " + numero);
		datos.put("CAM_EPL_CNA", "4520");
		return datos;
	}

	protected InfoEpl altaEmpleador(String nif, String regimen, String provincia, String numero) throws Exception {
		return fachada.altaEmpleador(sesion, datosEmpleador(nif, regimen, provincia, numero));
	}

	protected InfoEpl consulta(String eplCod) throws Exception {
		InfoEpl datos = new InfoEpl();
		datos.put("CAM_EPL_COD", eplCod);
		return fachada.consultaEmpleador(sesion, datos);
	}

	/** Primera columna de la primera fila, leída con una conexión propia: solo ve lo confirmado. */
	protected static String leeBD(String sql, String... parametros) throws Exception {
		// Opens a fresh connection to the in-memory H2 database named sicas each time, outside the
		// container's transaction.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:sicas", "sa", "")) {
			PreparedStatement stat = con.prepareStatement(sql);
			for (int i = 0; i < parametros.length; i++) {
				stat.setString(i + 1, parametros[i]);
			}
			ResultSet rs = stat.executeQuery();
			// Only the first row counts. No row gives null, which tests use to check absence.
			return rs.next() ? rs.getString(1) : null;
		}
	}
}

/*
 * Standalone example that gets the facade from FactoriaEmpleador, creates empresario B00000001,
 * then creates and reads back one of its employers, printing both results. A single InfoEpl
 * carries the company name into the empresario alta, then gains the empresario code, account and
 * address for the employer alta.
 */
package net.zenremex.empleador;

import local.seguridad.SesionUsuario;

import net.obj.InfoEpl;
import net.obj.InfoEpr;
import net.zenremex.empresario.FactoriaEmpresario;

/**
 * Ejemplo: arranca la fachada en el contenedor embebido, da de alta un empleador de un
 * empresario nuevo y lo consulta.
 */
public class EjemploAlta {

	public static void main(String[] args) throws Exception {
		SesionUsuario sesion = new SesionUsuario("EJEMPLO", "13");
		EJBFachadaEmpleador fachada = FactoriaEmpleador.getFachadaEmpleador();

		InfoEpl datos = new InfoEpl();
		datos.put("CAM_EPR_RAZ_SOC", "TALLERES EJEMPLO SL");
		InfoEpr empresario = FactoriaEmpresario.getFachadaEmpresario().altaEmpresario(sesion, "B00000001", datos);

		// The employer alta needs the code of the empresario just created, taken from its result.
		datos.put("CAM_EPR_COD", empresario.get("CAM_EPR_COD"));
		datos.put("CAM_EPR_IDE", "B00000001");
		datos.put("CAM_EPL_REG_COT", "0111");
		datos.put("CAM_EPL_PRO_COT", "28");
		datos.put("CAM_EPL_NUM_SEC", "1234567");
		datos.put("CAM_EPL_TIP_VIA_PUB", "CL");
		datos.put("CAM_EPL_NOM_VIA_PUB", "MAYOR");
		datos.put("CAM_EPL_NUM_VIA_PUB", "1");
		datos.put("CAM_EPL_MUN", "28079");
		datos.put("CAM_EPL_COD_POS", "28013");
		datos.put("CAM_EPL_NOM_COM", "TALLERES EJEMPLO");
		InfoEpl alta = fachada.altaEmpleador(sesion, datos);
		System.out.println("altaEmpleador: " + alta);

		InfoEpl consulta = new InfoEpl();
		consulta.put("CAM_EPL_COD", alta.get("CAM_EPL_COD"));
		System.out.println("consultaEmpleador: " + fachada.consultaEmpleador(sesion, consulta));
		// Ends the process with status 0 after both results are printed.
		System.exit(0);
	}
}

/*
 * Stand-in for the national system SISPE reached through Tuxedo, which cannot be had here.
 * It keeps SISPE's own registry of employer accounts in memory, keyed by
 * CAM_EPL_REG_COT-CAM_EPL_PRO_COT-CAM_EPL_NUM_SEC, and answers each service with a new copy.
 */
package net.zenremex.comunicaciones;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoComunicaciones;

@SuppressWarnings("unchecked")
public class InterfaceServicioComunicaciones {

	private static final Map<String, InfoComunicaciones> registro = new LinkedHashMap<String, InfoComunicaciones>();

	/** NCCALTAX: registra la cuenta; EXISTE_EPL si ya estaba. */
	public InfoComunicaciones altaEmpleador(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		synchronized (registro) {
			if (registro.containsKey(clave(datos))) {
				return error("EXISTE_EPL");
			}
			return guarda(new InfoComunicaciones(), datos);
		}
	}

	/** NCCMODSX: mezcla los datos con los registrados. */
	public InfoComunicaciones modificaEmpleador(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		synchronized (registro) {
			InfoComunicaciones registrado = registro.get(clave(datos));
			return registrado == null ? error("NO_EXISTE_EPL") : guarda(registrado, datos);
		}
	}

	/** NCCACTIX: quita la desactivación; una cuenta desconocida queda registrada y activa. */
	public InfoComunicaciones activaEmpleador(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		synchronized (registro) {
			InfoComunicaciones registrado = registro.get(clave(datos));
			InfoComunicaciones copia = (InfoComunicaciones) datos.clone();
			copia.put("CAM_EPL_FEC_DES", null);
			return guarda(registrado == null ? new InfoComunicaciones() : registrado, copia);
		}
	}

	/** NCCACTIX (desactivación): pone la fecha de desactivación recibida, o la de hoy. */
	public InfoComunicaciones desactivaEmpleador(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		synchronized (registro) {
			InfoComunicaciones registrado = registro.get(clave(datos));
			if (registrado == null) {
				return error("NO_EXISTE_EPL");
			}
			InfoComunicaciones copia = (InfoComunicaciones) datos.clone();
			if (copia.get("CAM_EPL_FEC_DES") == null) {
				copia.put("CAM_EPL_FEC_DES", new Fecha().fechaAString());
			}
			return guarda(registrado, copia);
		}
	}

	/** NCCBAJAX: borra la cuenta del registro. */
	public InfoComunicaciones borraEmpleador(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		synchronized (registro) {
			InfoComunicaciones borrado = registro.remove(clave(datos));
			return borrado == null ? error("NO_EXISTE_EPL") : (InfoComunicaciones) borrado.clone();
		}
	}

	/** NCCCONSK: los datos registrados de la cuenta, si son del NIF pedido. */
	public InfoComunicaciones consultaEmpleador(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		synchronized (registro) {
			InfoComunicaciones registrado = registro.get(clave(datos));
			if (registrado == null || !registrado.get("CAM_EPR_IDE").equals(datos.get("CAM_EPR_IDE"))) {
				return error("NO_EXISTE_EPL");
			}
			return (InfoComunicaciones) registrado.clone();
		}
	}

	/** NEMCOUCK: la última cuenta registrada del NIF CAM_EPR_IDE. */
	public InfoComunicaciones consultaUltimaCuentaCotizacionEmpresario(InterfaceSesionUsuario isu, InfoComunicaciones datos) throws DatosException {
		synchronized (registro) {
			InfoComunicaciones ultima = null;
			for (Iterator<InfoComunicaciones> it = registro.values().iterator(); it.hasNext();) {
				InfoComunicaciones registrado = it.next();
				if (registrado.get("CAM_EPR_IDE") != null && registrado.get("CAM_EPR_IDE").equals(datos.get("CAM_EPR_IDE"))) {
					ultima = registrado;
				}
			}
			return ultima == null ? error("NO_EXISTE_EPL") : (InfoComunicaciones) ultima.clone();
		}
	}

	private static String clave(Map<?, ?> datos) {
		return datos.get("CAM_EPL_REG_COT") + "-" + datos.get("CAM_EPL_PRO_COT") + "-" + datos.get("CAM_EPL_NUM_SEC");
	}

	/** Mezcla los datos, sin su lista de errores, en el registro de la cuenta (que queda en su sitio) y devuelve una copia. */
	private static InfoComunicaciones guarda(InfoComunicaciones registrado, InfoComunicaciones datos) {
		registrado.putAll(datos);
		registrado.remove(InfoComunicaciones.ERRORES);
		registro.put(clave(registrado), registrado);
		return (InfoComunicaciones) registrado.clone();
	}

	private static InfoComunicaciones error(String codigo) {
		InfoComunicaciones respuesta = new InfoComunicaciones();
		respuesta.addError(codigo);
		return respuesta;
	}
}

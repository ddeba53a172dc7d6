/*
 * Stand-in for SICAS's watchdog of the SISPE Tuxedo services: the services that the SISPE
 * stand-in (InterfaceServicioComunicaciones) serves are available.
 */
package net.zenremex.comunicaciones;

import java.util.Arrays;
import java.util.List;

public class SicasWatchDog {

	private static final List<String> SERVICIOS = Arrays.asList("NCCCONSK", "NEMCOUCK", "NCCALTAX", "NCCMODSX", "NCCACTIX", "NCCBAJAX");

	public static boolean servicioDisponible(String servicio) {
		return SERVICIOS.contains(servicio);
	}
}

/*
 * Key holding one employer code: two keys are equal, and hash alike, exactly when their codes are
 * equal.
 */
package net.zenremex.empleador;

import java.io.Serializable;

/**
 * Identificador único de una Empleador
 */
public class EmpleadorPK implements Serializable {

	public String epl_cod;

	public EmpleadorPK(String empleador) {
		this.epl_cod = empleador;
	}

	/**
	 * A null code makes both hashCode and equals throw.
	 */
	public int hashCode() {
		return epl_cod.hashCode();
	}

	public boolean equals(Object that) {
		if (that instanceof EmpleadorPK) {
			EmpleadorPK tmp = (EmpleadorPK) that;
			return epl_cod.equals(tmp.epl_cod);
		} else {
			return false;
		}
	}

}

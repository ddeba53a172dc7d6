/*
 * Stand-in for PKG_EMPL, the Oracle package of the SICAS database (H2 cannot run PL/SQL).
 * Its functions are H2 Java functions over the table SI_EMPL_DATOS and the history tables,
 * created by pkg_empl.sql; the parameters follow the order in which the DAO classes set them.
 * Like the Oracle package, they raise error 1 (the empresario already has that account) and
 * 2291 (no such EMA_COD), which the DAO classes turn into EXISTE_EPL and NO_EXISTE_EPR.
 */
package pkg_empl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class PkgEmpl {

	/** Columnas de los datos del empleador, en el orden de ALTA_EMPL y MODI_EMPL. */
	private static final String COMUNES = "IND_NIV_01, VIA_COD, EPL_NOM_VIA, EPL_NUM_VIA, MUN_COD, CPS_COD, EPL_ACT_ECO, EPL_CEN_ESP, EMA_COD, "
			+ "EPL_IND_PRO, EPL_REG_COT, EPL_PRO_COT, EPL_NUM_COT, BIS_DUP_COD, EPL_ESC, EPL_PIS, EPL_LET_NUM_PUE, EPL_NUM_TRA, "
			+ "EPL_FEC_INC, EPL_FEC_DES, CCAA_EPL_NOM_COM, CCAA_EPL_LOC, CCAA_EPL_ENT_COD, CCAA_EPL_TLF1, CCCA_EPL_TLF2, "
			+ "CCAA_EPL_FAX, CCAA_EPL_EMAIL, CCAA_EPL_CNAE, CCAA_EPL_CAL_OFE_IND, CCAA_EPL_FEC_CAL_CEE, CCAA_EPL_IDI_COM, "
			+ "CCAA_EPL_PROV_IND, CCAA_EPL_CAF";
	private static final String SISPE = "IND_NIV_01, VIA_COD, EPL_NOM_VIA, EPL_NUM_VIA, MUN_COD, CPS_COD, EPL_ACT_ECO, EPL_CEN_ESP, "
			+ "EPL_IND_PRO, EPL_REG_COT, EPL_PRO_COT, EPL_NUM_COT, BIS_DUP_COD, EPL_ESC, EPL_PIS, EPL_LET_NUM_PUE, EPL_NUM_TRA, "
			+ "EPL_FEC_INC, EPL_FEC_DES, REA_CLA";
	private static final String AUDITORIA = "AUD_FEC, AUD_USR_ID, AUD_CMA_ORI";

	/** Alta del empleador; devuelve su EPL_COD nuevo. Sin fecha de incorporación, vale la del alta. */
	public static long ALTA_EMPL(Connection con, String indNiv01, String viaCod, String nomVia, String numVia, String munCod,
			String cpsCod, String actEco, String cenEsp, String emaCod, String indPro, String regCot, String proCot, String numCot,
			String bisDup, String esc, String pis, String letNumPue, String numTra, Timestamp fecInc, Timestamp fecDes,
			String nomCom, String loc, String entCod, String tlf1, String tlf2, String fax, String email, String cnae,
			String calOfeInd, Timestamp fecCalCee, String idiCom, String provInd, String caf, Timestamp audFec, String audUsr,
			String audCma) throws SQLException {
		compruebaEmpresario(con, emaCod);
		compruebaCuenta(con, emaCod, regCot, proCot, numCot, "-1");
		String eplCod = consulta(con, "SELECT NEXT VALUE FOR SEQ_SI_EMPL FROM DUAL");
		actualiza(con, "INSERT INTO SI_EMPL_DATOS (EPL_COD, " + COMUNES + ", " + AUDITORIA + ") VALUES (?, " + marcas(COMUNES + ", " + AUDITORIA) + ")",
				eplCod, indNiv01, viaCod, nomVia, numVia, munCod, cpsCod, actEco, cenEsp, emaCod, indPro, regCot, proCot, numCot,
				bisDup, esc, pis, letNumPue, numTra, fecInc != null ? fecInc : audFec, fecDes, nomCom, loc, entCod, tlf1, tlf2, fax,
				email, cnae, calOfeInd, fecCalCee, idiCom, provInd, caf, audFec, audUsr, audCma);
		return Long.parseLong(eplCod);
	}

	/** -1 si no hay empleador con ese EPL_COD. */
	public static long MODI_EMPL(Connection con, String eplCod, String indNiv01, String viaCod, String nomVia, String numVia,
			String munCod, String cpsCod, String actEco, String cenEsp, String emaCod, String indPro, String regCot, String proCot,
			String numCot, String bisDup, String esc, String pis, String letNumPue, String numTra, Timestamp fecInc,
			Timestamp fecDes, String nomCom, String loc, String entCod, String tlf1, String tlf2, String fax, String email,
			String cnae, String calOfeInd, Timestamp fecCalCee, String idiCom, String provInd, String caf, String reaCla,
			Timestamp audFec, String audUsr, String audCma) throws SQLException {
		compruebaEmpresario(con, emaCod);
		compruebaCuenta(con, emaCod, regCot, proCot, numCot, eplCod);
		long filas = actualiza(con, "UPDATE SI_EMPL_DATOS SET " + asignaciones(COMUNES + ", REA_CLA, " + AUDITORIA) + " WHERE EPL_COD = ?",
				indNiv01, viaCod, nomVia, numVia, munCod, cpsCod, actEco, cenEsp, emaCod, indPro, regCot, proCot, numCot, bisDup,
				esc, pis, letNumPue, numTra, fecInc, fecDes, nomCom, loc, entCod, tlf1, tlf2, fax, email, cnae, calOfeInd,
				fecCalCee, idiCom, provInd, caf, reaCla, audFec, audUsr, audCma, eplCod);
		return filas == 0 ? -1 : filas;
	}

	public static long MODI_EMPL_SISPE(Connection con, String eplCod, String indNiv01, String viaCod, String nomVia, String numVia,
			String munCod, String cpsCod, String actEco, String cenEsp, String indPro, String regCot, String proCot,
			String numCot, String bisDup, String esc, String pis, String letNumPue, String numTra, Timestamp fecInc,
			Timestamp fecDes, String reaCla, Timestamp audFec, String audUsr, String audCma) throws SQLException {
		compruebaCuenta(con, consulta(con, "SELECT EMA_COD FROM SI_EMPL_DATOS WHERE EPL_COD = ?", eplCod), regCot, proCot, numCot, eplCod);
		return actualiza(con, "UPDATE SI_EMPL_DATOS SET " + asignaciones(SISPE + ", " + AUDITORIA) + " WHERE EPL_COD = ?",
				indNiv01, viaCod, nomVia, numVia, munCod, cpsCod, actEco, cenEsp, indPro, regCot, proCot, numCot, bisDup, esc,
				pis, letNumPue, numTra, fecInc, fecDes, reaCla, audFec, audUsr, audCma, eplCod);
	}

	/** Cambio de identificador: nueva cuenta y, si llega, nuevo empresario. */
	public static long MODI_EMPL_EMPR_IDNT(Connection con, String eplCod, String regCot, String proCot, String numCot,
			String emaCod, Timestamp audFec, String audUsr, String audCma) throws SQLException {
		if (emaCod == null) {
			emaCod = consulta(con, "SELECT EMA_COD FROM SI_EMPL_DATOS WHERE EPL_COD = ?", eplCod);
		}
		compruebaEmpresario(con, emaCod);
		compruebaCuenta(con, emaCod, regCot, proCot, numCot, eplCod);
		return actualiza(con, "UPDATE SI_EMPL_DATOS SET " + asignaciones("EPL_REG_COT, EPL_PRO_COT, EPL_NUM_COT, EMA_COD, " + AUDITORIA)
				+ " WHERE EPL_COD = ?", regCot, proCot, numCot, emaCod, audFec, audUsr, audCma, eplCod);
	}

	public static long MODI_EMPL_INDI_NIVE(Connection con, String eplCod, String indNiv01, Timestamp audFec, String audUsr,
			String audCma) throws SQLException {
		return actualiza(con, "UPDATE SI_EMPL_DATOS SET " + asignaciones("IND_NIV_01, " + AUDITORIA) + " WHERE EPL_COD = ?",
				indNiv01, audFec, audUsr, audCma, eplCod);
	}

	/** Activa (fecha de desactivación nula) o desactiva; -1 si el empleador ya estaba así. */
	public static long ACTI_DESA_EMPL(Connection con, String eplCod, String indNiv01, Timestamp fecDes, Timestamp audFec,
			String audUsr, String audCma) throws SQLException {
		long filas = actualiza(con, "UPDATE SI_EMPL_DATOS SET " + asignaciones("IND_NIV_01, EPL_FEC_DES, " + AUDITORIA)
				+ " WHERE EPL_COD = ? AND EPL_FEC_DES IS " + (fecDes == null ? "NOT NULL" : "NULL"),
				indNiv01, fecDes, audFec, audUsr, audCma, eplCod);
		return filas == 0 ? -1 : filas;
	}

	public static long BORR_EMPL(Connection con, String eplCod, Timestamp audFec, String audUsr, String audCma) throws SQLException {
		long filas = actualiza(con, "DELETE FROM SI_EMPL_DATOS WHERE EPL_COD = ?", eplCod);
		return filas == 0 ? -1 : filas;
	}

	public static long ALTA_HIST_EMPL_ACCI(Connection con, String eplCod, String tipoAccion, Timestamp audFec, String audUsr,
			String audCma) throws SQLException {
		return actualiza(con, "INSERT INTO API_HIST_EMPR_ACCI_INT (EPL_COD, AUD_TIP_ACC, " + AUDITORIA + ") VALUES (?, ?, ?, ?, ?)",
				eplCod, tipoAccion, audFec, audUsr, audCma);
	}

	/** Historia un cambio de cuenta de cotización; devuelve su EPL_SEC_HIST. */
	public static long ALTA_HIST_EMPL_CONT_COTI(Connection con, String eplCodAnt, String regAnt, String proAnt, String numAnt,
			String eplCodNew, String regNew, String proNew, String numNew, String nifAnt, String nifNew, Timestamp audFec,
			String audUsr) throws SQLException {
		String secuencia = consulta(con, "SELECT NEXT VALUE FOR SEQ_HIST_EMPL_CONT_COTI FROM DUAL");
		actualiza(con, "INSERT INTO API_HIST_EMPL_CONT_COTI (EPL_SEC_HIST, EPL_COD_ANT, EPL_REG_COT_ANT, EPL_PRO_COT_ANT, "
				+ "EPL_NUM_COT_ANT, EPL_COD_NEW, EPL_REG_COT_NEW, EPL_PRO_COT_NEW, EPL_NUM_COT_NEW, EMA_NIF_ANT, EMA_NIF, AUD_FEC, "
				+ "AUD_USR_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", secuencia, eplCodAnt, regAnt, proAnt, numAnt,
				eplCodNew, regNew, proNew, numNew, nifAnt, nifNew, audFec, audUsr);
		return Long.parseLong(secuencia);
	}

	public static long ALTA_HIST_EMPL_CONT_COTI_OFE(Connection con, String eplCodAnt, String eplCodNew, String ofeSec,
			String cmaCod, String ofeAno, String ofeNumSec, Timestamp audFec, String audUsr) throws SQLException {
		return actualiza(con, "INSERT INTO API_HIST_EMPL_CONT_COTI_OFE (EPL_COD_ANT, EPL_COD_NEW, OFE_SEC, CMA_COD, OFE_ANO, "
				+ "OFE_NUM_SEC, AUD_FEC, AUD_USR_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", eplCodAnt, eplCodNew, ofeSec, cmaCod, ofeAno,
				ofeNumSec, audFec, audUsr);
	}

	/** Historia un cambio de empresario del empleador; la cuenta es la nueva o, si no cambia, la actual. */
	public static long ALTA_HIST_EMPL_EMPR(Connection con, String eplCod, String emaCodOld, String nifOld, String emaCodNew,
			String nifNew, String regOld, String proOld, String numOld, String regNew, String proNew, String numNew,
			Timestamp audFec, String audUsr) throws SQLException {
		return actualiza(con, "INSERT INTO API_HIST_EMPL_EMPR (EPL_COD, EMA_COD_OLD, EMA_NIF_OLD, EMA_COD_NEW, EMA_NIF_NEW, "
				+ "EPL_REG_COT_OLD, EPL_PRO_COT_OLD, EPL_NUM_COT_OLD, EPL_REG_COT, EPL_PRO_COT, EPL_NUM_COT, AUD_FEC, AUD_USR_ID) "
				+ "SELECT ?, ?, ?, ?, ?, ?, ?, ?, COALESCE(?, EPL_REG_COT), COALESCE(?, EPL_PRO_COT), COALESCE(?, EPL_NUM_COT), ?, ? "
				+ "FROM SI_EMPL_DATOS WHERE EPL_COD = ?", eplCod, emaCodOld, nifOld, emaCodNew, nifNew, regOld, proOld, numOld,
				regNew, proNew, numNew, audFec, audUsr, eplCod);
	}

	/** ORA-02291: el empresario no existe. */
	private static void compruebaEmpresario(Connection con, String emaCod) throws SQLException {
		if (consulta(con, "SELECT EMA_COD FROM SI_EMPR WHERE EMA_COD = ?", emaCod) == null) {
			throw new SQLException("ORA-02291: integrity constraint violated - parent key not found", "23000", 2291);
		}
	}

	/** ORA-00001: el empresario ya tiene esa cuenta (las provisionales 0000-00-0000000 pueden repetirse). */
	private static void compruebaCuenta(Connection con, String emaCod, String regCot, String proCot, String numCot, String eplCod)
			throws SQLException {
		boolean provisional = "0000".equals(regCot) && "00".equals(proCot) && "0000000".equals(numCot);
		if (!provisional && consulta(con, "SELECT EPL_COD FROM SI_EMPL_DATOS WHERE EMA_COD = ? AND EPL_REG_COT = ? AND "
				+ "EPL_PRO_COT = ? AND EPL_NUM_COT = ? AND EPL_COD <> ?", emaCod, regCot, proCot, numCot, eplCod) != null) {
			throw new SQLException("ORA-00001: unique constraint violated", "23000", 1);
		}
	}

	private static String marcas(String columnas) {
		return columnas.replaceAll("[A-Z0-9_]+", "?");
	}

	private static String asignaciones(String columnas) {
		return columnas.replaceAll("([A-Z0-9_]+)", "$1 = ?");
	}

	private static String consulta(Connection con, String sql, Object... valores) throws SQLException {
		PreparedStatement stat = prepara(con, sql, valores);
		try {
			ResultSet rs = stat.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			stat.close();
		}
	}

	private static long actualiza(Connection con, String sql, Object... valores) throws SQLException {
		PreparedStatement stat = prepara(con, sql, valores);
		try {
			return stat.executeUpdate();
		} finally {
			stat.close();
		}
	}

	private static PreparedStatement prepara(Connection con, String sql, Object... valores) throws SQLException {
		PreparedStatement stat = con.prepareStatement(sql);
		for (int i = 0; i < valores.length; i++) {
			stat.setObject(i + 1, valores[i]);
		}
		return stat;
	}
}

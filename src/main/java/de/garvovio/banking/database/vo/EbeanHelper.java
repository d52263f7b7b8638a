package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import java.util.List;

/**
 * Helpers for statements on lists of ids.
 */
public final class EbeanHelper {

	/** The maximum number of ids in one statement. */
	static final int BATCH_SIZE = 900;

	private EbeanHelper() {
	}

	/**
	 * Deletes beans by id, in batches.
	 * 
	 * @param beanType
	 *            the bean type
	 * @param ids
	 *            the ids
	 */
	public static <T> void deleteById(Class<T> beanType, List<Integer> ids) {
		// Each statement gets at most BATCH_SIZE ids. For example, 2000 ids give statements for
		// 0–899, 900–1799 and 1800–1999, and an empty list issues none.
		for (int i = 0; i < ids.size(); i += BATCH_SIZE) {
			DB.deleteAll(beanType, ids.subList(i, Math.min(ids.size(), i + BATCH_SIZE)));
		}
	}

	/**
	 * Executes an SQL update for a list of ids, in batches.
	 * 
	 * @param sqlWithSingleInPlaceholder
	 *            the SQL with a single placeholder for the ids, e.g.
	 *            "delete from pmt_open where id in (?)"
	 * @param ids
	 *            the ids
	 */
	public static void executeUpdateWithList(String sqlWithSingleInPlaceholder, List<Integer> ids) {
		// Every "?" is replaced, so the SQL must contain exactly one. The named parameter then
		// receives each batch as a list.
		String sql = sqlWithSingleInPlaceholder.replace("?", ":ids");
		for (int i = 0; i < ids.size(); i += BATCH_SIZE) {
			DB.sqlUpdate(sql).setParameter("ids", ids.subList(i, Math.min(ids.size(), i + BATCH_SIZE))).execute();
		}
	}
}

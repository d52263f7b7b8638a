package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.SqlRow;

/**
 * Order type permissions.
 * <p>
 * Permission model: the table user_permission (id, account_permission_id,
 * order_type) lists the order types or BTFs that an account permission (table
 * account_permission: id, account_id, bank_user_id) allows. A row is permitted
 * for a user if one of the user's bank users (see {@link BankUser}) has a
 * permission for the row's bank and account whose order type equals the row's
 * order type or file type.
 * </p>
 */
public final class OrderType {

	/**
	 * Selects bank, account and order type of the permissions of a user; the
	 * user id is appended. The columns get new names, so that a correlated
	 * predicate on it reaches the outer columns even if these are given
	 * without a table alias.
	 */
	private static final String PERMITTED_TYPES_SQL = "select bu.bank_id as perm_bank_id, ap.account_id as perm_account_id,"
			+ " up.order_type as perm_type from user_permission up"
			+ " join account_permission ap on ap.id = up.account_permission_id"
			+ " join bank_user bu on bu.id = ap.bank_user_id where bu.user_id = ";

	/**
	 * Only static helpers; no instances.
	 */
	private OrderType() {
	}

	/**
	 * Builds an expression that restricts rows to the order types the user is
	 * permitted to use for the row's bank and account.
	 * 
	 * @param user
	 *            the user
	 * @param bankProperty
	 *            the property holding the bank
	 * @param orderTypeProperty
	 *            the property holding the order type
	 * @param fileTypeProperty
	 *            the property holding the file type or BTF
	 * @param accountProperty
	 *            the property holding the account
	 * @return the expression, or null if the user has no order type permission
	 */
	public static Expression buildExpressionForOrderTypePermissions(User user, String bankProperty, String orderTypeProperty,
			String fileTypeProperty, String accountProperty) {
		// Ebean translates the property paths of a raw expression into columns
		String predicate = buildRawExpressionForOrderTypePermissions(user, bankProperty, orderTypeProperty, fileTypeProperty,
				accountProperty + ".id");
		// No permission rows means no predicate, so null is passed on rather than wrapped in a raw
		// expression.
		if (predicate == null) {
			return null;
		}
		return Expr.raw(predicate);
	}

	/**
	 * Builds an SQL predicate that restricts rows to the order types the user
	 * is permitted to use for the row's bank and account.
	 * 
	 * @param user
	 *            the user
	 * @param bankColumn
	 *            the column holding the bank id
	 * @param orderTypeColumn
	 *            the column holding the order type
	 * @param fileTypeColumn
	 *            the column holding the file type or BTF
	 * @param accountColumn
	 *            the column holding the account id
	 * @return the predicate, or null if the user has no order type permission
	 */
	public static String buildRawExpressionForOrderTypePermissions(User user, String bankColumn, String orderTypeColumn,
			String fileTypeColumn, String accountColumn) {
		// The user id is concatenated into the SQL. A null id gives "user_id = null", which
		// matches no row, so the count is 0 and null is returned.
		SqlRow row = DB.sqlQuery("select count(*) as cnt from (" + PERMITTED_TYPES_SQL + user.getId() + ") perm").findOne();
		// Zero permissions yields null rather than a predicate that excludes every row, so callers
		// must handle null separately.
		if (row == null || row.getInteger("cnt") == 0) {
			return null;
		}
		// The subquery is correlated: the column arguments go in unquoted and must name columns of
		// the outer query. A row passes if its order type or its file type equals a permitted type
		// for the same bank and account.
		return "exists (select 1 from (" + PERMITTED_TYPES_SQL + user.getId() + ") perm where perm.perm_bank_id = " + bankColumn
				+ " and perm.perm_account_id = " + accountColumn + " and (perm.perm_type = " + orderTypeColumn
				+ " or perm.perm_type = " + fileTypeColumn + "))";
	}
}

/*
 * Finds accounts that describe the same bank account and merges each group into one. Every account
 * is filed under up to four keys built from its bank id, its currency and its IBAN, German, French
 * or national account data. Each group with more than one member is merged into its first account
 * inside one transaction. The first account takes over missing field values, permissions and every
 * row that referenced the others, and then the others are deleted. The returned text lists each
 * merged group's display names, one line per group.
 */
package de.garvovio.banking.database.api;

import de.garvovio.banking.database.vo.Account;
import de.garvovio.banking.database.vo.CmFolder;

import io.ebean.SqlQuery;
import io.ebean.SqlRow;
import io.ebean.SqlUpdate;
import io.ebean.Transaction;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DatabaseReorganize {

	private DatabaseReorganize() {
	}

	/**
	 * Returns the merge report, which is empty when no duplicates were found.
	 */
	public static String doIt() {
		return mergeAccounts();
	}

	private static String mergeAccounts() {
		final StringBuffer sb = new StringBuffer();
		final HashMap<String, List<Account>> accountMap = new HashMap<>();
		// Every account needs a bank, because getBank() is dereferenced without a check.
		final List<Account> allAccounts = DB.find(Account.class).findList();
		for (final Account a : allAccounts) {
			final Integer bankId = a.getBank().getBankId();
			if (a.getIban() != null && a.getCurrency() != null) {
				// The key1 to key4 prefixes keep the four kinds of identifier apart, so an IBAN
				// key can never equal a key built from national account data.
				addAccount("key1_" + bankId + "_" + a.getIban() + "_" + a.getCurrency(), a, accountMap);
			}
			if (a.getGermanAccountNumber() != null && a.getGermanBankCode() != null && a.getCurrency() != null) {
				addAccount(
						"key2_" + bankId + "_" + a.getGermanBankCode() + "_" + a.getGermanAccountNumber() + "_"
								+ a.getCurrency(),
						a, accountMap);
			}
			if (a.getFrenchBankCode() != null && a.getFrenchBranchCode() != null && a.getFrenchAccountNumber() != null
					&& a.getFrenchCheckCode() != null && a.getCurrency() != null) {
				addAccount("key3_" + bankId + "_" + a.getFrenchBankCode() + "_" + a.getFrenchBranchCode() + "_"
						+ a.getFrenchAccountNumber() + "_" + a.getFrenchCheckCode() + "_" + a.getCurrency(), a,
						accountMap);
			}
			if (a.getNationalBankCode() != null && a.getNationalAccountNumber() != null && a.getCurrency() != null) {
				addAccount("key4_" + bankId + "_" + a.getNationalBankCode() + "_" + a.getNationalAccountNumber() + "_"
						+ a.getCurrency(), a, accountMap);
			}
		}
		// Accounts already merged away; one account can sit in several groups, so later groups
		// must drop them.
		final List<Account> deletedAccounts = new ArrayList<>();
		// Groups come in HashMap iteration order, so which group is merged first is not fixed;
		// within a group the master is whichever account the query returned first.
		for (final List<Account> mayBeDuplicatedAccounts : accountMap.values()) {
			if (mayBeDuplicatedAccounts.size() > 1) {
				// Example: A and B share both an IBAN key and a German key; the first group merges
				// B into A and records B, the second group shrinks to [A] and is skipped.
				mayBeDuplicatedAccounts.removeAll(deletedAccounts);
				if (mayBeDuplicatedAccounts.size() > 1) {
					boolean first = true;
					for (final Account a : mayBeDuplicatedAccounts) {
						if (!first) {
							sb.append(", ");
						}
						sb.append(Account.getDefaultDisplayName(a));
						first = false;
					}
					sb.append("\n");
					// The called overload changes the group in place: it removes the master and
					// returns the rest, which are exactly the accounts it deleted.
					deletedAccounts.addAll(mergeAccounts(mayBeDuplicatedAccounts));
				}
			}
		}
		return sb.toString();
	}

	private static void addAccount(final String key, final Account a, final HashMap<String, List<Account>> accountMap) {
		List<Account> accountList = accountMap.get(key);
		if (accountList == null) {
			accountList = new ArrayList<>();
			accountMap.put(key, accountList);
		}
		accountList.add(a);
	}

	/**
	 * Merges every account of the list into the first one and deletes the others, in one
	 * transaction that commits only after the last account is done; an exception leaves before
	 * commit, and closing the uncommitted transaction rolls it back. The list must not be empty.
	 * Its first element is removed, and the returned list holds the deleted accounts.
	 */
	public static List<Account> mergeAccounts(final List<Account> accounts) {
		try (Transaction t = DB.beginTransaction()) {
			final Account master = accounts.remove(0);
			for (final Account current : accounts) {

				// Each get call keeps the master's value and fills it from the current account
				// only where the master has none, so the earliest non-empty value in list order
				// wins.
				master.setAccountHolder(get(master.getAccountHolder(), current.getAccountHolder()));
				master.setBic(get(master.getBic(), current.getBic()));
				master.setCmIdentification(get(master.getCmIdentification(), current.getCmIdentification()));
				master.setCreditLimit(get(master.getCreditLimit(), current.getCreditLimit()));
				master.setCurrency(get(master.getCurrency(), current.getCurrency()));
				master.setDescription(get(master.getDescription(), current.getDescription()));
				master.setFolder(get(master.getFolder(), current.getFolder()));
				master.setFrenchAccountNumber(get(master.getFrenchAccountNumber(), current.getFrenchAccountNumber()));
				master.setFrenchBankCode(get(master.getFrenchBankCode(), current.getFrenchBankCode()));
				master.setFrenchBranchCode(get(master.getFrenchBranchCode(), current.getFrenchBranchCode()));
				master.setFrenchCheckCode(get(master.getFrenchCheckCode(), current.getFrenchCheckCode()));
				master.setGermanAccountNumber(get(master.getGermanAccountNumber(), current.getGermanAccountNumber()));
				master.setGermanBankCode(get(master.getGermanBankCode(), current.getGermanBankCode()));
				master.setIban(get(master.getIban(), current.getIban()));
				master.setIgnoreAccountInformation(
						get(master.getIgnoreAccountInformation(), current.getIgnoreAccountInformation()));
				master.setName(get(master.getName(), current.getName()));
				master.setNationalAccountNumber(
						get(master.getNationalAccountNumber(), current.getNationalAccountNumber()));
				master.setNationalBankCode(get(master.getNationalBankCode(), current.getNationalBankCode()));
				// The type is the exception: an HTD type from any merged account replaces the
				// master's type.
				if (Account.Type.HTD.equals(current.getType())) {
					master.setType(current.getType());
				}
				master.setUseVirtualBalances(get(master.getUseVirtualBalances(), current.getUseVirtualBalances()));
				master.setVirtualStartBalance(get(master.getVirtualStartBalance(), current.getVirtualStartBalance()));
				master.setVirtualStartDate(get(master.getVirtualStartDate(), current.getVirtualStartDate()));

				// Saved for each merged account so the master row holds the combined values before
				// references are moved to it.
				master.save();

				// These are the bank users who already have a permission row on the master; the
				// current account's rows for the same users are removed instead of moved, so no
				// user ends up with two rows for the master.
				List<Integer> bankUserIds = getBankUserIds("account_permission", master.getId());
				if (bankUserIds != null && !bankUserIds.isEmpty()) {
					List<Integer> oldApIds = getAccountPermissionIds(current.getId(), bankUserIds);
					if (oldApIds != null && !oldApIds.isEmpty()) {
						// user_permission rows refer to account_permission ids, so they are
						// deleted first.
						final SqlUpdate up1 = DB
								.sqlUpdate("DELETE FROM user_permission WHERE account_permission_id IN (:apids)");
						up1.setParameter("apids", oldApIds);
						up1.execute();
						final SqlUpdate up2 = DB.sqlUpdate("DELETE FROM account_permission WHERE id IN (:apids)");
						up2.setParameter("apids", oldApIds);
						up2.execute();
					}
				}

				// The remaining permission rows, for users the master did not have yet, move to
				// the master.
				final SqlUpdate ap = DB.sqlUpdate("UPDATE account_permission SET account_id=:newid WHERE account_id=:oldid");
				ap.setParameter("oldid", current.getId());
				ap.setParameter("newid", master.getId());
				ap.execute();

				// Effective permissions of the old account are dropped rather than moved.
				final SqlUpdate uep = DB.sqlUpdate("DELETE FROM user_effective_permission WHERE account_id=:oldid");
				uep.setParameter("oldid", current.getId());
				uep.execute();

				// Overwrite rows follow the same rule: the current account's rows for bank users
				// the master already has are deleted, and the rest are moved below.
				bankUserIds = getBankUserIds("ap_overwrite", master.getId());
				if (bankUserIds != null && !bankUserIds.isEmpty()) {
					final SqlUpdate apo1 = DB.sqlUpdate("DELETE FROM ap_overwrite WHERE (account_id=:oldid AND bank_user_id IN (:bankuserids))");
					apo1.setParameter("oldid", current.getId());
					apo1.setParameter("bankuserids", bankUserIds);
					apo1.execute();
				}

				// Repoints every table that stores the account in account_id; pmt_originator uses
				// default_account_id instead.
				updateTable("ap_overwrite", current.getId(), master.getId());
				updateTable("cm_balance", current.getId(), master.getId());
				updateTable("cm_balance2", current.getId(), master.getId());
				updateTable("cm_booking", current.getId(), master.getId());
				updateTable("cm_pdf_statement", current.getId(), master.getId());
				updateTable("cm_statement", current.getId(), master.getId());
				updateTable("pmt_open", current.getId(), master.getId());
				updateTable("pmt_originator", "default_account_id", current.getId(), master.getId());
				updateTable("pmt_template", current.getId(), master.getId());
				updateTable("pmt_periodic", current.getId(), master.getId());
				updateTable("pmt_signed", current.getId(), master.getId());
				updateTable("send_filter", current.getId(), master.getId());
				updateTable("log", current.getId(), master.getId());
				updateTable("log_filter", current.getId(), master.getId());
				// Link tables go through updateMappingTable so a pair that already exists for the
				// master is not duplicated.
				updateMappingTable("automatic_export_account", current.getId(), master.getId(), "automatic_export_id");
				updateMappingTable("cm_value_group_account", current.getId(), master.getId(), "cm_value_group_id");
				updateMappingTable("export_file_account", current.getId(), master.getId(), "export_file_id");
				updateMappingTable("send_item_account", current.getId(), master.getId(), "send_item_id");
				updateMappingTable("ds_order_details_account", current.getId(), master.getId(), "ds_order_details_id");

				// The account is deleted only after every reference has been moved to the master.
				DB.delete(current);
			}
			t.commit();
		}
		return accounts;
	}

	private static void updateTable(final String table, final Integer oldAccountId, final Integer newAccountId) {
		updateTable(table, "account_id", oldAccountId, newAccountId);
	}

	/**
	 * Table and column are concatenated into the SQL text, and every caller here passes literal
	 * names; the ids are bound as parameters.
	 */
	private static void updateTable(final String table, final String columnName, final Integer oldAccountId,
			final Integer newAccountId) {
		final SqlUpdate update = DB.sqlUpdate("UPDATE " + table + " SET " + columnName + "=:newid WHERE " + columnName + "=:oldid");
		update.setParameter("oldid", oldAccountId);
		update.setParameter("newid", newAccountId);
		update.execute();
	}

	/**
	 * Moves link rows from the old account to the new one. It first deletes the old account's rows
	 * whose other id in idColumn is already linked to the new account, then repoints the rest.
	 */
	private static void updateMappingTable(final String table, final Integer oldAccountId,
			final Integer newAccountId, final String idColumn) {
		final SqlQuery query = DB.sqlQuery("SELECT " + idColumn + " FROM " + table + " WHERE account_id=:newid");
		query.setParameter("newid", newAccountId);
		final List<SqlRow> ids = query.findList();
		if (!ids.isEmpty()) {
			final List<Integer> intIds = new ArrayList<>();
			for (final SqlRow row : ids) {
				intIds.add(row.getInteger(idColumn));
			}
			final SqlUpdate update = DB.sqlUpdate("DELETE FROM " + table + " WHERE account_id=:oldid and " + idColumn + " in (:otherId)");
			update.setParameter("oldid", oldAccountId);
			// delete in chunks of at most 900 ids per IN list
			for (int i = 0; i < intIds.size(); i += 900) {
				// Example: 2000 ids give the slices 0–900, 900–1800 and 1800–2000, each executed
				// with the same old id.
				update.setParameter("otherId", intIds.subList(i, i + Math.min(intIds.size() - i, 900)));
				update.execute();
			}
		}
		// Runs even when no overlapping rows were found, so every remaining row is moved.
		updateTable(table, oldAccountId, newAccountId);
	}

	/**
	 * Returns the first value unless it is null, in which case it returns the second; the Boolean,
	 * CmFolder and BigDecimal overloads work the same way.
	 */
	private static Date get(final Date i, final Date j) {
		if (i == null) {
			return j;
		} else {
			return i;
		}
	}

	private static Boolean get(final Boolean i, final Boolean j) {
		if (i == null) {
			return j;
		} else {
			return i;
		}
	}

	private static CmFolder get(final CmFolder i, final CmFolder j) {
		if (i == null) {
			return j;
		} else {
			return i;
		}
	}

	private static BigDecimal get(final BigDecimal i, final BigDecimal j) {
		if (i == null) {
			return j;
		} else {
			return i;
		}
	}

	/**
	 * Unlike the other overloads, a zero-length string also counts as missing, so the second value
	 * is used.
	 */
	private static String get(final String i, final String j) {
		if (i == null || i.length() == 0) {
			return j;
		} else {
			return i;
		}
	}

	/**
	 * Collects the bank user ids of all rows in the given table that reference the account; the
	 * result is empty, not null, when there are none.
	 */
	private static List<Integer> getBankUserIds(final String tablename, final Integer accountId) {
		final SqlQuery query = DB.sqlQuery("SELECT bank_user_id FROM " + tablename + " WHERE account_id=:newid");
		query.setParameter("newid", accountId);
		final List<SqlRow> ids = query.findList();
		final List<Integer> intIds = new ArrayList<>();
		for (final SqlRow row : ids) {
			intIds.add(row.getInteger("bank_user_id"));
		}
		return intIds;
	}

	/**
	 * Returns the ids of the account's account_permission rows that belong to any of the given
	 * bank users.
	 */
	private static List<Integer> getAccountPermissionIds(final Integer accountId, final List<Integer> bankUserIds) {
		final SqlQuery query = DB.sqlQuery("SELECT id FROM account_permission WHERE (account_id=:oldid AND bank_user_id IN (:bankuserids))");
		query.setParameter("oldid", accountId);
		query.setParameter("bankuserids", bankUserIds);
		final List<SqlRow> ids = query.findList();
		final List<Integer> intIds = new ArrayList<>();
		for (final SqlRow row : ids) {
			intIds.add(row.getInteger("id"));
		}
		return intIds;
	}
}

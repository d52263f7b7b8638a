/*
 * Static facade over io.ebean.DB that most callers use instead of Ebean directly. Nearly every
 * method passes its call straight to the Ebean default database. The read paths find(Class),
 * find(Class, Object) and sqlQuery are the exception: they switch to the database registered as
 * "readonly" when USE_READONLY_DB is set and the current thread has no open transaction. That flag
 * is set by DatabaseConnection's constructor, so routing depends on how the connection was built.
 */
package de.garvovio.banking.database.api;

import io.ebean.Query;
import io.ebean.SqlQuery;
import io.ebean.SqlUpdate;
import io.ebean.Transaction;
import io.ebean.TxScope;
import io.ebean.Update;
import io.ebean.UpdateQuery;

import java.util.Collection;

/**
 * Our project uses a {@link io.ebean.Database} object. To make our life easier,
 * we get the instance (which can be accessed with
 * {@link io.ebean.DB#getDefault()}:
 */
public class DB {

	/**
	 * Package-private switch that DatabaseConnection's constructor sets to true when
	 * jdbc.readonly.properties exists and to false otherwise; the read methods check it on every
	 * call.
	 */
	static boolean USE_READONLY_DB = false;

	public static <A> Update<A> createUpdate(Class<A> forType, String query) {
		return io.ebean.DB.createUpdate(forType, query);
	}

	public static boolean delete(Object bean) {
		return io.ebean.DB.delete(bean);
	}

	public static boolean deletePermanent(Object bean) {
		return io.ebean.DB.deletePermanent(bean);
	}

	public static int deleteAll(Collection<?> beans) {
		return io.ebean.DB.deleteAll(beans);
	}

	public static int deleteAll(Class<?> beanType, Collection<?> ids) {
		return io.ebean.DB.deleteAll(beanType, ids);
	}

	public static int delete(Class<?> beanType, Object id) {
		return io.ebean.DB.delete(beanType, id);
	}

	public static <A> Query<A> find(Class<A> beanType) {
		// Inside an open transaction, reads stay on the default database so they see that
		// transaction's uncommitted writes; outside one they go to the readonly database.
		if (USE_READONLY_DB && io.ebean.DB.currentTransaction() == null) {
			return io.ebean.DB.byName("readonly").find(beanType);
		}
		return io.ebean.DB.find(beanType);
	}

	public static <A> A find(Class<A> beanType, Object id) {
		// Same routing rule as find(Class): the readonly database is used only when the flag is on
		// and no transaction is active.
		if (USE_READONLY_DB && io.ebean.DB.currentTransaction() == null) {
			return io.ebean.DB.byName("readonly").find(beanType, id);
		}
		return io.ebean.DB.find(beanType, id);
	}

	@Deprecated
	public static SqlQuery createSqlQuery(String sql) {
		// Delegates to sqlQuery, so raw queries created this way follow the readonly routing as
		// well.
		return sqlQuery(sql);
	}

	@Deprecated
	public static SqlUpdate createSqlUpdate(String sql) {
		return sqlUpdate(sql);
	}

	public static SqlQuery sqlQuery(String sql) {
		// Raw SQL reads use the same routing, while sqlUpdate below always targets the default
		// database because it writes.
		if (USE_READONLY_DB && io.ebean.DB.currentTransaction() == null) {
			return io.ebean.DB.byName("readonly").sqlQuery(sql);
		}
		return io.ebean.DB.sqlQuery(sql);
	}

	public static SqlUpdate sqlUpdate(String sql) {
		return io.ebean.DB.sqlUpdate(sql);
	}

	public static void insert(Object bean) {
		io.ebean.DB.insert(bean);
	}

	public static void save(Object bean) {
		io.ebean.DB.save(bean);
	}

	public static void saveAll(Object... beans) {
		io.ebean.DB.saveAll(beans);
	}

	public static void saveAll(Collection<?> beans) {
		io.ebean.DB.saveAll(beans);
	}

	public static void update(Object bean) {
		io.ebean.DB.update(bean);
	}

	public static <A> UpdateQuery<A> update(Class<A> beanType) {
		return io.ebean.DB.update(beanType);
	}

	public static void refresh(Object bean) {
		io.ebean.DB.refresh(bean);
	}

	public static Transaction currentTransaction() {
		return io.ebean.DB.currentTransaction();
	}

	public static Transaction beginTransaction() {
		return io.ebean.DB.beginTransaction();
	}

	public static void commitTransaction() {
		io.ebean.DB.commitTransaction();
	}

	public static void endTransaction() {
		io.ebean.DB.endTransaction();
	}

	/**
	 * Runs the runnable within the given transaction scope.
	 */
	public static void execute(TxScope txScope, Runnable runnable) {
		io.ebean.DB.execute(txScope, runnable);
	}

	public static io.ebean.Database byName(String name) {
		return io.ebean.DB.byName(name);
	}

	public static io.ebean.Database getDefault() {
		return io.ebean.DB.getDefault();
	}

}

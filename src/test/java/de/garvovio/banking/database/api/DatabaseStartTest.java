package de.garvovio.banking.database.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.persistence.DBType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start path of the host outside OSGi: the first start in an empty workspace, the stop, and the second start on
 * the same workspace.
 */
class DatabaseStartTest {

	@TempDir
	File workspace;

	@AfterEach
	void stop() {
		// Also stops the second start of the test; the first start is stopped inside the test.
		Database.stop();
	}

	@Test
	void firstStartWritesH2DefaultAndStopReleasesTheFile() throws Exception {
		start();
		// read as PreferencePage reads it
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(workspace, "jdbc.properties"))) {
			properties.load(in);
		}
		assertEquals("jdbc:h2:${workspace_loc}/bl;MVCC=true;IGNORECASE=true", properties.getProperty("jdbc.url"));
		assertEquals("bl", properties.getProperty("jdbc.user"));
		assertEquals(DBType.H2, DatabaseConnection.getInstance().getDbType());
		// This row must still be there after the stop and the second start, which shows the same
		// file was reopened.
		DB.getDefault().sqlUpdate("insert into bl_user (id, name, admin) values (1, 'admin', true)").execute();
		// H2 keeps this lock file only while the database is open. Its removal after the stop
		// shows the file was released, so the second start can open it again.
		File lock = new File(workspace, "bl.lock.db");
		assertTrue(lock.exists());

		Database.stop();
		assertNull(DatabaseConnection.getInstance());
		assertFalse(lock.exists());

		// the second start opens the same file again
		start();
		assertEquals(1, DB.getDefault().sqlQuery("select admin from bl_user where name='admin'").findList().size());
	}

	/** Starts the database of the workspace and applies the updates: none, the schema is created at 240. */
	private void start() throws Exception {
		// An empty list means the new schema is already at layout 240, so no update runs.
		assertTrue(TestDatabaseConnection.start(workspace).getUpdatesToDo().isEmpty());
		assertEquals("240", DB.getDefault().sqlQuery("select prop_value from applicationinfo where prop_name='db_layout'")
				.findOne().getString("prop_value"));
	}
}

package de.garvovio.banking.database.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.garvovio.persistence.DBType;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * jdbc.properties: ${workspace_loc} in the URL, and the settings written and read back.
 */
class JdbcSettingsTest {

	private static final String URL = "jdbc:h2:${workspace_loc}/bl;MVCC=true";

	@TempDir
	File workspace;

	@Test
	void workspaceLocIsResolvedForTheConnectionOnly() {
		JdbcSettings settings = new JdbcSettings(workspace, DBType.H2, URL, "bl", "_bl_");
		assertEquals("jdbc:h2:" + workspace.getAbsolutePath() + "/bl;MVCC=true", settings.getJdbcUrl());
		assertEquals(settings.getJdbcUrl(), settings.getEbeanProperties().getProperty("datasource.db.url"));
		// The plain URL keeps the placeholder. Only getJdbcUrl and the Ebean properties see the
		// resolved path.
		assertEquals(URL, settings.getPlainJdbcUrl());
		// settings without a workspace (defaults of the migration wizard) keep the URL
		assertEquals(URL, new JdbcSettings(null, DBType.H2, URL, "bl", "_bl_").getJdbcUrl());
	}

	/** As EclipseDatabaseConnection.activateNetworkPort: read, change the URL, store, read again. */
	@Test
	void changedUrlIsStoredAndReadBack() throws Exception {
		// Stored as PSQL so that the read-back shows the type comes from the file, not from the H2
		// default.
		new JdbcSettings(workspace, DBType.PSQL, URL, "root", "").storeSettings();
		JdbcSettings settings = new JdbcSettings(workspace);
		// The new URL is built from the plain URL, not from getJdbcUrl, so the placeholder is
		// stored rather than the absolute path.
		settings.setJdbcUrl(settings.getPlainJdbcUrl() + ";AUTO_SERVER=true");
		settings.storeSettings();

		JdbcSettings read = new JdbcSettings(workspace);
		assertEquals(DBType.PSQL, read.getDbType());
		assertEquals(URL + ";AUTO_SERVER=true", read.getPlainJdbcUrl());
		assertEquals("root", read.getDbUser());
		// An empty password comes back as "", while the schema, which was never set, comes back as
		// null.
		assertEquals("", read.getDbPassword());
		assertNull(read.getSchema());
	}
}

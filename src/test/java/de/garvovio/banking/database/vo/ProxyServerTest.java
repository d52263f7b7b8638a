/*
 * Tests that ProxyServer stores its four proxy properties in applicationinfo and reads them back,
 * on each database that OnEachDatabase runs it against. It also tests that setupProxy turns the
 * stored settings into the JVM-wide ProxySelector and Authenticator. Each test first calls start,
 * which switches to the named database and deletes every PROXY row, so a test never sees settings
 * saved by an earlier one. Because setupProxy replaces process-wide defaults, the defaults
 * captured when the test instance is created are put back after each test.
 */
package de.garvovio.banking.database.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.TestDatabaseConnection;
import de.garvovio.banking.database.api.TestDatabaseConnection.OnEachDatabase;

import java.io.File;
import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * The proxy settings in table applicationinfo on H2, PostgreSQL and MariaDB, and the ProxySelector and Authenticator
 * that setupProxy installs.
 */
class ProxyServerTest {

	/**
	 * Used only as the target for ProxySelector.select and as the requesting URL handed to the
	 * Authenticator; no request is ever sent to it.
	 */
	private static final URI URL = URI.create("https://www.example.com/");

	/**
	 * Static because start is static and runs for each database; JUnit creates it once for the
	 * whole class.
	 */
	@TempDir
	static File workspaces;

	/**
	 * Captured when the test instance is built, before the test body runs, so restoreDefaults can
	 * undo whatever setupProxy installs.
	 */
	private final ProxySelector defaultSelector = ProxySelector.getDefault();
	private final Authenticator defaultAuthenticator = Authenticator.getDefault();

	@AfterEach
	void restoreDefaults() {
		ProxySelector.setDefault(defaultSelector);
		Authenticator.setDefault(defaultAuthenticator);
	}

	@AfterAll
	static void stopDatabase() {
		TestDatabaseConnection.stop();
	}

	private static void start(String database) throws Exception {
		TestDatabaseConnection.use(workspaces, database, "ProxyServerTest");
		// The pattern matches every prop_name that starts with PROXY, so the count of 4 checked
		// later includes only rows this test wrote.
		DB.sqlUpdate("delete from applicationinfo where prop_name like 'PROXY%'").execute();
	}

	private static ProxyServer proxy(String host, Integer port, String user, String password) {
		ProxyServer proxy = new ProxyServer();
		proxy.setProxyHost(host);
		proxy.setProxyPort(port);
		proxy.setProxyUser(user);
		proxy.setProxyPassword(password);
		return proxy;
	}

	@OnEachDatabase
	void saveThenUpdateDataReadsTheSettings(String database) throws Exception {
		start(database);
		// no settings yet: empty ones are stored
		ProxyServer.updateData();
		// With no rows present, updateData still leaves four PROXY rows behind (see the next
		// assertion), and the settings it reads have no host.
		assertNull(ProxyServer.getProxyServer().getProxyHost());
		assertEquals(4, DB.find(ApplicationInfo.class).where().startsWith("propName", "PROXY").findCount());

		// saving again replaces them
		proxy("proxy.example.com", 3128, "alice", "secret").save();
		// A second save still leaves four rows, so saving replaces the earlier rows rather than
		// adding to them.
		ProxyServer.updateData();
		ProxyServer read = ProxyServer.getProxyServer();
		assertEquals("proxy.example.com", read.getProxyHost());
		assertEquals(3128, read.getProxyPort());
		assertEquals("alice", read.getProxyUser());
		assertEquals("secret", read.getProxyPassword());
		assertEquals(4, DB.find(ApplicationInfo.class).where().startsWith("propName", "PROXY").findCount());
	}

	@OnEachDatabase
	void setupProxyInstallsSelectorAndAuthenticator(String database) throws Exception {
		start(database);
		// An empty host means no proxy, so select returns NO_PROXY as its only entry.
		proxy("", null, null, null).save();
		ProxyServer.setupProxy();
		assertEquals(List.of(Proxy.NO_PROXY), ProxySelector.getDefault().select(URL));

		// without a port: 8080
		proxy("proxy.example.com", null, "bob", "pw").save();
		// No port was stored, so the selector falls back to 8080, as the expected
		// InetSocketAddress shows.
		ProxyServer.setupProxy();
		assertEquals(List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("proxy.example.com", 8080))),
				ProxySelector.getDefault().select(URL));
		// Asks the installed Authenticator the way a proxy challenge would; host and port match
		// the stored settings, so the stored user and password come back.
		PasswordAuthentication authentication = Authenticator.requestPasswordAuthentication("proxy.example.com", null,
				8080, "http", "", "basic", URL.toURL(), RequestorType.PROXY);
		assertEquals("bob", authentication.getUserName());
		assertEquals("pw", new String(authentication.getPassword()));
		// a web server asking gets nothing
		assertNull(Authenticator.requestPasswordAuthentication("www.example.com", null, 443, "https", "", "basic",
				URL.toURL(), RequestorType.SERVER));
	}
}

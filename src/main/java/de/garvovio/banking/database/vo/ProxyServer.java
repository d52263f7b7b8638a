/*
 * Holds the HTTP proxy settings, which are stored as four ApplicationInfo property rows, and
 * installs JVM-wide proxy selection and proxy authentication that read them. updateData loads the
 * rows into the shared static PROXY. setupProxy loads the rows and then registers a ProxySelector
 * and an Authenticator that consult PROXY on every request, and getProxyServer runs this setup on
 * first use. save writes an instance's fields back as rows but leaves PROXY as it is, so
 * updateData has to run again before the installed handlers see the change.
 */
package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import io.ebean.Transaction;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProxyServer {

    private static final Logger LOGGER = Logger.getLogger(ProxyServer.class.getName());

    /**
     * Shared instance read by the installed selector and authenticator; updateData replaces it
     * with a fresh instance instead of changing it in place.
     */
    private static ProxyServer PROXY = null;

    /**
     * Names of the four proxy properties, used both to load and to replace exactly those
     * ApplicationInfo rows.
     */
    private static final ArrayList<String> keyNames = new ArrayList<>();

    static {
        keyNames.add(ApplicationInfo.PropKey.PROXY_HOST.name());
        keyNames.add(ApplicationInfo.PropKey.PROXY_PORT.name());
        keyNames.add(ApplicationInfo.PropKey.PROXY_USER.name());
        keyNames.add(ApplicationInfo.PropKey.PROXY_PASSWORD.name());
    }

    public static void updateData() {

        final List<ApplicationInfo> infos = DB.find(ApplicationInfo.class).where().in("propName", keyNames).findList();
        // When no proxy row exists yet, an instance with all fields null is saved, so the four
        // rows get created with the port stored as an empty string.
        if (infos.isEmpty()) {
            // Create empty entries in Database.
            PROXY = new ProxyServer();
            PROXY.save();
        } else {
            final ProxyServer proxy = new ProxyServer();
            for (ApplicationInfo info : infos) {
                // The query selected rows by keyNames, so valueOf only receives the four proxy
                // names.
                final ApplicationInfo.PropKey key = ApplicationInfo.PropKey.valueOf(info.getPropName());

                switch (key) {
                    case PROXY_HOST:
                        proxy.setProxyHost(info.getPropValue());
                        break;

                    case PROXY_PORT:
                        // A null or empty port leaves proxyPort null. A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException, which ends the load with
                        // PROXY unchanged, because PROXY is assigned only after the loop.
                        if (info.getPropValue() != null && info.getPropValue().length() > 0) {
                            proxy.setProxyPort(Integer.valueOf(info.getPropValue()));
                        }
                        break;

                    case PROXY_USER:
                        proxy.setProxyUser(info.getPropValue());
                        break;

                    case PROXY_PASSWORD:
                        proxy.setProxyPassword(info.getPropValue());
                        break;

                    default:
                        break;
                }
            }
            PROXY = proxy;
        }
    }

    public static void setupProxy() {

        updateData();

        // setDefault replaces the selector for the whole JVM. Both handlers read PROXY on every
        // call, so a later updateData takes effect without installing them again.
        ProxySelector.setDefault(new ProxySelector() {

            @Override
            public List<Proxy> select(URI uri) {
                final List<Proxy> proxies = new ArrayList<>();
                if (PROXY.getProxyHost() == null || PROXY.getProxyHost().length() == 0) {
                    // No proxy configured
                    LOGGER.log(Level.FINE, "No proxy configured");
                    proxies.add(Proxy.NO_PROXY);
                } else {
                    // Without a stored port, port 8080 is used; a stored port such as 3128
                    // replaces it.
                    int port = 8080;
                    if (PROXY.getProxyPort() != null) {
                        port = PROXY.getProxyPort();
                    }

                    LOGGER.log(Level.FINE, "Proxy selected for uri {0}", uri);
                    proxies.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY.getProxyHost(), port)));
                }
                return proxies;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                LOGGER.log(Level.WARNING, "Proxy '" + PROXY.getProxyHost() + ":" + PROXY.getProxyPort() + "' failed for URL " + uri, ioe);
            }
        });

        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Only proxy challenges are answered. Server challenges get null, which means this
                // authenticator supplies no credentials for them.
                if (getRequestorType() != RequestorType.PROXY) {
                    return null;
                }

                char[] password = null;
                // A missing password is passed on as a null char array.
                if (PROXY.getProxyPassword() != null) {
                    password = PROXY.getProxyPassword().toCharArray();
                }
                return new PasswordAuthentication(PROXY.getProxyUser(), password);
            }
        });
    }

    public static ProxyServer getProxyServer() {
        // The first call loads the settings and installs the handlers. Later calls return the
        // cached instance without reading the database again.
        if (PROXY == null) {
            setupProxy();
        }
        return PROXY;
    }
    private String proxyHost;

    private Integer proxyPort;

    private String proxyUser;

    private String proxyPassword;

    public ProxyServer() {
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }
    
    public void save() {
        final List<ApplicationInfo> infoEntries = new ArrayList<>();
        infoEntries.add(ApplicationInfo.createInstance(ApplicationInfo.PropKey.PROXY_HOST, getProxyHost()));

        // A null port is stored as an empty string, which the length check in updateData skips, so
        // proxyPort is null again after a reload.
        String port = "";
        if (getProxyPort() != null) {
            port = String.valueOf((getProxyPort()));
        }
        infoEntries.add(ApplicationInfo.createInstance(ApplicationInfo.PropKey.PROXY_PORT, port));

        infoEntries.add(ApplicationInfo.createInstance(ApplicationInfo.PropKey.PROXY_USER, getProxyUser()));
        infoEntries.add(ApplicationInfo.createInstance(ApplicationInfo.PropKey.PROXY_PASSWORD, getProxyPassword()));

        // Delete all entries and save new ones in one transaction
        try (Transaction tx = DB.beginTransaction()) {

            // Old rows are looked up and deleted inside the transaction before the new ones are
            // saved. If anything throws before commit, closing the transaction leaves the stored
            // rows unchanged.
            final List<ApplicationInfo> foundList = DB.find(ApplicationInfo.class).where().in("propName", keyNames).findList();
            if (!foundList.isEmpty()) {
                DB.deleteAll(foundList);
            }
            DB.saveAll(infoEntries);
            tx.commit();
        }
    }
}

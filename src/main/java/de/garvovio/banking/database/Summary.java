/*
 * Writes three lines to the system summary: database type, JDBC URL and driver, all read from the
 * DatabaseConnection singleton and its server configuration.
 */
package de.garvovio.banking.database;

import de.garvovio.banking.database.api.DatabaseConnection;

import io.ebean.datasource.DataSourceConfig;

import java.io.PrintWriter;

import org.eclipse.ui.about.ISystemSummarySection;

/**
 * Summary method implementation. Prints URL and database type.
 */
public class Summary implements ISystemSummarySection {

    @Override
    public void write(PrintWriter writer) {
        DatabaseConnection connection = DatabaseConnection.getInstance();
        writer.println("Type: " + connection.getDbType().toString());
        // URL and driver come from the data source configuration of the current server config.
        DataSourceConfig cfg = connection.getServerConfig().getDataSourceConfig();
        writer.println("URL: " + cfg.getUrl());
        writer.println("Driver: " + cfg.getDriver());
    }

}

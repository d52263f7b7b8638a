/*
 * Wraps a single DatabaseMigrationWizardPage in a wizard that asks for the initial database setup,
 * using the product name in its window title and info text. Finishing asks the page for tested
 * JDBC settings, and those settings stay available through getSettings.
 */
package de.garvovio.banking.database;

import de.garvovio.banking.database.api.JdbcSettings;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.Wizard;

public final class DatabaseSetupWizard extends Wizard
{

    private final DatabaseMigrationWizardPage page;
    private JdbcSettings settings = null;

    public DatabaseSetupWizard(final JdbcSettings settings)
    {
        super();
        final IProduct product = Platform.getProduct();
        final String infoText = MessageFormat.format(Messages.getString("DatabaseSetup.infoText"), product.getName());
        setWindowTitle(product.getName());
        this.page = new DatabaseMigrationWizardPage(
                Messages.getString("DatabaseSetup.title"), //$NON-NLS-1$
                Messages.getString("DatabaseSetup.description"), //$NON-NLS-1$
                settings,
                false,
                infoText);
        // The settings passed in only prefill the page; the wizard's own settings field is set on
        // finish.
        addPage(page);
    }

    @Override
    public boolean performFinish()
    {
        // getJdbcSettings tests the connection, so a failing test returns false and the wizard
        // stays open.
        this.settings = page.getJdbcSettings();
        return settings != null;
    }

    /**
     * Null until performFinish has succeeded.
     */
    public JdbcSettings getSettings()
    {
        return settings;
    }

}

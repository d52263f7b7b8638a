/*
 * Shows the current database settings on a preference page that cannot change them: the type combo
 * and the URL and user fields are disabled, and performOk stores nothing. createFieldEditors
 * builds the widgets, adds four action buttons only for an admin user (migration, H2 recovery, SQL
 * debugger, reorganize), and then calls loadProperties. loadProperties reads jdbc.properties from
 * the workspace for the URL and user, and takes the type from the live DatabaseConnection.
 * runMigration calls loadProperties again after the wizard ends with OK, so the page shows the
 * settings of the migrated database.
 */
package de.garvovio.banking.database;

import de.garvovio.banking.database.api.Database;
import de.garvovio.banking.database.api.DatabaseConnection;
import de.garvovio.banking.database.api.DatabaseMigrationWizard;
import de.garvovio.banking.database.api.DatabaseRecovery;
import de.garvovio.banking.database.api.DatabaseReorganize;
import de.garvovio.banking.database.vo.User;
import de.garvovio.persistence.DBType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Preference page for the database options
 */
public final class PreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * The order of items added to this combo defines the indexes that loadProperties selects, so
     * both places must stay in step.
     */
    private Combo dbTypeCombo;
    private DummyStringFieldEditor urlText;
    private DummyStringFieldEditor userText;
    /**
     * Stays null unless the current user is an admin, which is why loadProperties checks it before
     * enabling.
     */
    private Button recoverButton;

    private static final String CONTEXT_HELP = "de.garvovio.banking.database.preferences_database";

    /**
     * Constructor.
     */
    public PreferencePage() {
        // GRID lays out field editors in columns; the parent's layout is then replaced with a
        // two-column GridLayout.
        super(FieldEditorPreferencePage.GRID);
        setDescription(Messages.getString("PreferencePage.description"));
    }

    @Override
    public void init(IWorkbench workbench) {
        // do nothing
    }

    @Override
    protected void createFieldEditors() {
        // The help system may be null, so context help is registered only when it is available.
        IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
        if (help != null) {
            help.setHelp(getControl(), CONTEXT_HELP);
        }

        // Two columns: a label and its control per row. Each action button spans both columns
        // through its GridData.
        getFieldEditorParent().setLayout(new GridLayout(2, false));

        // A disabled read-only Text acts as the label for the type combo.
        Text t = new Text(getFieldEditorParent(), SWT.READ_ONLY);
        t.setText(Messages.getString("PreferencePage.jdbc.type"));
        t.setEditable(false);
        t.setEnabled(false);

        // Index order is 0 H2, 1 MariaDB, 2 MySQL, 3 MS SQL, 4 Oracle, 5 PostgreSQL. A new type
        // must be added here and in the selection chain in loadProperties.
        dbTypeCombo = new Combo(getFieldEditorParent(), SWT.DROP_DOWN | SWT.READ_ONLY);
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.h2"));
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.mariadb"));
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.mysql"));
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.mssql"));
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.oracle"));
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.psql"));
        dbTypeCombo.setEnabled(false);

        urlText = new DummyStringFieldEditor("JDBC_URL", Messages.getString("PreferencePage.jdbc.url"),
                getFieldEditorParent());
        // Disabled, so the URL can only change through the migration wizard.
        urlText.setEnabled(false, getFieldEditorParent());
        addField(urlText);

        userText = new DummyStringFieldEditor("JDBC_USER", Messages.getString("PreferencePage.jdbc.user"),
                getFieldEditorParent());
        userText.setEnabled(false, getFieldEditorParent());
        addField(userText);

        // Missing user property, an unknown user, or a non-admin user all hide every action button
        // below.
        if (isCurrentUserAdmin()) {
            Button button = new Button(getFieldEditorParent(), SWT.NONE);
            button.setText(Messages.getString("PreferencePage.migrateDatabase"));
            button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    runMigration();
                }
            });
            recoverButton = new Button(getFieldEditorParent(), SWT.NONE);
            recoverButton.setText(Messages.getString("Database.recoverH2Database"));
            recoverButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            // Starts disabled; loadProperties enables it only when the connection type is H2.
            recoverButton.setEnabled(false);
            recoverButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    DatabaseRecovery.openDialog(true);
                }
            });
            Button sqlButton = new Button(getFieldEditorParent(), SWT.NONE);
            sqlButton.setText(Messages.getString("Database.sqlDebugger"));
            sqlButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            sqlButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Database.openSqlDialog(getShell());
                }
            });
            Button reorganize = new Button(getFieldEditorParent(), SWT.NONE);
            reorganize.setText(Messages.getString("Database.reorganize"));
            reorganize.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            reorganize.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    String result = null;
                    try {
                        // doIt returns a text that is shown to the user. Any exception is logged
                        // and shown in an error dialog, and the return skips the result dialog.
                        result = DatabaseReorganize.doIt();
                    } catch (Exception ex) {
                        Activator.getDefault().getLog()
                                .log(new Status(IStatus.ERROR, "de.garvovio.banking.database", Status.OK,
                                        "An error occurred while merging accounts", ex));
                        MessageDialog.openError(getShell(), Messages.getString("Database.reorganize.title"),
                                Messages.getString("Database.reorganize.error") + "\n" + ex.toString());
                        return;
                    }
                    // A non-empty result is appended under the account heading. A null or empty
                    // string shows the nothing-to-do message instead.
                    if (result != null && result.length() > 0) {
                        MessageDialog.openInformation(getShell(), Messages.getString("Database.reorganize.title"),
                                Messages.getString("Database.reorganize.account") + "\n" + result);
                    } else {
                        MessageDialog.openInformation(getShell(), Messages.getString("Database.reorganize.title"),
                                Messages.getString("Database.reorganize.nothing"));
                    }
                }
            });
        }

        // Runs after all widgets exist so that each of them gets the dialog font.
        Dialog.applyDialogFont(getFieldEditorParent());

        // Must come last because it fills the combo and fields created above.
        loadProperties();
    }

    @Override
    public boolean performOk() {
        // Returns true without saving anything, since no field on this page is editable.
        return true;
    }

    private void loadProperties() {
        // The file is resolved as jdbc.properties directly under the workspace location.
        IFileStore propertyFile = EFS.getLocalFileSystem().getStore(Platform.getLocation()).getChild("jdbc.properties");
        Properties properties = new Properties();
        InputStream is = null;
        // If opening or reading fails, the error is only logged and properties stays empty, so
        // both getProperty calls below return null.
        try {
            is = propertyFile.openInputStream(EFS.NONE, null);
            properties.load(is);
        } catch (CoreException e) {
            // CoreException already carries a status, which is logged as it is, for example when
            // the file does not exist.
            Activator.getDefault().getLog().log(e.getStatus());
        } catch (IOException e) {
            Activator
                    .getDefault()
                    .getLog()
                    .log(new Status(IStatus.ERROR, "de.garvovio.banking.database", Status.OK, "Failed to read jdbc.properties!",
                            e));
        } finally {
            // Closed in finally so the stream is released whether or not loading succeeded; a
            // close failure is logged as a warning only.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Activator
                            .getDefault()
                            .getLog()
                            .log(new Status(IStatus.WARNING, "de.garvovio.banking.database", Status.OK,
                                    "Failed to close input stream on jdbc.properties!", e));
                }
            }
        }

        // The type comes from the active connection, not the file. Any type not tested below, H2
        // included, selects index 0.
        DBType type = DatabaseConnection.getInstance().getDbType();
        if (type == DBType.MARIADB) {
            dbTypeCombo.select(1);
        } else if (type == DBType.MYSQL) {
            dbTypeCombo.select(2);
        } else if (type == DBType.MSSQL) {
            dbTypeCombo.select(3);
        } else if (type == DBType.ORACLE) {
            dbTypeCombo.select(4);
        } else if (type == DBType.PSQL) {
            dbTypeCombo.select(5);
        } else {
            dbTypeCombo.select(0);
        }
        if (recoverButton != null) {
            // Recovery applies only to H2, so the button is disabled for every other type.
            recoverButton.setEnabled(type == DBType.H2);
        }

        urlText.setStringValue(properties.getProperty("jdbc.url"));
        userText.setStringValue("dummy");
        userText.setStringValue(properties.getProperty("jdbc.user"));
    }

    /**
     * Reads the user name from a system property and looks it up. Null at either step yields false
     * rather than an exception.
     */
    private boolean isCurrentUserAdmin() {
        String userName = System.getProperty("de.garvovio.banking.user.name");
        if (userName == null) {
            return false;
        }
        User user = User.getUser(userName);
        if (user == null) {
            return false;
        }
        return user.isAdmin();
    }

    private void runMigration() {
        DatabaseMigrationWizard wizard = new DatabaseMigrationWizard(false);
        WizardDialog dialog = new WizardDialog(getShell(), wizard);
        // Only OK reloads the values; cancelling leaves the page as it was.
        if (dialog.open() == Dialog.OK) {
            // reload properties
            loadProperties();
        }
    }

}

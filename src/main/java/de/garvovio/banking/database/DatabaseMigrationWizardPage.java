/*
 * Builds a wizard page that collects a JDBC database type, URL, user and password, and checks a
 * connection to that database. Choosing a type from the combo fills the URL field with a per-type
 * template, but only while the field is empty or still holds an unedited template. Every edit or
 * selection goes through checkData, which keeps the error message, page completion and the test
 * button in step. testDatabaseConnection runs an EclipseDatabaseMigrationRunner in the wizard
 * container, and its error message decides whether the page is complete. getJdbcSettings runs that
 * test first and returns settings only when it succeeds.
 */
package de.garvovio.banking.database;

import de.garvovio.banking.database.api.DatabaseConnection;
import de.garvovio.banking.database.api.JdbcSettings;
import de.garvovio.persistence.DBType;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public final class DatabaseMigrationWizardPage extends WizardPage implements ModifyListener, SelectionListener
{

    // The wizard page name
    private static final String ID = "DatabaseMigrationWizardPage"; //$NON-NLS-1$

    // The context help ID
    private static final String CONTEXT_HELP = "de.garvovio.banking.database.preferences_database_migration"; //$NON-NLS-1$

    /**
     * Templates contain either angle-bracket placeholders such as <hostname> or the
     * ${workspace_loc} variable, and widgetDefaultSelected uses these markers to treat the URL
     * field as unedited. HSQL has a template, but the combo offers no HSQL entry.
     */
    private static final Map<DBType, String> JDBC_URL_TEMPLATES = new HashMap<DBType, String>();
    static
    {
        JDBC_URL_TEMPLATES.put(DBType.H2,
                "jdbc:h2:file:${workspace_loc}/bl;MVCC=true;IGNORECASE=true");
        JDBC_URL_TEMPLATES.put(DBType.HSQL,
                "jdbc:hsqldb:file:${workspace_loc}/bl.hsql");
        JDBC_URL_TEMPLATES.put(DBType.MARIADB,
                "jdbc:mariadb://<hostname>:3306/<dbname>");
        JDBC_URL_TEMPLATES.put(DBType.MYSQL,
                "jdbc:mysql://<hostname>:3306/<dbname>");
        JDBC_URL_TEMPLATES.put(DBType.MSSQL,
                "jdbc:sqlserver://<server_name>:1433;databaseName=<db_name>");
        JDBC_URL_TEMPLATES.put(DBType.PSQL,
                "jdbc:postgresql://<hostname>:5432/<db_name>");
        JDBC_URL_TEMPLATES.put(DBType.ORACLE,
                "jdbc:oracle:thin:@<server>:1521:<db_name>");
    }

    /**
     * These widgets stay null until createControl runs, so the public getters below return null
     * before then.
     */
    private Combo dbTypeCombo;
    private Text jdbcUrlText;
    private Text dbUserText;
    private Text dbPasswordText;
    private Button testConnectionButton;

    /**
     * Optional prefill for the form; its plain URL is also restored when the user selects its
     * database type again.
     */
    private JdbcSettings settings = null;
    private final String infoText;
    /**
     * When true, the workbench help system is never touched, neither in createControl nor in
     * performHelp.
     */
    private final boolean fromCommandLine;

    /**
     * Uses the localized migration title and description, with no info text; the prefill depends
     * on the current connection when started from the command line.
     */
    public DatabaseMigrationWizardPage(final boolean fromCommandLine)
    {
        this(Messages.getString("DatabaseMigration.pageTitle"), //$NON-NLS-1$
             Messages.getString("DatabaseMigration.description"), //$NON-NLS-1$
             getMigrationDestination(fromCommandLine),
             fromCommandLine,
                null);
    }

    /**
     * Suggests the database opposite the one currently connected: an H2 connection gets a MySQL
     * destination and a MySQL connection gets an H2 destination. Any other type, or a call from
     * the UI, gets null and leaves the form empty.
     */
    private static JdbcSettings getMigrationDestination(final boolean fromCommandLine)
    {
        if (!fromCommandLine)
            return null;

        if (DatabaseConnection.getInstance().getDbType().equals(DBType.H2))
            return new JdbcSettings(null, DBType.MYSQL,
                    "jdbc:mysql://localhost:3306/h2recovery", "root", "root");

        if (DatabaseConnection.getInstance().getDbType().equals(DBType.MYSQL))
            return new JdbcSettings(null, DBType.H2,
                    "jdbc:h2:file:${workspace_loc}/bl;MVCC=true;IGNORECASE=true", "bl", "_bl_");

        return null;
    }

    /**
     * Only stores values; no widgets exist until the wizard calls createControl.
     */
    public DatabaseMigrationWizardPage(final String title, final String description, final JdbcSettings settings, final boolean fromCommandLine, final String infoText)
    {
        super(ID);
        setTitle(title);
        setDescription(description);
        this.settings = settings;
        this.infoText = infoText;
        this.fromCommandLine = fromCommandLine;
    }

    @Override
    public void createControl(final Composite parent)
    {
        // Bind context help
        if (!fromCommandLine)
        {
            // Help is bound only when the page is not opened from the command line; a null help
            // system skips the binding.
            IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
            if (helpSystem != null)
                helpSystem.setHelp(parent, CONTEXT_HELP);
        }

        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        // Two columns: a label and its field on each row, while the info text and the test button
        // span both columns.
        composite.setLayout(new GridLayout(2, false));

        if (infoText != null)
        {
            Label lblInfo = new Label(composite, SWT.WRAP);
            lblInfo.setText(infoText);
            GridData gd_description = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            gd_description.widthHint = 300;
            lblInfo.setLayoutData(gd_description);
        }

        // JDBC Type
        final Label labelDbType = new Label(composite, SWT.NONE);
        labelDbType.setText(Messages.getString("PreferencePage.jdbc.type")); //$NON-NLS-1$

        // The order of these add calls defines the indices that getDatabaseType and
        // setDatabaseType map to DBType, so all three must change together.
        dbTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.h2")); //$NON-NLS-1$
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.mariadb")); //$NON-NLS-1$
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.mysql")); //$NON-NLS-1$
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.mssql")); //$NON-NLS-1$
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.oracle")); //$NON-NLS-1$
        dbTypeCombo.add(Messages.getString("PreferencePage.dbtype.psql")); //$NON-NLS-1$
        dbTypeCombo.addSelectionListener(this);

        final Label labelJdbcUrl = new Label(composite, SWT.NONE);
        labelJdbcUrl.setText(Messages.getString("PreferencePage.jdbc.url")); //$NON-NLS-1$

        jdbcUrlText = new Text(composite, SWT.BORDER);
        final GridData gd_text_url = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_text_url.widthHint = 300;
        jdbcUrlText.setLayoutData(gd_text_url);
        // Every keystroke in the URL revalidates through modifyText and checkData.
        jdbcUrlText.addModifyListener(this);

        final Label labelJdbcUser = new Label(composite, SWT.NONE);
        labelJdbcUser.setText(Messages.getString("PreferencePage.jdbc.user")); //$NON-NLS-1$

        dbUserText = new Text(composite, SWT.BORDER);
        final GridData gd_text_user = new GridData(SWT.FILL, SWT.CENTER, true, false);
        dbUserText.setLayoutData(gd_text_user);

        final Label labelJdbcPassword = new Label(composite, SWT.NONE);
        labelJdbcPassword.setText(Messages.getString("PreferencePage.jdbc.password")); //$NON-NLS-1$

        dbPasswordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        final GridData gd_text_password = new GridData(SWT.FILL, SWT.CENTER, true, false);
        dbPasswordText.setLayoutData(gd_text_password);

        testConnectionButton = new Button(composite, SWT.NONE);
        testConnectionButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 0));
        testConnectionButton.setText(Messages.getString("DatabaseMigration.testDbConnection"));
        // Stays disabled until checkData finds both a database type and a URL.
        testConnectionButton.setEnabled(false);
        testConnectionButton.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // A test started from the button shows a success dialog; the silent variant is
                // used by getJdbcSettings.
                testDatabaseConnection(true);
            }
        });

        // The type is selected before the URL is set, because setting the URL fires modifyText and
        // checkData needs a selected type to pass. SWT does not send selection events for a
        // select() call from code, so the template replacement in widgetDefaultSelected is not
        // triggered here.
        if (settings != null)
        {
            dbPasswordText.setText(settings.getDbPassword());
            setDatabaseType(settings.getDbType());
            dbUserText.setText(settings.getDbUser());
            jdbcUrlText.setText(settings.getPlainJdbcUrl());
            // Marks the prefilled page as complete without testing the connection.
            setPageComplete(true);
        }
        else
            setPageComplete(false);

        Dialog.applyDialogFont(composite);
    }

    /**
     * A plain selection and a default selection are handled the same way.
     */
    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        widgetDefaultSelected(e);
    }

    @Override
    public void widgetDefaultSelected(final SelectionEvent e)
    {
        // Validation runs before the checks below, so the error message is updated even if the URL
        // stays unchanged.
        checkData();
        final DBType dbtype = getDatabaseType();
        if (dbtype == null || jdbcUrlText == null || !JDBC_URL_TEMPLATES.containsKey(dbtype))
            return;

        final String jdbcUrl = jdbcUrlText.getText();
        // The URL is replaced only while it looks unedited: it is empty, or it still has a '<'
        // placeholder or ${workspace_loc}. For example, if the field holds the H2 template and the
        // user picks MySQL, the field becomes the MySQL template; a URL the user has typed, such
        // as one for a real host, is kept.
        if (jdbcUrl == null || jdbcUrl.length() == 0 || jdbcUrl.indexOf('<') >= 0 || jdbcUrl.indexOf("${workspace_loc}") >= 0) //$NON-NLS-1$
        {
            // Re-selecting the prefill's type restores the prefill URL instead of the blank
            // template.
            if (settings != null && dbtype.equals(settings.getDbType()))
                jdbcUrlText.setText(settings.getPlainJdbcUrl());
            else
                jdbcUrlText.setText(JDBC_URL_TEMPLATES.get(dbtype));
        }
    }

    @Override
    public void modifyText(final ModifyEvent e)
    {
        checkData();
    }

    /**
     * Maps the combo index back to a type in the order the entries were added; with no selection
     * the index is -1, so the result is null.
     */
    public DBType getDatabaseType()
    {
        if (dbTypeCombo == null)
            return null;

        if (dbTypeCombo.getSelectionIndex() == 0)
            return DBType.H2;

        if (dbTypeCombo.getSelectionIndex() == 1)
            return DBType.MARIADB;

        if (dbTypeCombo.getSelectionIndex() == 2)
            return DBType.MYSQL;

        if (dbTypeCombo.getSelectionIndex() == 3)
            return DBType.MSSQL;

        if (dbTypeCombo.getSelectionIndex() == 4)
            return DBType.ORACLE;

        if (dbTypeCombo.getSelectionIndex() == 5)
            return DBType.PSQL;

        return null;
    }

    /**
     * Any type without a combo entry, HSQL for example, selects the first entry, H2.
     */
    private void setDatabaseType(final DBType type)
    {
        switch (type)
        {
            case H2:
                dbTypeCombo.select(0);
                break;
            case MARIADB:
                dbTypeCombo.select(1);
                break;
            case MYSQL:
                dbTypeCombo.select(2);
                break;
            case MSSQL:
                dbTypeCombo.select(3);
                break;
            case ORACLE:
                dbTypeCombo.select(4);
                break;
            case PSQL:
                dbTypeCombo.select(5);
                break;
            default:
                dbTypeCombo.select(0);
                break;
        }
    }

    /**
     * Runs a silent connection test first, so the result is null whenever the test fails. The URL
     * is stored with ${workspace_loc} unexpanded, together with the workspace directory.
     */
    public JdbcSettings getJdbcSettings()
    {
        testDatabaseConnection(false);
        if (isPageComplete())
            return new JdbcSettings(Platform.getLocation().toFile(), getDatabaseType(), jdbcUrlText.getText(), dbUserText.getText(), dbPasswordText.getText());
        return null;
    }

    public String getJdbcUrlPlain()
    {
        if (jdbcUrlText == null)
            return null;

        return jdbcUrlText.getText();
    }

    /**
     * Expands the workspace variable, e.g.
     * "jdbc:h2:file:${workspace_loc}/bl;MVCC=true;IGNORECASE=true" with workspace /ws becomes
     * "jdbc:h2:file:/ws/bl;MVCC=true;IGNORECASE=true".
     */
    public String getJdbcUrl()
    {
        if (jdbcUrlText == null)
            return null;

        return jdbcUrlText.getText().replace("${workspace_loc}", Platform.getLocation().toFile().getAbsolutePath());
    }

    public String getDatabaseUser()
    {
        if (dbUserText == null)
            return null;

        return dbUserText.getText();
    }

    public String getDatabasePassword()
    {
        if (dbPasswordText == null)
            return null;

        return dbPasswordText.getText();
    }

    /**
     * Returns true only if a type is selected and the expanded URL is not empty; user and password
     * are not checked. The type is checked first, so its message wins when both are missing.
     */
    private boolean checkData()
    {
        String message = null;

        if (getDatabaseType() == null)
            message = Messages.getString("DatabaseMigration.missingDbType");
        else if (getJdbcUrl() == null || getJdbcUrl().length() == 0)
            message = Messages.getString("DatabaseMigration.missingJdbcUrl");

        if (message != null)
        {
            setErrorMessage(message);
            setPageComplete(false);
            // The button is null if validation runs before createControl has created it.
            if (testConnectionButton != null)
                testConnectionButton.setEnabled(false);
            return false;
        }

        setErrorMessage(null);
        setPageComplete(true);
        if (testConnectionButton != null)
            testConnectionButton.setEnabled(true);
        return true;
    }

    /**
     * Returns early when checkData fails, so the page keeps the validation error and no connection
     * is attempted.
     */
    private void testDatabaseConnection(final boolean showOkSuccessDialog)
    {
        if (!checkData())
            return;

        final EclipseDatabaseMigrationRunner runner =
                new EclipseDatabaseMigrationRunner(getDatabaseType(), getJdbcUrl(), getDatabaseUser(), getDatabasePassword(), true);
        try
        {
            // Runs the runner forked and cancelable in the wizard container. Exceptions are only
            // logged; the outcome below is taken from the runner's error message.
            getContainer().run(true, true, runner);
        }
        catch (InvocationTargetException e)
        {
            Activator.getDefault().getLog().log(
                    new Status(
                        IStatus.WARNING,
                        Activator.PLUGIN_ID,
                        IStatus.OK,
                        "Failed to test JDBC connection!",
                        e));
        }
        catch (InterruptedException e)
        {
            Activator.getDefault().getLog().log(
                    new Status(
                        IStatus.WARNING,
                        Activator.PLUGIN_ID,
                        IStatus.OK,
                        "Failed to test JDBC connection!",
                        e));
        }

        // A failure, including one that was only logged above, reaches the user only if the runner
        // has recorded an error message; otherwise the page is marked complete.
        if (runner.getErrorMessage() != null)
        {
            setErrorMessage(runner.getErrorMessage());
            setPageComplete(false);
        }
        else
        {
            setErrorMessage(null);
            setPageComplete(true);
            if (showOkSuccessDialog)
                MessageDialog.openInformation(
                        getShell(),
                        Messages.getString("DatabaseMigration.testSuccessfulTitle"),
                        Messages.getString("DatabaseMigration.testSuccessfulMessage"));
        }
    }

    /**
     * Help is shown only when the page is not opened from the command line.
     */
    @Override
    public void performHelp()
    {
        if (!fromCommandLine)
        {
            IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
            if (helpSystem != null)
                helpSystem.displayHelp(CONTEXT_HELP);
        }
    }

}

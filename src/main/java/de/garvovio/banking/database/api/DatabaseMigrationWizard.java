/*
 * Single-page wizard that migrates the database to a new target entered on its page. performFinish
 * runs EclipseDatabaseMigrationRunner with the page's type, URL, user and password inside the
 * wizard's progress container. If the migration succeeds, it writes the new connection settings
 * into the workspace so the next start uses the new database. fromCommandLine skips the restart
 * question, and an information message replaces the workbench restart.
 */
package de.garvovio.banking.database.api;

import de.garvovio.banking.database.Activator;
import de.garvovio.banking.database.DatabaseMigrationWizardPage;
import de.garvovio.banking.database.EclipseDatabaseMigrationRunner;
import de.garvovio.banking.database.Messages;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;

public final class DatabaseMigrationWizard extends Wizard {

	private final DatabaseMigrationWizardPage page;

	private final boolean fromCommandLine;

	public DatabaseMigrationWizard(boolean fromCommandLine) {
		setWindowTitle(Messages.getString("DatabaseMigration.title")); //$NON-NLS-1$
		page = new DatabaseMigrationWizardPage(fromCommandLine);
		addPage(page);
		// Needed so getContainer().run can show the runner's progress inside the wizard dialog.
		setNeedsProgressMonitor(true);
		this.fromCommandLine = fromCommandLine;
	}

	@Override
	public boolean performFinish() {
		EclipseDatabaseMigrationRunner runner = new EclipseDatabaseMigrationRunner(page.getDatabaseType(),
				page.getJdbcUrl(), page.getDatabaseUser(), page.getDatabasePassword(), false);
		try {
			// Forked and cancelable; an InterruptedException here means the user cancelled the
			// migration.
			getContainer().run(true, true, runner);
		} catch (InvocationTargetException e) {
			Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.garvovio.banking.database", //$NON-NLS-1$
					Status.OK, "Failed to migrate database!", e)); //$NON-NLS-1$
			return false;
		} catch (InterruptedException e) {
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.garvovio.banking.database", Status.OK, //$NON-NLS-1$
					"Database migration cancelled by user!", e)); //$NON-NLS-1$
			return false;
		}
		// The runner can finish without throwing yet still report failure; its message is shown on
		// the page, and returning false keeps the wizard open.
		if (!runner.wasMigrationSuccessful()) {
			page.setErrorMessage(runner.getErrorMessage());
			return false;
		}

		// From the command line the question is skipped; otherwise declining it leaves the stored
		// settings unchanged.
		if (fromCommandLine || MessageDialog.openQuestion(getShell(), Messages.getString("DatabaseMigration.migrationDone"), //$NON-NLS-1$
				Messages.getString("DatabaseMigration.questionRestart"))) { //$NON-NLS-1$

			try {
				// Stores the target under the workspace location, replacing the settings that
				// DatabaseConnection reads on its next construction.
				new JdbcSettings(Platform.getLocation().toFile(), page.getDatabaseType(), page.getJdbcUrlPlain(),
						page.getDatabaseUser(), page.getDatabasePassword()).storeSettings();
			} catch (IOException e) {
				Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.garvovio.banking.database", //$NON-NLS-1$
						Status.OK, "Failed to write new jdbc.properties!", e)); //$NON-NLS-1$
				page.setErrorMessage(e.toString());
				return false;
			}

			if (fromCommandLine) {
				MessageDialog.openInformation(getShell(), Messages.getString("DatabaseMigration.migrationDone"), Messages.getString("DatabaseMigration.migrationDone"));
			} else {
				// Restarting makes the application reconnect using the settings just written.
				PlatformUI.getWorkbench().restart();
			}
		}

		// Also returned when the user declines the restart: the migration itself succeeded.
		return true;
	}

}

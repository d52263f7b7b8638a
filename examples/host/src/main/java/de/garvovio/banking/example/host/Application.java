/*
 * Example host standing in for the banking product: starts the database before the workbench window
 * opens, stops it after the workbench, passes the command-line tool options -sqldebugger and -migrate on,
 * and offers Window > Preferences and Help > About.
 */
package de.garvovio.banking.example.host;

import de.garvovio.banking.database.api.Database;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Exit codes map the workbench result: RETURN_RESTART becomes EXIT_RESTART, so the launcher starts
 * the application again; any other result ends it with EXIT_OK.
 */
public class Application implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int result = PlatformUI.createAndRunWorkbench(display, new Advisor());
			return result == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			// Runs after the workbench has ended, whether normally or by an exception from the
			// advisor, and before the display is disposed.
			Database.stop();
			display.dispose();
		}
	}

	@Override
	public void stop() {
		// The platform may call stop from a thread other than the UI thread, so closing the
		// workbench is passed to the display thread; without a running workbench there is nothing
		// to close.
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	/** Starts the database, then opens one window with the empty perspective. */
	private static class Advisor extends WorkbenchAdvisor {

		private boolean started;

		/**
		 * Starts the database when the workbench exists (the setup wizard of a first start uses its help
		 * system) and before any window opens; then runs the command-line tool asked for.
		 */
		@Override
		public void preStartup() {
			// started is read again in openWindows; if the start fails, the command-line tools are
			// skipped too.
			started = Database.start(true);
			if (!started) {
				return;
			}
			// Both options may be given; the SQL debugger then runs before the migration.
			List<String> args = Arrays.asList(Platform.getApplicationArgs());
			try {
				if (args.contains("-sqldebugger")) {
					Database.openSqlDialogAndAskForPassword(Database.Action.DEBUGGER);
				}
				if (args.contains("-migrate")) {
					Database.openSqlDialogAndAskForPassword(Database.Action.MIGRATE);
				}
			} catch (IOException e) {
				// preStartup cannot throw checked exceptions. The unchecked wrapper leaves
				// createAndRunWorkbench, and the finally block in start still stops the database.
				throw new UncheckedIOException(e);
			}
		}

		/** Without a database no window opens and the workbench ends. */
		@Override
		public boolean openWindows() {
			// The short circuit keeps super.openWindows from being called without a database.
			return started && super.openWindows();
		}

		@Override
		public String getInitialWindowPerspectiveId() {
			// Must equal the id under which the Perspective factory is registered.
			return "de.garvovio.banking.example.host.perspective";
		}

		@Override
		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {

				@Override
				public void preWindowOpen() {
					configurer.setInitialSize(new Point(800, 600));
					configurer.setShowCoolBar(false);
					configurer.setShowStatusLine(false);
					// Platform.getProduct returns null when the application is launched without a
					// product.
					configurer.setTitle(Platform.getProduct().getName());
				}

				@Override
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
					return new MenuAdvisor(actionBarConfigurer);
				}
			};
		}
	}

	/** Window > Preferences and Help > About. */
	private static class MenuAdvisor extends ActionBarAdvisor {

		MenuAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
			IAction preferences = ActionFactory.PREFERENCES.create(window);
			IAction about = ActionFactory.ABOUT.create(window);
			// Registering lets the workbench dispose the actions with the window and bind their
			// keys.
			register(preferences);
			register(about);
			// "window" and "help" are the standard workbench menu ids, so menu contributions aimed
			// at those menus land here; & marks the mnemonic.
			MenuManager windowMenu = new MenuManager("&Window", "window");
			windowMenu.add(preferences);
			MenuManager helpMenu = new MenuManager("&Help", "help");
			helpMenu.add(about);
			menuBar.add(windowMenu);
			menuBar.add(helpMenu);
		}
	}
}

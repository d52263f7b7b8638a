/*
 * Shows a dialog for running raw SQL against the database through DB. The user types a statement
 * in the upper text area. Update executes it as an update and shows the affected row count, and
 * Query executes it as a query and prints each returned row on its own line in the read-only lower
 * area. A PersistenceException from either path is shown in an error dialog and leaves the output
 * unchanged. The only dialog button is Cancel, which closes it.
 */
package de.garvovio.banking.database;

import de.garvovio.banking.database.api.DB;

import io.ebean.SqlRow;

import java.text.MessageFormat;
import java.util.List;

import javax.persistence.PersistenceException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * SQL debugging dialog.
 */
public class SQLDialog extends MessageDialog {

    private Text input;
    private Text output;
    private Button update;
    private Button query;

    /**
     * Constructor.
     * @param parentShell parent shell
     */
    public SQLDialog(Shell parentShell) {
        // The button list holds only Cancel, at default index 0; the SQL actions are custom
        // buttons in the area below.
        super(parentShell, Messages.getString("Database.sqlDebugger"), null, Messages.getString("SQLDialog.message"),
                MessageDialog.QUESTION, new String[] { IDialogConstants.CANCEL_LABEL }, 0);
    }

    /**
     * Uses the dialog's existing GridLayout with two columns, so Update and Query sit side by side
     * while both text areas span the full width.
     */
    @Override
    protected Control createCustomArea(Composite parent) {
        ((GridLayout) parent.getLayout()).numColumns = 2;

        input = new Text(parent, SWT.BORDER | SWT.MULTI);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // Four lines of text is the smallest height the input area can shrink to.
        data.minimumHeight = convertHeightInCharsToPixels(4);
        input.setLayoutData(data);

        update = new Button(parent, SWT.PUSH);
        update.setText(Messages.getString("SQLDialog.update"));
        update.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        update.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                update();
            }
        });
        query = new Button(parent, SWT.PUSH);
        query.setText(Messages.getString("SQLDialog.query"));
        query.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        query.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                query();
            }
        });

        output = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.READ_ONLY);
        output.setEditable(false);
        data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.minimumHeight = convertHeightInCharsToPixels(4);
        output.setLayoutData(data);

        // Widgets are added straight to parent, so parent itself is returned as the custom area.
        return parent;
    }

    private void update() {
        try {
            // execute returns the number of affected rows. For example, a statement that deletes 3
            // rows fills 3 into the SQLDialog.updated message.
            int count = DB.sqlUpdate(input.getText()).execute();
            output.setText(MessageFormat.format(Messages.getString("SQLDialog.updated"), count));
        } catch (PersistenceException e) {
            MessageDialog.openError(getShell(), "SQL Error", e.toString());
        }
    }

    private void query() {
        try {
            // findList loads every row into memory at once. An empty result leaves the output area
            // blank.
            List<SqlRow> result = DB.sqlQuery(input.getText()).findList();
            StringBuilder builder = new StringBuilder();
            for (SqlRow row : result) {
                builder.append(row.toString());
                builder.append('\n');
            }
            output.setText(builder.toString());
        } catch (PersistenceException e) {
            MessageDialog.openError(getShell(), Messages.getString("SQLDialog.error.title"), e.toString());
        }
    }

    @Override
    protected boolean isResizable() {
        // Resizing lets the two text areas, which grab extra space, grow with the dialog.
        return true;
    }

}

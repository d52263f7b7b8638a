package de.garvovio.banking.database;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog asking for the database password.
 */
public class PasswordDialog extends MessageDialog {

    private Text passwordText;
    private String password;

    /**
     * Constructor.
     * @param parentShell parent shell
     */
    public PasswordDialog(Shell parentShell) {
        // There is no image and the type is NONE, so no icon is shown; OK at index 0 is the
        // default button.
        super(parentShell, Messages.getString("PasswordDialog.title"), null, Messages.getString("PasswordDialog.message"),
                MessageDialog.NONE, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        // SWT.PASSWORD masks the typed characters.
        passwordText = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Width of about 30 average characters; the field still grows horizontally with the
        // dialog.
        data.widthHint = convertWidthInCharsToPixels(30);
        passwordText.setLayoutData(data);
        return passwordText;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // read the text before the widgets are disposed
        password = passwordText.getText();
        // The text is kept for Cancel as well, so callers must tell OK from Cancel by the return
        // code of open(), not by getPassword().
        super.buttonPressed(buttonId);
    }

    /**
     * @return the entered password, or null if no button was pressed
     */
    public String getPassword() {
        return password;
    }

}

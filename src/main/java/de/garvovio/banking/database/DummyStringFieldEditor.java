/*
 * Shows a label and a string value as two disabled, read-only Text widgets inside a preference
 * page grid. Load, load-default and store do nothing, so the preference store is never read or
 * written; the value comes only from setStringValue. The constructor calls init and createControl,
 * and JFace then lays out both controls through doFillIntoGrid.
 */
package de.garvovio.banking.database;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class DummyStringFieldEditor extends FieldEditor implements SelectionListener
{

    private Text text;
    /**
     * The label is also a Text widget, created on demand by getTextControl.
     */
    private Text label;

    public DummyStringFieldEditor(final String name,
            final String labelText,
            final Composite parent)
    {
        init(name, labelText);
        createControl(parent);
    }

    @Override
    protected void doFillIntoGrid(final Composite parent, final int numColumns)
    {
        // The label comes first and the value second; every control but the last spans one column,
        // and the last spans the rest. With numColumns 3, the label spans 1 and the value spans 2.
        int numControls = 0;
        Text labelText = getTextControl(parent);
        labelText.setEnabled(false);
        numControls++;
        text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        text.setEnabled(false);
        numControls++;
        final Control[] controls = new Control[numControls];
        int counter = 0;
        controls[counter++] = labelText;
        controls[counter++] = text;
        GridData gd = null;
        for (counter = 0; counter < numControls - 1; ++counter)
        {
            gd = new GridData();
            gd.horizontalSpan = 1;
            controls[counter].setLayoutData(gd);
        }
        gd = new GridData();
        gd.horizontalSpan = numColumns - counter;
        controls[counter].setLayoutData(gd);
        controls[counter].setFont(parent.getFont());
    }

    @Override
    protected void adjustForNumColumns(final int numColumns)
    {
        // The value takes every column except the label's and grows with the page width.
        GridData gd = (GridData) text.getLayoutData();
        gd.horizontalSpan = numColumns - 1;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
    }

    /**
     * Creates the label once and reuses it, and checkParent confirms a later call uses the same
     * parent. The dispose listener clears the field, so a call after disposal creates a new label.
     */
    public Text getTextControl(final Composite parent)
    {
        if (label == null)
        {
            label = new Text(parent, SWT.LEFT | SWT.READ_ONLY);
            label.setFont(parent.getFont());
            label.setEditable(false);
            String text = getLabelText();
            if (text != null)
                label.setText(text);
            label.addDisposeListener(event -> label = null);
        }
        else
            checkParent(label, parent);
        return label;
    }

    /**
     * SWT Text rejects null, so the value must not be null; the value field must already exist,
     * which the constructor ensures.
     */
    public void setStringValue(final String value)
    {
        this.text.setText(value);
    }

    @Override
    protected void doLoad()
    {
        // Nothing to load
    }

    @Override
    protected void doLoadDefault()
    {
        // Nothing to load
    }

    @Override
    protected void doStore()
    {
        // Nothing to store
    }

    @Override
    public int getNumberOfControls()
    {
        // Must match the two controls created in doFillIntoGrid.
        return 2;
    }

    @Override
    public void setEnabled(final boolean enabled, final Composite parent)
    {
        label.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // Selection events are ignored
    }

    @Override
    public void widgetDefaultSelected(final SelectionEvent e)
    {
        // Selection events are ignored
    }

    public String getValue()
    {
        return text.getText();
    }

    /**
     * Reports only the value field's state.
     */
    public boolean isEnabled()
    {
        return text.isEnabled();
    }

}

/*
 * Example host standing in for the banking product: its one, empty perspective.
 */
package de.garvovio.banking.example.host;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		// No views are added and the editor area is hidden, so the window stays empty.
		layout.setEditorAreaVisible(false);
	}
}

/*
 * Sets up a JFace action labelled Save Project, with a tooltip and the document-save-as icon
 * looked up in the icon theme.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

@SuppressWarnings("restriction")
public final class SaveProjectAction extends Action {
	public SaveProjectAction() {
		setText("Save Project");
		setToolTipText("Save Project File");
		setImageDescriptor(IconTheme.lookupDescriptor("document-save-as"));
	}

	public final void run() {
	}
}

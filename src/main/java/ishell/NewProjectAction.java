package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Start new project or so
 */
public final class NewProjectAction extends Action {
	
	/**
	 * Create the action
	 */
	public NewProjectAction() {
		setText("New Project");
		setToolTipText("New Project");
		setImageDescriptor(IconTheme.lookupDescriptor("appointment-new"));
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public final void run() {
		
	}
}

package ishell;

import org.eclipse.swt.widgets.ToolBar;

/**
 * A window that owns a toolbar; its actions parent their dialogs on the toolbar's shell.
 */
public interface ToolBarHolder {

	ToolBar getToolBar();
}

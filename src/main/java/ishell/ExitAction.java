/*
 * Menu action that closes the application window's shell when run. In its label the ampersand
 * marks the mnemonic letter and the part after @ sets the Ctrl+Q accelerator, as JFace action text
 * allows.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;

public final class ExitAction extends Action 
{    
    public ExitAction(ApplicationWindow window) 
    {
        this.window = window;
        
        // Text to appear in the menu
        setText("E&xit@Ctrl+Q");
        
        // Tool tip text
        setToolTipText("Exit iShell");
       
        setImageDescriptor(IconTheme.lookupDescriptor("system-log-out"));
    }
    
    public final void run() 
    {
        this.window.getShell().close();
    }
    
    private ApplicationWindow window = null;
}

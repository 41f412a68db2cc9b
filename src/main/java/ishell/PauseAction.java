package ishell;

import ishell.plugins.Plugin;
import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * JFace action that pauses its plugin when run, and resumes it when run again.
 */
public final class PauseAction extends Action {
	private Plugin plugin;

	public PauseAction(Plugin plugin) {
		this.plugin = plugin;
		this.setImageDescriptor(IconTheme.lookupDescriptor("media-playback-pause"));
		this.setText("Pause");
		this.setToolTipText("Pause or resume the plugin");
	}

	@Override
	public void run() {
		if (plugin.isPaused()) {
			plugin.resume();
			this.setText("Pause");
		} else {
			plugin.pause();
			this.setText("Resume");
		}
	}
}

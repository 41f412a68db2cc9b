/*
 * Brings the device panel's status label, file label and two buttons in line with the plugin's
 * state: presence detection, OTAP init or running, or none. It reads the panel's fields and the
 * plugin, and changes only widgets.
 */
package ishell;

final class PresenceUpdater implements Runnable {
    private DeviceTableView panel;

    PresenceUpdater(DeviceTableView p) {
        panel = p;
    }

    @Override
    public final void run() {
        // Nothing to update before the buttons exist
        if(null == panel.presenceButton || null == panel.actionButton)
            return;
        panel.statusLabel.setText(panel.plugin.statusText());
        panel.statusLabel.pack(true);
        panel.statusLabel.getParent().layout();
        switch(panel.plugin.getState()) {
        case PresenceDetect: {
            panel.presenceButton.setEnabled(true);
            panel.presenceButton.setText("Stop presence detection");
            // The action button is enabled only when at least one device is selected; otherwise it
            // keeps whatever state it had.
            if(panel.selectedDevices().
               size() > 0) {
                panel.actionButton.setEnabled(true);
                panel.actionButton.setText("Start");
            }
        } 
            break;
        case OtapInit: 
        case Otap: {
            panel.presenceButton.setEnabled(false);
            panel.presenceButton.setText("[Presence detection disabled]");
            panel.actionButton.setEnabled(true);
            panel.actionButton.setText("Stop");
        } 
            break;
        case None: {
            panel.presenceButton.setEnabled(true);
            panel.presenceButton.setText("Start presence detection");
            panel.actionButton.setEnabled(false);
            panel.actionButton.setText("[Presence detect first]");
            // With no file name the label shows just the prefix; pack and layout then resize it
            // and its parent for the new text.
            if(panel.plugin.getFileName() != null)
                panel.fileLabel.setText("Filename: " +
                                        panel.plugin.getFileName());
            else
                panel.fileLabel.setText("Filename: ");
            panel.fileLabel.pack();
            panel.fileLabel.getParent().layout();
        }
            break;
        default:
            break;
        }
    }
}

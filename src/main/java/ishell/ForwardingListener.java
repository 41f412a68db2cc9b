package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listener that updates the layout of the owning device table view.
 */
final class ForwardingListener implements Listener {
  private DeviceTableView owner;

  /**
   * Listener constructor
   *
   * @param owner Owning device table view
   */
  ForwardingListener(DeviceTableView owner) {
    this.owner = owner;
  }

  @Override
  public final void handleEvent(Event e) {
    // Every event, whatever its type, triggers a layout update; the event itself is not inspected.
    owner.updateLayout();
  }
}

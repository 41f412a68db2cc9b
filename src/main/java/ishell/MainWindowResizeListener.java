package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Device table window resize listener
 */
final class MainWindowResizeListener implements Listener {
  private DeviceTableView owner;

  /**
   * Listener constructor
   *
   * @param owner Owning device table view
   */
  MainWindowResizeListener(DeviceTableView owner) {
    this.owner = owner;
  }

  @Override
  public final void handleEvent(final Event e) {
    // The update task runs before pack so the container is sized to the refreshed contents.
    owner.updateTask.run();
    owner.container.pack();
  }
}

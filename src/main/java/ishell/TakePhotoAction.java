package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * An action to take a photo with the JPEG plugin.
 */
public final class TakePhotoAction extends Action {

  private JpegPlugin device;

  /**
   * JPEG device photo trigger
   *
   * @param device JPEG device
   */
  public TakePhotoAction(final JpegPlugin device) {
    super();

    this.device = device;

    setText("Take photo");
    setToolTipText("Take a picture");
    setImageDescriptor(IconTheme.lookupDescriptor("camera-photo"));
  }

  @Override
  public final void run() {
    // A fresh two-byte payload is built on every run and passed with first argument 0x04 to the
    // JPEG device.
    byte[] data = new byte[2];

    data[0] = 0x04;
    data[1] = 0x03;
    device.sendPacket(0x04, data);
  }
}

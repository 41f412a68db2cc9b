package ishell.device;

/**
 * A line of plain text from the device, received in plain-text message mode.
 */
public class MessagePlainText {

	private final String text;

	public MessagePlainText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}

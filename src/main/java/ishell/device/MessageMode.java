package ishell.device;

/**
 * How received bytes are read: as framed packets or as lines of plain text. Stored by ordinal in
 * the message_mode setting.
 */
public enum MessageMode {
	PACKETS, PLAIN_TEXT
}

package ishell.plugins.seraerial;

import ishell.util.TimeDiff;

/**
 * A radio packet for or from a node behind the gateway node (type 106), or the gateway node's
 * confirm of one that was sent (type 107, with its options and tries).
 */
public class SerAerialPacket {

	int dest;
	int src;
	int len;
	byte[] content = new byte[0];
	int opts;
	int tries;
	private final TimeDiff timeDiff = new TimeDiff();

	public byte[] getContent() {
		return content;
	}

	/** Also sets the length to the content's */
	public void setContent(byte[] content) {
		this.content = content;
		this.len = content.length;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}

	public void setDest(int dest) {
		this.dest = dest;
	}

	public int getOpts() {
		return opts;
	}

	public int getTries() {
		return tries;
	}

	/** Time since the packet was made */
	public TimeDiff getTimeDiff() {
		return timeDiff;
	}
}

package ishell;

import ishell.FabricMessageCodec.DataTypeCode;
import ishell.plugins.seraerial.SerAerialPacket;
import ishell.plugins.seraerial.SerAerialPlugin;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.TimeDiff;
import ishell.util.TimerService;
import ishell.util.TimerServiceSink;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Over-the-air programming of the radio nodes behind the gateway node: presence detection finds
 * the nodes, then the image of the otap_file setting is sent to the checked ones, one node after
 * the other.
 *
 * <p>Messages are the content of type-106 radio packets. The program sends FabricMessages
 * (FabricMessageCodec.encode, data type code 4); timestamp is its clock in ms (low 32 bits):
 * <ul>
 * <li>header 1 PRESENCE, to 0xffff, every second during presence detection;</li>
 * <li>header 2 INIT: sequence = number of packets, priority = number of chunks, flags = revision;</li>
 * <li>header 3 DATA: sequence = packet number, priority = chunk number, length = bytes in the
 * payload, flags 1 = answer with the chunk's status (set on the last packet sent).</li>
 * </ul>
 * A chunk holds up to 64 packets of up to 64 bytes: packet i of chunk c has number 64c+i (so an
 * image has at most 2047 packets). Nodes answer with NodeRecords (FabricMessageCodec.decode, data
 * type code 3), flags telling the kind:
 * <ul>
 * <li>1 PRESENT: metrics[0] = the LQI the node measured, 0..255;</li>
 * <li>2 STATUS: count = chunk number, metrics = the indices in the chunk of the packets it
 * misses (none: the chunk is complete);</li>
 * <li>3 READY, the answer to INIT: count = number of packets it expects.</li>
 * </ul>
 * Missing packets are sent again. A round without progress (no answer within 500 ms times
 * timeout_multiplier, or no fewer missing packets) is a retry; after max_retries retries the node
 * is marked failed.
 */
public class OtapPlugin extends SerAerialPlugin implements TimerServiceSink {

	private static Category log = Logging.get(OtapPlugin.class);

	public enum State {
		None, PresenceDetect, OtapInit, Otap
	}

	static final int PRESENCE = 1, INIT = 2, DATA = 3;

	static final int PRESENT = 1, STATUS = 2, READY = 3;

	static final int TIMEOUT_MS = 500, PRESENCE_TICKS = 10, STALE_MS = 5000;

	private State state = State.None;

	private String status = "Idle";

	DeviceTableView view;

	private final TimerService timer = new TimerService(this);

	private int ticks = 0;

	/** The nodes that answered presence detection, by id */
	private final Map<Integer, NodeEntry> nodes = new TreeMap<Integer, NodeEntry>();

	private OtapImage image;

	private final LinkedList<NodeEntry> queue = new LinkedList<NodeEntry>();

	private NodeEntry current;

	private int chunk, retries, missing, done, failed;

	/** Time since the last request to the current node */
	private final TimeDiff waiting = new TimeDiff();

	@Override
	public String getName() {
		return "OTAP";
	}

	@Override
	public String getDescription() {
		return "Over-the-air programming: presence detection and transfer of a .bin image to radio nodes";
	}

	@Override
	public void seraerialInit() {
		getTabItem(getName());
		view = new DeviceTableView(this, getTabContainer(true));
		addToolBarAction(new OpenFileAction());
		state = State.None;
		view.refreshView();
		timer.start(100, 100);
	}

	@Override
	public synchronized void seraerialShutdown() {
		timer.stop();
		queue.clear();
		current = null;
		state = State.None;
	}

	public synchronized State getState() {
		return state;
	}

	public synchronized String statusText() {
		return status;
	}

	public String getFileName() {
		return Settings.instance().get(SettingsKey.otap_file);
	}

	/** The presence button: starts or stops presence detection */
	synchronized void presence() {
		if (state == State.None) {
			setState(State.PresenceDetect, "Presence detection: " + nodes.size() + " nodes");
			ticks = 0;
			for (NodeEntry node : nodes.values()) {
				node.getHeartbeatTimer().touch();
			}
		} else if (state == State.PresenceDetect) {
			setState(State.None, "Presence detection stopped");
		}
	}

	/** The action button: starts a transfer to the checked nodes, or stops it */
	synchronized void action() {
		if (state == State.PresenceDetect) {
			start(view.selectedDevices());
		} else if (state == State.Otap || state == State.OtapInit) {
			queue.clear();
			current.setLabel("stopped");
			view.refreshDevice(current);
			current = null;
			setState(State.None, "OTAP stopped");
		}
	}

	private void start(Collection<NodeEntry> checked) {
		try {
			image = new OtapImage(new File(getFileName()));
		} catch (FileNotFoundException e) {
			setState(State.PresenceDetect, "Cannot open " + getFileName());
			return;
		}
		if (image.getTotalBytes() == 0) {
			setState(State.PresenceDetect, "Empty file " + getFileName());
			return;
		}
		queue.clear();
		queue.addAll(checked);
		for (NodeEntry node : queue) {
			node.setFlagged(false);
			node.setLabel("waiting");
			view.refreshDevice(node);
		}
		done = 0;
		failed = 0;
		nextNode();
	}

	private void nextNode() {
		current = queue.poll();
		if (current == null) {
			setState(State.None, "OTAP done: " + done + " programmed, " + failed + " failed");
			return;
		}
		chunk = 0;
		retries = 0;
		missing = Integer.MAX_VALUE;
		setState(State.OtapInit, "OTAP init of node " + hex(current));
		sendInit();
	}

	private void sendInit() {
		FabricMessage m = new FabricMessage();
		m.header = INIT;
		m.sequence = image.getTotalBytes();
		m.priority = image.getChunkCount();
		m.flags = image.getRevision();
		send((int) current.getNodeId(), m);
	}

	/** Sends the packets, the last asking for the chunk's status */
	private void sendRound(List<ChunkPacket> packets) {
		for (int i = 0; i < packets.size(); i++) {
			ChunkPacket packet = packets.get(i);
			FabricMessage m = new FabricMessage();
			m.header = DATA;
			m.sequence = packet.getOverallPacketNumber();
			m.priority = chunk;
			m.flags = i == packets.size() - 1 ? 1 : 0;
			byte[] data = packet.getData();
			m.length = data.length;
			for (int j = 0; j < data.length; j++) {
				m.payload.buffer[j] = data[j];
			}
			send((int) current.getNodeId(), m);
		}
	}

	private void send(int dest, FabricMessage m) {
		m.timestamp = System.currentTimeMillis() & 0xffffffffL;
		SerAerialPacket packet = new SerAerialPacket();
		packet.setDest(dest);
		packet.setContent(FabricMessageCodec.encode(m));
		seraerialTransmit(packet);
		waiting.touch();
	}

	private List<ChunkPacket> chunkPackets() {
		return new ArrayList<ChunkPacket>(image.findChunk(chunk).getPackets());
	}

	@Override
	public synchronized void seraerialHandlePacket(SerAerialPacket packet) {
		byte[] content = packet.getContent();
		if (FabricMessageCodec.readDataTypeCode(content) != DataTypeCode.NODE_RECORD) {
			return;
		}
		NodeRecord record = FabricMessageCodec.decode(content, null);
		if (record.flags == PRESENT && state == State.PresenceDetect) {
			present(packet.getSrc(), record.metrics.buffer[0] / 255.0);
		} else if (current == null || packet.getSrc() != current.getNodeId()) {
			return;
		} else if (record.flags == READY && state == State.OtapInit) {
			setState(State.Otap, "OTAP of node " + hex(current));
			sendRound(chunkPackets());
		} else if (record.flags == STATUS && state == State.Otap && record.count == chunk) {
			chunkStatus(record.metrics);
		}
	}

	private void present(int id, double lqi) {
		NodeEntry node = nodes.get(id);
		if (node == null) {
			node = new NodeEntry();
			node.setNodeId(id);
			node.setLabel("present");
			nodes.put(id, node);
			status = "Presence detection: " + nodes.size() + " nodes";
			view.refreshView();
		}
		node.setLqi(lqi);
		node.getHeartbeatTimer().touch();
		view.addDevice(node);
		view.refreshDevice(node);
	}

	private void chunkStatus(PacketBuffer lost) {
		if (lost.length == 0) {
			chunk++;
			retries = 0;
			missing = Integer.MAX_VALUE;
			int percent = 100 * image.countBytes(0, chunk - 1) / Math.max(1, image.getTotalBytes());
			current.setLabel(percent + "%");
			view.refreshDevice(current);
			if (chunk < image.getChunkCount()) {
				sendRound(chunkPackets());
			} else {
				done++;
				nextNode();
			}
			return;
		}
		if (lost.length < missing) {
			missing = lost.length;
			retries = 0;
		} else if (!retry()) {
			return;
		}
		List<ChunkPacket> again = new ArrayList<ChunkPacket>();
		PacketStream stream = image.findChunk(chunk);
		for (int i = 0; i < lost.length; i++) {
			again.add(stream.findPacket(lost.buffer[i]));
		}
		sendRound(again);
	}

	/** Counts a retry; marks the node failed and goes on when there are no retries left */
	private boolean retry() {
		int max = Settings.instance().getInt(SettingsKey.max_retries);
		if (++retries <= max) {
			status = "Node " + hex(current) + ": retry " + retries + " of " + max;
			log.info(status);
			view.refreshView();
			return true;
		}
		current.setFlagged(true);
		current.setLabel("failed after " + max + " retries");
		view.refreshDevice(current);
		failed++;
		nextNode();
		return false;
	}

	@Override
	public synchronized void timerServiceTimeout() {
		if (state == State.PresenceDetect) {
			if (ticks++ % PRESENCE_TICKS == 0) {
				FabricMessage m = new FabricMessage();
				m.header = PRESENCE;
				send(0xffff, m);
			}
			for (Iterator<NodeEntry> i = nodes.values().iterator(); i.hasNext();) {
				NodeEntry node = i.next();
				if (node.getHeartbeatTimer().ms() > STALE_MS) {
					i.remove();
					view.removeDevice(node);
				}
			}
		} else if ((state == State.OtapInit || state == State.Otap)
				&& waiting.ms() > TIMEOUT_MS * Settings.instance().getInt(SettingsKey.timeout_multiplier) && retry()) {
			if (state == State.OtapInit) {
				sendInit();
			} else {
				List<ChunkPacket> packets = chunkPackets();
				sendRound(Collections.singletonList(packets.get(packets.size() - 1)));
			}
		}
	}

	@Override
	public void seraerialHandleConfirm(SerAerialPacket packet) {
		log.debug("Confirm: tries " + packet.getTries() + ", options " + packet.getOpts());
	}

	private void setState(State state, String status) {
		this.state = state;
		this.status = status;
		log.info(status);
		view.refreshView();
	}

	private static String hex(NodeEntry node) {
		return String.format("0x%04x", node.getNodeId());
	}
}

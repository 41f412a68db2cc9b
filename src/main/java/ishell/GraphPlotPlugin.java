/*
 * Plot tab plugin that builds its tab and toolbar and routes plot packets into a shared
 * DataCollector. init must run before the other methods: it creates the collector with a random
 * value from 0 to 999, builds the tab container with an embedded child composite, adds clear,
 * pause and curve-toggle actions bound to the collector, and returns 105 as the only packet type
 * it takes.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class GraphPlotPlugin extends Plugin {

	static {
		Logging.get(GraphPlotPlugin.class);
	}
	
	private Composite container = null;

	DataCollector curveSet = null;

	/** Default random */
	private Random random = null;
	
	
	public GraphPlotPlugin() {
		random = new Random();
	}
	
	
	/* (non-Javadoc)
	 * @see ishell.plugins.Plugin#init()
	 */
	@Override
	public int[] init() {
		
		// DataCollector receives a random value from 0 to 999.
		curveSet = new DataCollector(this, random.nextInt(1000));

		// Tab for the XY-plot
		CTabItem item = getTabItem("GraphPlot");
		item.setImage(IconTheme.lookup("utilities-system-monitor"));
		
		// Container for TabItem
		container = getTabContainer(true);
		container.setLayout(new FillLayout());

		Composite swingHolder = new Composite(container, SWT.EMBEDDED);
		swingHolder.setLayout(new FillLayout());
		
		// Add toolbar buttons
		addToolBarAction(new ClearCurvesAction(curveSet));
		addToolBarAction(new PauseAction(this));
		addToolBarAction(new CurveToggleAction(curveSet, false));
		
		// packet type handled by the plot
		return new int[]{ 
			105 
		};
	}

	
	/* (non-Javadoc)
	 * @see ishell.plugins.Plugin#receivePacket(ishell.device.MessagePacket)
	 */
	@Override
	public void receivePacket(MessagePacket pkt) {
		if (!isPaused()) {
			PacketParseTask task = new PacketParseTask(this, pkt);
			// run is called directly, so each unpaused packet is parsed on the caller's thread
			// before receivePacket returns; packets that arrive while paused are dropped, not
			// queued.
			task.run();
		}
	}

	/* (non-Javadoc)
	 * @see ishell.plugins.Plugin#shutdown()
	 */
	@Override
	public void shutdown() {
		// Both fields are set only by init, so shutdown without init fails on null; the flush
		// comes before the container is disposed.
		curveSet.flushAll();
		container.dispose();
	}

	/* (non-Javadoc)
	 * @see ishell.plugins.Plugin#getName()
	 */
	@Override
	public String getName() {
		return "Graphical curves illustrator";
	}

	/* (non-Javadoc)
	 * @see ishell.plugins.Plugin#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Draws three curves for each device in one window";
	}
	
	public final Composite getContainer() {
		return container;
	}
	
}

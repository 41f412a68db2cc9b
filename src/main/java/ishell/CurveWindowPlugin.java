/*
 * Plots device curves in a tab that embeds an AWT frame holding a one-column Swing panel; init
 * builds this tab, adds the toolbar actions and starts the timer. Unless the plugin is paused,
 * each received packet is run through a PacketTask on the calling thread and marks a redraw as
 * pending. If a plot window is open, a DeferredCall is also queued on that window's display. On
 * each timer tick, redraw renders the collected chart into an image label sized to the panel and
 * clears the flag, so at most one chart is drawn per tick however many packets arrive.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.TimerService;
import ishell.util.TimerServiceSink;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Adds a plotter window for visualization of curves.
 */
public class CurveWindowPlugin extends Plugin implements TimerServiceSink {
	private static Category log = Logging.get(CurveWindowPlugin.class);
	/**
	 * Created in init, so it is null until init has run.
	 */
	DataCollector plot = null;
	private Frame frame = null;
	private JPanel panel = null;
	private Random random = null;
	private TimerService timer = new TimerService(this);
	private int initialDelay = 100;
	/**
	 * The constructor replaces this default with the plotter_update_interval setting before init
	 * passes it to timer.start.
	 */
	private int updateInterval = 200;
	private Composite container = null;
	/**
	 * Set by receivePacket and requestRedraw; cleared by redraw after drawing, or after skipping
	 * the draw when the panel or frame is missing.
	 */
	private boolean redrawPending = false;
	/** The open sample plot window, null while none is open */
	volatile PlotController plotWindow = null;
	
	public CurveWindowPlugin() {
		random = new Random();
		this.updateInterval = Settings.instance().getInt(SettingsKey.plotter_update_interval);
	}
	
	@Override
	public int[] init() {
		// The seed passed to DataCollector is in the range 0 to 999.
		this.plot = new DataCollector(this, random.nextInt(1000));
		CTabItem tab = getTabItem("Curve Illustrator");
		
		tab.setImage(IconTheme.lookup("utilities-system-monitor"));

		container = getTabContainer(true);
		container.setLayout(new FillLayout());

		Composite root = new Composite(container, SWT.EMBEDDED);
		root.setLayout(new FillLayout());

		this.addToolBarAction(new ClearCurvesAction(plot));
		this.addToolBarAction(new PauseAction(this));
		
		this.addToolBarAction(new CurveToggleAction(plot, false));
		this.addToolBarAction(new CurveToggleAction(plot, true));
		this.addToolBarAction(new PlotController.OpenAction(this));
		
		frame = SWT_AWT.new_Frame(root);
		frame.setLayout(new BorderLayout());
		
		panel = new JPanel();
		panel.setLayout(new GridLayout(0, 1));
		
		frame.add(panel, BorderLayout.CENTER);
		
		timer.start(initialDelay, updateInterval);
		return new int[] { 105 };
	}
	
	private synchronized void redraw() {
		if (!redrawPending)
			return;
		
		if (panel != null && frame != null) {
			// Until the panel has been laid out with a positive width and height, the chart is
			// drawn at 800 by 300.
			int panelWidth = 800;
			int panelHeight = 300;
			if (panel.getWidth() > 0 && panel.getHeight() > 0) {
				panelWidth = panel.getWidth();
				panelHeight = panel.getHeight();
			}
			
			// The old label is removed first, because with GridLayout(0, 1) each added label would
			// otherwise stack as a new row.
			panel.removeAll();
			
			BufferedImage image = plot.createChart(null).createBufferedImage(panelWidth, panelHeight);
			JLabel label = new JLabel();
			
			label.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
			label.setIcon(new ImageIcon(image));
			
			panel.add(label);
			frame.pack();
			frame.setVisible(true);
		}
		redrawPending = false;
	}
	
	@Override
	public synchronized void shutdown() {
		// The timer is stopped first so that no tick runs redraw while the frame and container are
		// being disposed.
		timer.stop();
		this.plot.flushAll();
		this.frame.setVisible(false);
		this.frame.dispose();
		container.dispose();
	}

	@Override
	public String getName() {
		return "Curve illustrator (Single Window)";
	}

	@Override
	public String getDescription() {
		return "Draws one curve for each device in this window";
	}

	@Override
	public void timerServiceTimeout() {
		if (host == null || host.getShell().isDisposed())
			return;
		// While paused, one redraw that is already pending is still drawn; after that, ticks do
		// nothing until new requests arrive.
		if (this.isPaused() && !redrawPending)
			return;
		if (host.getShell().getDisplay() == null) {
			log.warn("No GUI active.");
			return;
		}
		if (container.isDisposed())
			return;
		redraw();
	}

	@Override
	public void receivePacket(MessagePacket packet) {
		if (isPaused())
			return;
		
		this.redrawPending = true;
		// PacketTask runs synchronously here, so its work is done before the plot window is
		// notified.
		new PacketTask(this, packet).run();
		// The volatile field is copied once so that the null check and asyncExec use the same
		// window even if the field changes in between.
		PlotController window = plotWindow;
		if (window != null)
			window.display.asyncExec(new DeferredCall(window));
	}
	
	public final Composite getContainer() {
		return this.container;
	}
	
	public final void requestRedraw() {
		this.redrawPending = true;
	}
}

package ishell;

import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Window containing one plot, updated at given intervals only for given node 
 */
public class PlotterWindowThread extends Thread {

	
	static Category log = Logging.get(PlotterWindowThread.class);
	
	private Composite container;
	
	DeviceLog device;
	
	Display display;
	
	Shell shell;
	
	private Frame frame;

	private JPanel panel = new JPanel();

	/**
	 * java.util.Timer runs StatusPollTask on its own daemon thread, which does not keep the program
	 * running after the main window is closed.
	 */
	private Timer refreshTimer = new Timer(true);
	
	private int initialDelay = 100;
	
	private int period = 200;
	
	/** Split view with FFT? */
	boolean splitView = false;
	
	
	/**
	 * Create plotter window for given device with cumulative data
	 * 
	 * @param device reference to plotable node data
	 */
	public PlotterWindowThread(DeviceLog device) {
		super();
		this.device = device;
		// The settings value replaces the 200 ms default period.
		period = Settings.instance().getInt(SettingsKey.plotter_update_interval);
	}


	/**
	 * Exclude all components from the panel and redraw future components
	 * from the updated graph
	 */
	protected final void redrawPlot() {
		
		// The chart is rebuilt only after the device log changed. The flag is cleared once the new
		// image is in the panel.
		if (device.changed) {
			// Divisor for the chart height. For example, h=600 gives 550 in single view and 250 in
			// split view. Small shells get at least 50.
			int heightDivisor = 1;
			if (splitView) {
				heightDivisor = 2;
			}
			
			int w = shell.getSize().x;
			int h = shell.getSize().y;
			panel.removeAll();
		
			// Split refresh management to some other place if you can
			BufferedImage image = device.owner.createChart(device).createBufferedImage(w, Math.max((h/heightDivisor)-50,50));
			
			JLabel label = new JLabel();
			label.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
			label.setIcon(new ImageIcon(image));
		
			panel.add(label);
				
			device.changed = false;
		}

		// Such must be called often enough
		frame.pack();
		frame.setVisible(true);
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {

		// SWT allows one Display in a process: the window is built on the program's display
		// thread, whose event loop then runs it.
		if (Display.getCurrent() == null) {
			display = Display.getDefault();
			display.asyncExec(this);
			return;
		}
        shell = new Shell(display);
        shell.setText("Device "+device.deviceId);
        shell.setLayout(new FillLayout());
		
		container = new Composite(shell, SWT.EMBEDDED);

		// WARNING: container for Java
		frame = SWT_AWT.new_Frame(container);	
		frame.add(panel);
		panel.setLayout(new GridLayout(0,1));
		
		// Polling starts before the shell is opened. The first run comes after initialDelay (100
		// ms), and ends when the shell is disposed.
		refreshTimer.schedule(new StatusPollTask(this), initialDelay, period);
		shell.addListener(SWT.Dispose, e -> refreshTimer.cancel());

		// TOP MENU BAR
				
		// Creates menubar
		Menu menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);    

		// Creates the menu titles
		MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
		fileItem.setText ("&File");

		MenuItem editItem = new MenuItem(menuBar, SWT.CASCADE);
		editItem.setText ("&Edit");

		MenuItem viewItem = new MenuItem(menuBar, SWT.CASCADE);
		viewItem.setText ("&View");

		// Creates the submenus for the menu titles
		Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
		fileItem.setMenu(fileMenu);

		MenuItem item;
		
		item = new MenuItem(fileMenu, SWT.PUSH);
		item.addListener(SWT.Selection, new DisableActionListener(this));
		item.setText("Save all data");
		
		item = new MenuItem(fileMenu, SWT.PUSH);
		item.addListener(SWT.Selection, new EnableActionListener(this));
		item.setText("Save view");
		
		item = new MenuItem(fileMenu, SWT.PUSH);
		item.addListener(SWT.Selection, new ShellCloseListener(this));
		item.setText("Exit");
		
		
		// Edit menu and its listeners
		Menu editMenu = new Menu(shell, SWT.DROP_DOWN);
		editItem.setMenu(editMenu);

		item = new MenuItem(editMenu, SWT.PUSH);
		item.addListener(SWT.Selection, new ResetListener(this));
		item.setText("Clear");
		
		
		// View menu and its listeners
		Menu viewMenu = new Menu(shell, SWT.DROP_DOWN);
		viewItem.setMenu(viewMenu);

		// CHECK style, so the item toggles its selection on each click.
		item = new MenuItem(viewMenu, SWT.CHECK);
		item.addListener(SWT.Selection, new ShellToggleListener(this));
		item.setText("Show FFT");

		shell.open();
	}
	
}

package ishell;

import ishell.util.IconTheme;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Window that plots the samples of one channel of one device, as the Curve illustrator's
 * DataCollector holds them, as a line; a scroll bar pages through long series. Build and use it only
 * on the display thread.
 */
final class PlotController {

	/** Horizontal pixels between two points */
	static final int STEP = 2;

	private final CurveWindowPlugin plugin;
	final Display display;
	final Shell shell;
	final Combo device;
	final Spinner channel;
	final Button refreshButton;
	final Button follow;
	final TimerPanel timerPanel;
	final Canvas canvas;

	/** The samples of the shown channel, oldest first */
	TimedSample[] points = new TimedSample[0];

	/** Device and channel the points were read for */
	private String shownDevice = null;
	private int shownChannel = 0;

	/**
	 * Toolbar action of the Curve illustrator: opens the plot window, or brings the open one to the
	 * front.
	 */
	static final class OpenAction extends Action {
		private final CurveWindowPlugin plugin;

		OpenAction(CurveWindowPlugin plugin) {
			this.plugin = plugin;
			setText("Sample plot");
			setToolTipText("Plot one channel of one device");
			setImageDescriptor(IconTheme.lookupDescriptor("utilities-system-monitor"));
		}

		@Override
		public void run() {
			if (plugin.plotWindow != null)
				plugin.plotWindow.shell.setActive();
			else
				new PlotController(plugin).open();
		}
	}

	PlotController(CurveWindowPlugin plugin) {
		this.plugin = plugin;
		display = plugin.getContainer().getDisplay();
		shell = new Shell(plugin.getContainer().getShell(), SWT.SHELL_TRIM);
		shell.setText("Sample plot");
		shell.setLayout(new GridLayout());

		Composite bar = new Composite(shell, SWT.NONE);
		bar.setLayout(new GridLayout(7, false));
		new Label(bar, SWT.NONE).setText("Device");
		// Pick a device from the list, or type an id and press Enter
		device = new Combo(bar, SWT.DROP_DOWN);
		device.setLayoutData(new GridData(60, SWT.DEFAULT));
		device.addSelectionListener(new ActivateOnDefaultListener(this));
		new Label(bar, SWT.NONE).setText("Channel");
		channel = new Spinner(bar, SWT.BORDER);
		channel.setValues(1, 1, 255, 0, 1, 10);
		channel.addSelectionListener(new ActivateOnSelectListener(this));
		refreshButton = new Button(bar, SWT.PUSH);
		refreshButton.setText("Refresh");
		refreshButton.addSelectionListener(new RefreshOnSelectListener(this));
		follow = new Button(bar, SWT.CHECK);
		follow.setText("Follow");
		follow.addSelectionListener(new RefreshViewListener(this));
		timerPanel = new TimerPanel(bar, this);

		canvas = new Canvas(shell, SWT.H_SCROLL | SWT.NO_BACKGROUND);
		canvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		canvas.addPaintListener(new PaintRefreshListener(this));
		canvas.addPaintListener(new RepaintListener(this));
		canvas.getHorizontalBar().addSelectionListener(new ActivateOnSelectListener(this));
		canvas.addListener(SWT.Resize, e -> show(points));

		shell.addDisposeListener(e -> plugin.plotWindow = null);
		shell.setSize(800, 400);
	}

	/** Opens the window on the first device; the plot is read and scrolled to its middle once shown */
	void open() {
		String[] ids = deviceIds();
		if (ids.length > 0)
			device.setText(ids[0]);
		plugin.plotWindow = this;
		shell.open();
		display.asyncExec(new ShowPlotRunnable(this));
		display.asyncExec(new ScrollToMiddleTask(this));
	}

	/** Refresh button: reads the points again and redraws */
	void refresh() {
		refresh(true);
	}

	/**
	 * Reads the points again and redraws when they changed or when force is true. Unforced refreshes
	 * (a data packet came in) are skipped while auto refresh is off, so the view stays as it is until
	 * Refresh.
	 */
	void refresh(boolean force) {
		if (shell.isDisposed() || (!force && !timerPanel.timer.getEnabled()))
			return;
		String[] ids = deviceIds();
		if (!Arrays.equals(ids, device.getItems())) {
			String text = device.getText();
			device.setItems(ids);
			device.setText(text);
		}
		TimedSample[] fresh = read();
		if (!force && Arrays.equals(fresh, points))
			return;
		show(fresh);
		redraw();
	}

	/** Follow on: scrolls to the newest point */
	void updateView() {
		if (follow.getSelection())
			scrollTo(points.length - 1);
	}

	/** Scrolls so that the point of this index is in the middle of the view, as far as it goes */
	void scrollTo(int index) {
		ScrollBar bar = canvas.getHorizontalBar();
		bar.setSelection(index - bar.getThumb() / 2);
		redraw();
	}

	/**
	 * Draws the points on the canvas, from the scroll bar's position on; reads them first when
	 * another device or channel was chosen.
	 */
	void redraw() {
		if (canvas.isDisposed())
			return;
		if (!device.getText().trim().equals(shownDevice) || channel.getSelection() != shownChannel)
			show(read());
		Rectangle area = canvas.getClientArea();
		GC gc = new GC(canvas);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(area);
		gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		if (points.length == 0) {
			gc.drawText("No data for device " + shownDevice + ", channel " + shownChannel, 5, 5);
			gc.dispose();
			return;
		}
		// One scale for the whole series, so that scrolling does not rescale it
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (TimedSample p : points) {
			min = Math.min(min, p.value);
			max = Math.max(max, p.value);
		}
		int first = canvas.getHorizontalBar().getSelection();
		int count = Math.min(points.length - first, area.width / STEP + 1);
		// The line runs below the text line
		int top = gc.getFontMetrics().getHeight() + 10;
		int height = area.height - 1 - top;
		int[] line = new int[2 * count];
		for (int i = 0; i < count; i++) {
			line[2 * i] = i * STEP;
			line[2 * i + 1] = top + (max == min ? height / 2 : Math.round(height - (points[first + i].value - min) * height / (max - min)));
		}
		gc.drawText("Device " + shownDevice + ", channel " + shownChannel + ": max " + max + ", min " + min + ", points "
				+ (first + 1) + "-" + (first + count) + " of " + points.length + " (" + points[first].key + " to "
				+ points[first + count - 1].key + " ms)", 5, 5);
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLUE));
		gc.setLineWidth(2);
		gc.drawPolyline(line);
		gc.dispose();
	}

	/** Takes these points: the scroll bar spans them, at their end while Follow is on */
	private void show(TimedSample[] fresh) {
		points = fresh;
		ScrollBar bar = canvas.getHorizontalBar();
		int visible = Math.max(1, canvas.getClientArea().width / STEP + 1);
		bar.setValues(bar.getSelection(), 0, Math.max(points.length, 1), Math.min(visible, Math.max(points.length, 1)),
				1, visible);
		if (follow.getSelection())
			bar.setSelection(bar.getMaximum());
	}

	/** The ids of the devices in the collector, lowest first */
	private String[] deviceIds() {
		Object[] logs;
		try {
			logs = plugin.plot.sortedNodes().toArray();
		} catch (ConcurrentModificationException e) {
			// A device was added while copying: keep the list, the next refresh reads it again
			return device.getItems();
		}
		String[] ids = new String[logs.length];
		for (int i = 0; i < logs.length; i++)
			ids[i] = Integer.toString(((DeviceLog) logs[i]).deviceId);
		return ids;
	}

	/** The samples of the chosen channel of the chosen device; none when it has no data (yet) */
	private TimedSample[] read() {
		shownDevice = device.getText().trim();
		shownChannel = channel.getSelection();
		try {
			for (Object log : plugin.plot.sortedNodes())
				if (Integer.toString(((DeviceLog) log).deviceId).equals(shownDevice))
					for (Object set : ((DeviceLog) log).sortedSeries())
						if (((NumberedSet) set).index == shownChannel)
							return (TimedSample[]) ((NumberedSet) set).entries.toArray(new TimedSample[0]);
		} catch (ConcurrentModificationException e) {
			// A packet was added while copying: keep the points, the next refresh reads them again
			return points;
		}
		return new TimedSample[0];
	}
}

package ishell;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Auto refresh of a plot: on and off buttons and the refresh interval (ms). While the interval spinner
 * is enabled, the plot is refreshed at that interval.
 */
final class TimerPanel extends Composite {

	/** The refresh interval in ms; enabled while auto refresh is on */
	final Spinner timer;
	final Button on;
	final Button off;

	private final Runnable refresh;

	TimerPanel(Composite parent, PlotController plot) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(5, false));
		refresh = new RefreshPlotRunnable(plot);
		new Label(this, SWT.NONE).setText("Auto refresh");
		on = new Button(this, SWT.RADIO);
		on.setText("On");
		on.setSelection(true);
		on.addListener(SWT.Selection, new EnableTimerListener(this));
		off = new Button(this, SWT.RADIO);
		off.setText("Off");
		off.addListener(SWT.Selection, new DisableTimerListener(this));
		timer = new Spinner(this, SWT.BORDER);
		timer.setValues(Settings.instance().getInt(SettingsKey.plotter_update_interval), 100, 60000, 0, 100, 1000);
		new Label(this, SWT.NONE).setText("ms");
		schedule();
	}

	/** Refreshes the plot after the interval while the timer is enabled, and looks again after the next one */
	private void schedule() {
		getDisplay().timerExec(timer.getSelection(), () -> {
			if (timer.isDisposed())
				return;
			if (timer.getEnabled())
				refresh.run();
			schedule();
		});
	}
}

package ishell;

import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.TimeDiff;
import ishell.util.TimerService;
import ishell.util.TimerServiceSink;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * Singleton that shows errors as a balloon tip on a tray icon. A 4000 ms timer dismisses the tip
 * once idleTimer exceeds 4000 ms.
 */
public class TrayWarningNotifier implements TimerServiceSink {

	/** Logging */
	private static Category log = Logging.get(TrayWarningNotifier.class);
	
	/** Singleton here */
	private static TrayWarningNotifier instance = null;

	TimeDiff idleTimer = new TimeDiff();
	
	/** Display */
	private Display display = null;

	/** Shell from SWT */
	private Shell shell = null;

	/** System tray */
	private Tray tray = null;

	/** Single tooltip */
	ToolTip tooltip = null;
	
	/** Single tray item */
	TrayItem trayItem = null;
	
	/** Timeout service */
	private TimerService timer = new TimerService(this);
	
	
	/**
	 * singleton
	 */
	private TrayWarningNotifier() {
	}
	
	
	/**
	 * Must run before reportError. Until then, showWarning returns without showing anything
	 * because display, shell and tray are null.
	 */
	public final void init(Shell shell, Display display) {
		this.shell = shell;
		this.display = display;
		this.tray = display.getSystemTray();
		this.timer.start(4000, 4000);
	}
	
	
	/**
	 * Singleton here
	 * @return instance
	 */
	public static synchronized TrayWarningNotifier getInstance() {
		if (instance == null) {
			instance = new TrayWarningNotifier();
		}
		return instance;
	}

	
	/**
	 * Dismiss balloon tip on timeout
	 */
	@Override
	public void timerServiceTimeout() {
		if (idleTimer.ms() > 4000) {
			dismiss();
		}
	}

	
	private void dismiss() {
		// Runs the removal on the display thread, and only after a tooltip and tray item have been
		// created.
		if (display != null && tooltip != null && trayItem != null) {
			display.syncExec(new TrayTimeoutTask(this));	
		}
	}
		
	
	/**
	 * Report error on tray
	 * @param e error to report
	 */
	public final void reportError(Throwable e) {
		
		// A null error is only logged and nothing is shown.
		if (e == null) {
			log.fatal("Unable to log error: "+e,e);
			return;
		}
		
		if (e instanceof ShellRuntimeException) {
			this.showWarning(((ShellRuntimeException)e).getMessage());
		}
		else {
			// An exception with a null message shows nothing, since showWarning returns on null
			// msg.
			this.showWarning(e.getMessage());
		}
	}
	
	
	/**
	 * Create tray item and its tooltip 
	 * 
	 * @param msg
	 */
	private void showWarning(String msg) {
		
		if (display == null || shell == null || tray == null || msg == null) {
			return;
		}
		
		// Just to secure that tooltips are not off...
		dismiss();
		// The new tip is kept for the next 4000 ms.
		idleTimer.touch();

		// The previous tip is dismissed first, so only the newest tooltip and tray item are
		// referenced.
		tooltip = new ToolTip(shell, SWT.ICON_ERROR | SWT.BALLOON);
		tooltip.setMessage(msg);
		trayItem = new TrayItem(tray, SWT.NONE);
		trayItem.setToolTip(tooltip);
		trayItem.setImage(IconTheme.lookup("ishell"));
				
		if (tray != null) {
		
			trayItem.setImage(IconTheme.lookup("ishell"));
			
			tooltip.setText("iShell warning");

			tooltip.setVisible(true);

			trayItem.setVisible(true);

			tooltip.setAutoHide(true);	
			
			tooltip.addSelectionListener(new TrayClickListener(this));
		}
	}
	
}

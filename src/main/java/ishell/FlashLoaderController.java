package ishell;

import ishell.device.Operation;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.apache.log4j.Category;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

/**
 * The flash loader tab: programs the .bin file into the device, reads and writes its MAC address,
 * and shows the progress and result of each operation.
 */
public class FlashLoaderController extends Composite {

	/**
	 * State of the view: idle (COMPLETED), or waiting for / running a flash, MAC read or MAC write
	 */
	public enum FlashViewMode {
		COMPLETED, FLASH_WAITING, FLASH_RUNNING, READ_WAITING, READ_RUNNING, WRITE_WAITING, WRITE_RUNNING
	}

	static Category logger = Logging.get(FlashLoaderController.class);

	/** The flash loader of the main window, told of operation progress and completion */
	private static FlashLoaderController instance;

	FlashViewMode viewMode = FlashViewMode.COMPLETED;

	MacAddressEditor macEditor;

	/** Programs the .bin file, or cancels the flashing */
	Button programButton;

	/** Writes the MAC address into the flash, or cancels the write */
	Button writeMacButton;

	/** Reads the MAC address, or cancels the read */
	Button readMacButton;

	ProgressBar flashProgress;

	/** MAC read progress */
	ProgressBar readMacProgress;

	/** MAC write progress */
	ProgressBar writeMacProgress;

	/** The message line; its message shows the progress and the result */
	Text messageArea;

	/** Refreshes the view after the .bin file was chosen */
	Runnable refreshTask = new Runnable() {
		public void run() {
			refreshView();
		}
	};

	public FlashLoaderController(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
		toolBar.add(new OpenBinFileAction());
		toolBar.createControl(this).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		toolBar.getControl().getItem(0).addListener(SWT.Selection, new ActionRunListener(this));
		macEditor = new MacAddressEditor(this, "MAC Address");
		macEditor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		programButton = createButton(new ProgramButtonListener(this));
		flashProgress = createBar();
		readMacButton = createButton(new MacReadButtonListener(this));
		readMacProgress = createBar();
		writeMacButton = createButton(new WriteMacListener(this));
		writeMacProgress = createBar();
		Button rebootOption = new Button(this, SWT.CHECK);
		rebootOption.setText("Reboot after flashing");
		rebootOption.setSelection(Boolean.parseBoolean(Settings.instance().get(SettingsKey.reboot_after_flashing)));
		rebootOption.addListener(SWT.Selection, new RebootOptionListener());
		rebootOption.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		messageArea = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		messageArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		refreshView();
		instance = this;
	}

	private Button createButton(Listener listener) {
		Button button = new Button(this, SWT.PUSH);
		GridData layout = new GridData();
		layout.widthHint = 100;
		button.setLayoutData(layout);
		button.addListener(SWT.Selection, listener);
		return button;
	}

	private ProgressBar createBar() {
		ProgressBar bar = new ProgressBar(this, SWT.HORIZONTAL);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return bar;
	}

	/**
	 * Shows the buttons the current mode allows: while an operation waits or runs, only its button,
	 * as Cancel; when idle all of them (Program once a .bin file is chosen).
	 */
	void refreshView() {
		boolean idle = viewMode == FlashViewMode.COMPLETED;
		boolean flashing = viewMode == FlashViewMode.FLASH_WAITING || viewMode == FlashViewMode.FLASH_RUNNING;
		boolean reading = viewMode == FlashViewMode.READ_WAITING || viewMode == FlashViewMode.READ_RUNNING;
		boolean writing = viewMode == FlashViewMode.WRITE_WAITING || viewMode == FlashViewMode.WRITE_RUNNING;
		String binFile = Settings.instance().get(SettingsKey.bin_file);
		programButton.setText(flashing ? "Cancel" : "Program");
		programButton.setToolTipText(binFile);
		programButton.setEnabled(flashing || idle && !binFile.isEmpty());
		readMacButton.setText(reading ? "Cancel" : "Read MAC");
		readMacButton.setEnabled(idle || reading);
		writeMacButton.setText(writing ? "Cancel" : "Write MAC");
		writeMacButton.setEnabled(idle || writing);
	}

	/** Called when a flash or MAC write starts running */
	void onRunning() {
		refreshView();
	}

	/** Called when a MAC read starts running */
	void startRead() {
		refreshView();
	}

	/**
	 * Shows the progress (percent) of an operation, on the display thread.
	 */
	static void progress(Operation operation, int progress) {
		FlashLoaderController view = instance;
		if (operation == Operation.PROGRAM) {
			post(new FlashProgressUpdater(view, progress));
		} else if (operation == Operation.READ_MAC) {
			post(new MacReadProgressUpdater(view, progress));
		} else if (operation == Operation.WRITE_MAC) {
			post(new MacWriteProgressUpdater(view, progress));
		}
	}

	/**
	 * Shows the result of a completed operation, on the display thread.
	 */
	public static void report(Operation operation, Object result) {
		post(new OperationCompletedTask(instance, operation, result));
	}

	private static void post(Runnable task) {
		FlashLoaderController view = instance;
		if (view != null && !view.isDisposed()) {
			view.getDisplay().asyncExec(task);
		}
	}
}

package ishell;

import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Category;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The OTAP plugin's tab: a row per node found by presence detection (check box and address,
 * label, LQI bar), the presence and action buttons, check all / uncheck all, the status and file
 * labels, the last changed setting, and the retries and timeout sliders.
 */
public class DeviceTableView {

	static Category logger = Logging.get(DeviceTableView.class);

	final OtapPlugin plugin;

	/** The tab's content, packed by MainWindowResizeListener */
	final Composite container;

	final Display display;

	final TableViewer tableViewer;

	Button presenceButton, actionButton;

	Label statusLabel, fileLabel, retriesLabel, timeoutLabel;

	Scale retriesSlider, timeoutSlider;

	final SettingView settingsView;

	/** Updates buttons and labels from the plugin's state */
	Runnable updateTask = new PresenceUpdater(this);

	/** The checked nodes, as refreshSelection last read them */
	private final Set<NodeEntry> selected = new TreeSet<NodeEntry>();

	DeviceTableView(OtapPlugin plugin, Composite container) {
		this.plugin = plugin;
		this.container = container;
		display = container.getDisplay();
		container.setLayout(new GridLayout(4, false));

		presenceButton = button("Start presence detection", e -> plugin.presence());
		actionButton = button("[Presence detect first]", e -> plugin.action());
		button("Check all", new CheckAllListener(this));
		button("Uncheck all", new UncheckAllListener(this));

		statusLabel = label(4);
		fileLabel = label(2);
		settingsView = new SettingView(label(2));
		settingsView.setValue(Settings.instance().get(SettingsKey.otap_file));

		Table table = new Table(container, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		String[] titles = { "Address", "Label", "LQI" };
		for (String title : titles) {
			new TableColumn(table, SWT.NONE).setText(title);
		}
		table.getColumn(0).setWidth(110);
		table.getColumn(1).setWidth(220);
		tableViewer = new TableViewer(table);
		tableViewer.addSelectionChangedListener(new SelectionRefreshListener(this));
		table.addListener(SWT.Resize, new ForwardingListener(this));

		retriesLabel = label(1);
		retriesLabel.setText("Maximum retries: " + Settings.instance().getInt(SettingsKey.max_retries));
		retriesSlider = scale(0, Settings.instance().getInt(SettingsKey.max_retries));
		retriesSlider.addListener(SWT.Selection, new MaxRetriesListener(this));
		timeoutLabel = label(1);
		timeoutLabel.setText("Timeout multiplier: " + Settings.instance().getInt(SettingsKey.timeout_multiplier));
		timeoutSlider = scale(1, Settings.instance().getInt(SettingsKey.timeout_multiplier));
		timeoutSlider.addListener(SWT.Selection, new TimeoutListener(this));

		container.getParent().addListener(SWT.Resize, new MainWindowResizeListener(this));
		container.getParent().addListener(SWT.Show, new RefreshListener(this));
		Settings.instance().addSettingsListener(new SettingsChangeHandler(this));
	}

	private Button button(String text, org.eclipse.swt.widgets.Listener listener) {
		Button b = new Button(container, SWT.PUSH);
		b.setText(text);
		b.addListener(SWT.Selection, listener);
		return b;
	}

	private Label label(int span) {
		Label l = new Label(container, SWT.NONE);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		return l;
	}

	private Scale scale(int min, int value) {
		Scale s = new Scale(container, SWT.HORIZONTAL);
		s.setMinimum(min);
		s.setMaximum(10);
		s.setSelection(value);
		s.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return s;
	}

	/** Runs the task on the display thread, unless the tab is gone */
	void ui(final Runnable task) {
		if (!container.isDisposed()) {
			display.asyncExec(() -> {
				if (!container.isDisposed()) {
					task.run();
				}
			});
		}
	}

	void addDevice(NodeEntry device) {
		ui(new DeviceRowCreator(this, device));
	}

	void removeDevice(NodeEntry device) {
		ui(new DeviceRowRemover(this, device));
	}

	void refreshDevice(NodeEntry device) {
		ui(new DeviceRowUpdater(this, device));
	}

	void refreshView() {
		ui(updateTask);
	}

	/** Reads the check marks; on the display thread */
	void refreshSelection() {
		selected.clear();
		new CheckedDeviceCollector(this, selected).run();
		updateTask.run();
	}

	Set<NodeEntry> selectedDevices() {
		return selected;
	}

	/** The row of the device, or null */
	TableItem findItem(NodeEntry device) {
		for (TableItem item : tableViewer.getTable().getItems()) {
			if (device.equals(item.getData("device"))) {
				return item;
			}
		}
		return null;
	}

	/** Lays the tab out again after rows changed */
	void computeMinSize() {
		container.layout(true, true);
	}

	/** Gives the LQI column the rest of the table's width */
	void updateLayout() {
		Table table = tableViewer.getTable();
		int rest = table.getClientArea().width - table.getColumn(0).getWidth() - table.getColumn(1).getWidth();
		table.getColumn(2).setWidth(Math.max(100, rest));
	}

	/**
	 * Shows the value of the last changed setting.
	 */
	static final class SettingView {
		private final Label label;
		private final Display display;

		SettingView(Label label) {
			this.label = label;
			display = label.getDisplay();
		}

		void setValue(final String value) {
			if (!label.isDisposed()) {
				display.asyncExec(() -> {
					if (!label.isDisposed()) {
						label.setText("Setting: " + value);
					}
				});
			}
		}
	}
}

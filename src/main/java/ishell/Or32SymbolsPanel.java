/*
 * Shows the symbols of an .or32 ELF binary in a sortable, multi-select table, with a side panel of
 * size figures. loadOr32File parses the file with the CDT ElfParser, hands the binary to the
 * viewer as input, and writes the text, data and BSS section sizes into their labels. The total
 * size label is updated by a TotalSizeUpdater that the content provider calls. The selection size
 * label is updated by updateSelectionSize, which the selection and Ctrl+A listeners call. The
 * header listeners set the shared sorter's column, and the Resolve button runs SymbolResolver over
 * the provider's symbol list.
 */
package ishell;

import ishell.util.Logging;

import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryObject;
import org.eclipse.cdt.utils.elf.parser.ElfParser;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

public class Or32SymbolsPanel extends Composite {
	/**
	 * Protected so that SymbolResolver, in the same package, can log resolution errors through the
	 * panel.
	 */
	protected Category log = Logging.get(Or32SymbolsPanel.class);

	/**
	 * The key, sort and resolve listeners use this viewer directly, calling getTable, getSelection
	 * and refresh on it.
	 */
	protected TableViewer viewer;

	protected TableColumn symbolColumn;

	protected TableColumn sizeColumn;

	/**
	 * The two header sort listeners set its column field before each refresh.
	 */
	protected ColumnSorter sorter = new ColumnSorter();

	/**
	 * Protected because TotalSizeUpdater writes the total here.
	 */
	protected Label totalSizeLabel;

	private Label textSizeLabel;

	private Label dataSizeLabel;

	private Label bssSizeLabel;

	private Label selectionSizeLabel;

	/**
	 * Receives this panel. Its listeners list gets the TotalSizeUpdater in the constructor, and
	 * SymbolResolver edits its symbols list in place.
	 */
	protected SymbolContentProvider symbols = new SymbolContentProvider(this);

	private DeviceLabelProvider labelProvider = new DeviceLabelProvider();

	private Composite sizePanel;

	/**
	 * Holds the last binary that parsed successfully, or null after a failed load.
	 */
	private ElfBinaryObject elfObject;

	public Or32SymbolsPanel(Composite parent, int style) {
		// The style argument is not passed on; the composite is always created with SWT.NONE.
		super(parent, SWT.NONE);
		GridLayout localGridLayout;
		(localGridLayout = new GridLayout(2, false)).marginHeight = 0;
		localGridLayout.marginWidth = 0;
		localGridLayout.horizontalSpacing = 6;
		setLayout(localGridLayout);
		// Multi-select is what lets the selection size add up several rows.
		this.viewer = new TableViewer(this, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		this.viewer.setContentProvider(this.symbols);
		this.viewer.setLabelProvider(this.labelProvider);
		this.viewer.setSorter(this.sorter);
		this.viewer.getTable().setHeaderVisible(true);
		this.viewer.getTable().setLinesVisible(true);
		this.viewer.getTable().addKeyListener(new SelectAllKeyListener(this));
		GridData localGridData;
		(localGridData = new GridData()).horizontalAlignment = GridData.FILL;
		localGridData.grabExcessHorizontalSpace = true;
		localGridData.verticalAlignment = GridData.FILL;
		localGridData.grabExcessVerticalSpace = true;
		this.viewer.getTable().setLayoutData(localGridData);
		// SWT.Selection fires when the column header is clicked.
		this.symbolColumn = new TableColumn(this.viewer.getTable(), SWT.LEFT);
		this.symbolColumn.setText("Symbol");
		// Fixed starting widths of 600 and 100 pixels, while the table itself fills the rest of
		// its grid cell.
		this.symbolColumn.setWidth(600);
		this.symbolColumn.addListener(SWT.Selection, new SymbolColumnSortListener(this));
		this.sizeColumn = new TableColumn(this.viewer.getTable(), SWT.LEFT);
		this.sizeColumn.setText("Size");
		this.sizeColumn.setWidth(100);
		this.sizeColumn.addListener(SWT.Selection, new SizeColumnSortListener(this));
		this.sizePanel = new Composite(this, SWT.NONE);
		(localGridData = new GridData(GridData.FILL_VERTICAL)).grabExcessVerticalSpace = true;
		this.sizePanel.setLayoutData(localGridData);
		localGridLayout = new GridLayout(2, false);
		this.sizePanel.setLayout(localGridLayout);
		Label localObject;
		(localObject = new Label(this.sizePanel, SWT.NONE))
				.setText("Total size:");
		localObject.setLayoutData(new GridData());
		this.totalSizeLabel = new Label(this.sizePanel, SWT.NONE);
		this.totalSizeLabel.setText("0");
		this.totalSizeLabel.setLayoutData(new GridData());
		// Lets the content provider push total updates to totalSizeLabel through updateTotal.
		this.symbols.listeners.add(new TotalSizeUpdater(this));
		(localObject = new Label(this.sizePanel, SWT.NONE))
				.setText("Text:");
		localObject.setLayoutData(new GridData());
		this.textSizeLabel = new Label(this.sizePanel, SWT.NONE);
		this.textSizeLabel.setText("0");
		this.textSizeLabel.setLayoutData(new GridData());
		(localObject = new Label(this.sizePanel, SWT.NONE))
				.setText("Data:");
		localObject.setLayoutData(new GridData());
		this.dataSizeLabel = new Label(this.sizePanel, SWT.NONE);
		this.dataSizeLabel.setText("0");
		this.dataSizeLabel.setLayoutData(new GridData());
		(localObject = new Label(this.sizePanel, SWT.NONE))
				.setText("BSS:");
		localObject.setLayoutData(new GridData());
		this.bssSizeLabel = new Label(this.sizePanel, SWT.NONE);
		this.bssSizeLabel.setText("0");
		this.bssSizeLabel.setLayoutData(new GridData());
		(localObject = new Label(this.sizePanel, SWT.NONE))
				.setText("Size of selection:");
		localObject.setLayoutData(new GridData());
		this.selectionSizeLabel = new Label(this.sizePanel, SWT.NONE);
		this.selectionSizeLabel.setText("0");
		this.selectionSizeLabel.setLayoutData(new GridData());
		// Mouse selection changes reach updateSelectionSize through this listener, while Ctrl+A
		// goes through the key listener.
		this.viewer.addSelectionChangedListener(new SelectionSizeListener(this));
		Button localButton;
		(localButton = new Button(this.sizePanel, SWT.NONE))
				.setText("Resolve symbols");
		(localGridData = 
				new GridData(GridData.FILL_HORIZONTAL)).horizontalSpan = 2;
		localButton.setLayoutData(localGridData);
		localButton.addListener(SWT.Selection, new ResolveButtonListener(this));
	}

	/**
	 * Sums NamedValue.value over the selected rows into a long. Selecting rows of size 100 and 24
	 * shows 124, and an empty selection shows 0. Every selected element must be a NamedValue, or
	 * the cast throws.
	 */
	protected final void updateSelectionSize(StructuredSelection selection) {
		long total = 0L;

		for (Iterator localIterator = selection
				.toList().iterator(); localIterator.hasNext();) {
			NamedValue symbol = (NamedValue) localIterator
					.next();
			total += symbol.value;
		}

		this.selectionSizeLabel.setText(String.valueOf(total));
		// Lays out the label's parent and that parent's parent, so that a longer number is not
		// clipped.
		this.selectionSizeLabel.getParent().layout();
		this.selectionSizeLabel.getParent().getParent().layout();
	}

	/**
	 * Returns false for a null path, an I/O error, or a file ElfParser does not return a binary
	 * for or throws on. In those cases the table keeps its previous input. elfObject is cleared before parsing,
	 * so after a failure it never still holds an earlier file.
	 */
	public final boolean loadOr32File(String paramString) {
		this.log.debug("Loading .or32 file " + paramString);

		if (paramString == null) {
			this.log.warn("No filename available. Skipping .or32 loading");

			return false;
		}
		// The string is wrapped in a CDT Path, and the file is not checked for existence before
		// parsing.
		Path localPath = new Path(paramString);
		this.elfObject = null;
		try {
			this.elfObject = ((ElfBinaryObject) new ElfParser()
					.getBinary(localPath));
		} catch (IOException localIOException) {
			this.log.error("Could not parse .or32 file " + paramString + ": "
					+ localIOException, localIOException);

			return false;
		} catch (LinkageError | RuntimeException notElf) {
			// ElfParser throws these, not IOException, for a file that is not ELF.
			this.log.warn("Unable to parse elf file: " + paramString + ": " + notElf);

			return false;
		}
		if (this.elfObject == null) {
			this.log.warn("Unable to parse elf file: " + paramString);

			return false;
		}
		// Hands the binary to the viewer's content provider to produce the rows.
		this.viewer.setInput(this.elfObject);
		// The section sizes from the binary are shown as plain decimal numbers.
		this.textSizeLabel.setText(String.format("%d", new Object[] { Long
				.valueOf(this.elfObject.getText()) }));
		this.dataSizeLabel.setText(String.format("%d", new Object[] { Long
				.valueOf(this.elfObject.getData()) }));
		this.bssSizeLabel.setText(String.format("%d", new Object[] { Long
				.valueOf(this.elfObject.getBSS()) }));
		// layout(true, true) lays out every descendant of the parent again, because any of the
		// three labels may have grown wider.
		this.sizePanel.getParent().layout(true, true);
		this.log.debug("OK, .or32 file loaded: " + paramString);

		return true;
	}

	public final void resolveSymbols() {
		this.log.debug("Resolving .or32 symbols");
		// run, not start, is called, so SymbolResolver runs on the calling thread. Its viewer
		// refresh therefore happens there too, and the method returns only after every name is
		// resolved.
		new Thread(new SymbolResolver(this)).run();
	}
}

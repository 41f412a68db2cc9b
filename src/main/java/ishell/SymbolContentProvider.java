/*
 * Supplies a JFace structured viewer with the symbols of an ELF binary. When the viewer's input
 * changes, inputChanged rebuilds a TreeSet of NamedValue name/size pairs from the binary's symbols
 * and then calls each registered TotalSizeUpdater so totals can be recomputed. getElements returns
 * that set as an array.
 */
package ishell;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryObject;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * content provider for symbol table. Updates total size panel when new symbols are added
 *
 */
final class SymbolContentProvider implements IStructuredContentProvider {
	/**
	 * inputChanged casts every entry to TotalSizeUpdater, so an object of any other type added
	 * here fails at that point.
	 */
	Set listeners; 
	private Or32SymbolsPanel view;
	SortedSet symbols;
	private ElfBinaryObject binary;


	/**
	 * constructor
	 * @param panel symbol table
	 */
	SymbolContentProvider(Or32SymbolsPanel panel) {
		view = panel;
		listeners = new HashSet();
		symbols = new TreeSet();
	}

	public final void dispose() {}
	public final void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		view.log.debug("Input changed: viewer: " + viewer + ", oldInput: " + oldInput + ", input: " + newInput);
		// A null input leaves the earlier symbols and binary in place and notifies no listeners.
		if (newInput == null) {
			view.log.warn("No input available.");
			return;
		}
		binary = (ElfBinaryObject) newInput;
		// Clearing first makes each new input replace the earlier symbols instead of adding to
		// them.
		symbols.clear();
		ISymbol[] arr = binary.getSymbols();
		view.log.debug("Got " + arr.length + " symbols");
		for (int i = 0; i < arr.length; i++) {
			symbols.add(new NamedValue(arr[i].getName(), arr[i].getSize()));
		}
		view.log.debug("Notifying " + listeners.size() + " listeners");
		for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
			TotalSizeUpdater updater = (TotalSizeUpdater) iter.next();
			updater.updateTotal(this);
		}
	}
	public final Object[] getElements(Object inp) {
		return symbols.toArray();
	}
}

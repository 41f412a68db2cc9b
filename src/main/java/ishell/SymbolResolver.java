package ishell;

import java.util.Iterator;

import org.eclipse.cdt.utils.CPPFilt;

final class SymbolResolver implements Runnable {
	private Or32SymbolsPanel view;

	SymbolResolver(Or32SymbolsPanel paramOr32Viewy) {
		this.view = paramOr32Viewy;
	}

	/**
	 * Replaces each symbol name in place with CPPFilt's demangled form, then refreshes the table.
	 * On error the names already replaced stay replaced and the error is logged.
	 */
	public final void run() {
		CPPFilt localCPPFilt = null;
		try {
			localCPPFilt = new CPPFilt();
			Object localObject = null;
			Iterator localIterator;
			for (localIterator = this.view.symbols.symbols.iterator(); localIterator
					.hasNext();) {
				localObject = (NamedValue) localIterator.next();
				String str = localCPPFilt.getFunction(((NamedValue) localObject).name);
				((NamedValue) localObject).name = str;
			}
			this.view.viewer.refresh();
		} catch (Throwable localThrowable) {
			this.view.log.warn(
					"Error while resolving symbols: " + localThrowable,
					localThrowable);
		} finally {
			// Ends the c++filt process.
			if (localCPPFilt != null)
				localCPPFilt.dispose();
		}
	}
}

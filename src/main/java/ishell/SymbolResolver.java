/*
 * Replaces each symbol name in the provider's list with the name CDT CPPFilt returns for it, then
 * refreshes the viewer. Any error is logged and stops the loop; names already replaced stay
 * replaced.
 */
package ishell;

import java.util.Iterator;

import org.eclipse.cdt.utils.CPPFilt;

final class SymbolResolver implements Runnable {
	private Or32SymbolsPanel view;

	SymbolResolver(Or32SymbolsPanel view) {
		this.view = view;
	}

	public final void run() {
		CPPFilt demangler = null;
		try {
			demangler = new CPPFilt();
			Iterator it;
			for (it = this.view.symbols.symbols.iterator(); it
					.hasNext();) {
				NamedValue symbol = (NamedValue) it.next();
				symbol.name = demangler.getFunction(symbol.name);
			}
			this.view.viewer.refresh();
		} catch (Throwable t) {
			this.view.log.warn(
					"Error while resolving symbols: " + t,
					t);
		} finally {
			// Ends the c++filt process.
			if (demangler != null)
				demangler.dispose();
		}
	}
}

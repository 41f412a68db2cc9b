/*
 * Table label provider for NamedValue rows: column 0 shows the name, column 1 the value via
 * String.valueOf, and any other column an empty string; no images are supplied.
 */
package ishell;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

final class DeviceLabelProvider implements ITableLabelProvider {

	/**
	 * Listeners are only kept in this set; this class never notifies them.
	 */
	private Set listeners = new HashSet();

	public final void dispose() {
	}

	public final Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public final String getColumnText(Object element, int columnIndex) {
		NamedValue entry = (NamedValue) element;

		if (columnIndex == 0) {
			return entry.name;
		} else if (columnIndex == 1) {
			return String.valueOf(entry.value);
		} else {
			return "";
		}
	}

	public final void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}

	public final boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public final void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}

}

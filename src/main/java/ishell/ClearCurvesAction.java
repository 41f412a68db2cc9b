/*
 * Toolbar action that resets the log of every node in a DataCollector, then asks the collector's
 * plugin to redraw when that plugin is a CurveWindowPlugin.
 */
package ishell;

import ishell.util.IconTheme;

import java.util.Collection;

import org.eclipse.jface.action.Action;

public final class ClearCurvesAction extends Action {

	private DataCollector graphData = null;
	
	/** Create the action for given curve set */
	public ClearCurvesAction(DataCollector data) {
		graphData = data;
		setText("Clear curves");
		setToolTipText("Clear curves and csv-file");
		setImageDescriptor(IconTheme.lookupDescriptor("edit-clear"));
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public final void run() {
		if (graphData != null) {

			// The returned collection is cast without a check, so every element must be a
			// DeviceLog or the loop throws a ClassCastException; with a null collector, run does
			// nothing.
			for (DeviceLog log: (Collection<DeviceLog>) graphData.sortedNodes()) {
				log.reset();
			}
			
			if (graphData.plugin instanceof CurveWindowPlugin) {
				((CurveWindowPlugin)(graphData.plugin)).requestRedraw();
			}
		}

	}
	
}

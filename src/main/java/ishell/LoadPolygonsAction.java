/*
 * Toolbar action that asks for a topology file, unmarshals it and logs every polygon vertex at
 * debug level; the parsed topology is not kept after run returns.
 */
package ishell;

import coalesenses.vfdb.topogen.data.Polygon;
import coalesenses.vfdb.topogen.data.Topology;
import coalesenses.vfdb.topogen.data.Vertex;

import ishell.util.IconTheme;
import ishell.util.Logging;

import java.io.File;
import java.io.FileReader;

import org.apache.log4j.Category;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class LoadPolygonsAction extends Action {

	private static Category log = Logging.get(LoadPolygonsAction.class);

	private ToolBarHolder toolBarHolder;

	public LoadPolygonsAction(ToolBarHolder toolBarHolder) {
		setText("Load polygons");
        setToolTipText("Load Polygon shapes from a Shawn-compatible file");
        setImageDescriptor(IconTheme.lookupDescriptor("document-open"));
        this.toolBarHolder = toolBarHolder;
	}

    public void run() {
    	// The dialog is parented to the toolbar's shell, so it opens over the window that holds
    	// the toolbar.
    	FileDialog dialog = new FileDialog(toolBarHolder.getToolBar().getShell(),SWT.OPEN);
    	dialog.setFilterExtensions(new String[] {"*.shawn","*.xml", "*.poly", "*.polygon", "*.topo"});
    	String file = dialog.open();
    	// A cancelled dialog returns null, and then nothing happens.
    	if (file != null) {
    		log.debug("Opening polygon file: " + file);
    		// Try-with-resources closes the reader whether parsing succeeds or throws.
    		try (FileReader reader = new FileReader(new File(file))) {
    			Topology topology = Topology.unmarshalTopology(reader);
    			for (int i = 0; i < topology.getPolygonCount(); i++) {
    				Polygon polygon = topology.getPolygon(i);
    				for (int j = 0; j < polygon.getVertexCount(); j++) {
    					Vertex vertex = polygon.getVertex(j);
    					log.debug("(" + vertex.getX() + "," + vertex.getY() + ")");
    				}
    			}
    		} catch (Exception e) {
				// Any failure, from opening the file to unmarshalling it, is logged at fatal level
				// and not rethrown, so run returns normally.
				log.fatal("Unable to load the topology file:" + e, e);
			}
    	}

    }
}

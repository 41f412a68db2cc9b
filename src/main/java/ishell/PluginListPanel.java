/*
 * Shows every plugin known to the PluginManager as a row of a checkable table with name, tab and
 * description columns. The constructor builds the rows once, in the plugins' natural order, and
 * stores each Plugin on its row under the key "plugin". refreshRows later reads that key back to
 * update check marks and tab numbers from each plugin's current state. Selection events on the
 * table go to a PluginCheckListener made with this panel.
 */
package ishell;

import ishell.plugins.Plugin;
import ishell.plugins.PluginManager;
import ishell.util.Logging;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Category;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PluginListPanel extends Composite 
{
    @SuppressWarnings("unused")
	private Category log = Logging.get(PluginListPanel.class);
    
    private TableViewer pluginTable = null;
    PluginTabs tabs = null;
    PluginManager pluginManager = null;
    
    public PluginListPanel(PluginTabs tabs, PluginManager pluginManager, Composite parent)
    {
        super(parent, SWT.NONE);
        this.tabs = tabs;
        this.pluginManager = pluginManager;
        this.setLayout(new GridLayout(2, false));
        
        // CHECK gives each row a check box, and the check mark mirrors Plugin.isActive.
        this.pluginTable = new TableViewer(this, SWT.MULTI | SWT.CHECK | SWT.V_SCROLL | SWT.BORDER);
        this.pluginTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
        this.pluginTable.getTable().setHeaderVisible(true);
        this.pluginTable.getTable().setLinesVisible(true);
        this.pluginTable.getTable().addListener(SWT.Selection, new PluginCheckListener(this));
        
        // do some sort of sorting on this column
        TableColumn nameColumn = new TableColumn(this.pluginTable.getTable(), SWT.LEFT);
        nameColumn.setText("Plugin");
        nameColumn.pack();
        nameColumn.setWidth(250);
        // This only marks the header; row order comes from the TreeSet below, not from the table.
        this.pluginTable.getTable().setSortColumn(nameColumn);
        
        TableColumn tabColumn = new TableColumn(this.pluginTable.getTable(), SWT.LEFT);
        tabColumn.setText("Tab");
        tabColumn.pack();
        tabColumn.setWidth(40);
        
        TableColumn descriptionColumn = new TableColumn(this.pluginTable.getTable(), SWT.LEFT);
        descriptionColumn.setText("Description");
        descriptionColumn.pack();
        descriptionColumn.setWidth(400);
        
        // The TreeSet orders plugins by their compareTo, so Plugin must be Comparable, and two
        // plugins that compare as equal end up as a single row.
        SortedSet<Plugin> sortedPlugins = new TreeSet<Plugin>();
        
        for (Plugin plugin : (Set<Plugin>) this.pluginManager.getPlugins())
        {
            sortedPlugins.add(plugin);
        }
        
        for (Plugin plugin : sortedPlugins)
        {
            TableItem item = new TableItem(this.pluginTable.getTable(), SWT.NONE);
            item.setData("plugin", plugin);
            // The tab column shows "0" for every row until refreshRows fills it in.
            item.setText(new String[] {plugin.getName(), "0", plugin.getDescription()});
            item.setChecked(plugin.isActive());
        }
    }  
    
    /**
     * Brings every row in step with its plugin: active plugins are checked and show their tab
     * number, inactive ones are unchecked with an empty tab cell.
     */
    public final void refreshRows()
    {
        for (TableItem item : this.pluginTable.getTable().getItems())
        {
            Plugin plugin = (Plugin)item.getData("plugin");
            item.setChecked(plugin.isActive());
            
            if (plugin.isActive())
            {
                // An active plugin must have a tab view here; its tabNumber goes into the middle
                // column.
                item.setText(new String[] {plugin.getName(), Integer.valueOf(plugin.getTabView().tabNumber).toString(), plugin.getDescription()});
            }
            else
            {
                item.setText(new String[] {plugin.getName(), "", plugin.getDescription()});
            }
        }
    }
}

/*
 * Handles every node button of the range-check plugin in one listener, picking the branch by the
 * widget that fired the event. Table rows and DTV.nodeList.nodes are kept at matching indices, so
 * add, delete and edit change both and then call refreshTable. Edit, select, reset and save use
 * table selection indices directly as node-list indices. New and edited nodes come from
 * RangeDialog as a Vector of DeviceRecord, and DistanceCsvWriter writes a node out.
 */
package ishell;

import java.io.File;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Steht für die Aktionen die mit den Nodes ausgeführ werden können.
 * Also Speichern, Editieren, Löschen etc.
 */
final class NodeActionListener implements Listener {
    private NanotronRangeCheckPlugin DTV;

    NodeActionListener(NanotronRangeCheckPlugin plugin) {
        DTV = plugin;
    }

    public final void handleEvent(Event event) {
        // Adding presets the dialog with defaultNode. Each returned record becomes pendingNode,
        // and a copy goes into the node list while a matching row is appended to the table, so
        // both keep the same order.
        if (event.widget == this.DTV.addNodeButton) {
            RangeDialog rangeDialog;
            (rangeDialog = new RangeDialog(DTV.container.getShell())).setText("Add new Node");
            rangeDialog.node = DTV.defaultNode;
            Vector v = rangeDialog.open();


            if (!v.isEmpty()) {

                // The raw Vector is cast to records here, and the table is refreshed once per
                // added record.
                for (DeviceRecord dv : (Vector<DeviceRecord>) v) {
                    DTV.pendingNode = dv;
                    DTV.nodeList.nodes.add(new DeviceRecord(DTV.pendingNode));
                    // Zur Tabelle hinzufügen
                    TableItem item = new TableItem(DTV.nodeTable.getTable(), SWT.NONE);
                    item.setText(new String[]{DTV.pendingNode.name, DTV.pendingNode.description, DTV.pendingNode.formatMacAddress(), DTV.pendingNode.realRange.toString()});
                    DTV.refreshTable();
                }

            }

        }
        if (event.widget == this.DTV.deleteNodeButton) {
            /*Ausgewählte Items*/
            int[] items = this.DTV.nodeTable.getTable().getSelectionIndices();
            // Each removal shifts the later rows and list entries up by one, so after every pass
            // all stored indices are lowered. For the selection 2 and 5, row 2 is removed, index 5
            // becomes 4, and row 4, the former row 5, is removed next.
            for (int i = 0; i < items.length; i++) {
                this.DTV.nodeTable.getTable().deselect(items[i]);
                this.DTV.nodeTable.getTable().remove(items[i]);
                this.DTV.nodeList.nodes.remove(items[i]);

                for (int j = 0; j < items.length; j++) {
                    --items[j];
                }
            }

            this.DTV.refreshTable();

        }

        if (event.widget == this.DTV.editNodeButton) {
            TableItem[] items = this.DTV.nodeTable.getTable().getSelection();

            // Editing needs exactly one selected row; with none or several the button does
            // nothing.
            if (items.length == 1) {
                int index = this.DTV.nodeTable.getTable().getSelectionIndex();
                RangeDialog rangeDialog;
                // Einen neuen RangeDialog Öffnen
                (rangeDialog = new RangeDialog(DTV.container.getShell())).setText("Edit node");

                rangeDialog.node = DTV.nodeList.nodes.get(index);
                Vector v = null;
                // The node's enabled flag, which the save handler sets, is cleared before the
                // dialog opens and stays cleared even if the dialog is cancelled.
                rangeDialog.node.enabled = false;
                v = rangeDialog.open();

                // The first returned record replaces the node at the same index, and the table row
                // is rewritten in place; an empty result (Cancel) keeps the node.
                if (!v.isEmpty()) {
                    DTV.nodeList.nodes.set(index, (DeviceRecord) v.firstElement());
                    items[0].setText(new String[]{DTV.nodeList.nodes.get(index).name, DTV.nodeList.nodes.get(index).description, DTV.nodeList.nodes.get(index).formatMacAddress(), DTV.nodeList.nodes.get(index).realRange.toString()});
                    DTV.refreshTable();
                }
            }
        }

        if (event.widget == this.DTV.selectNodeButton && this.DTV.nodeTable.getTable().getSelectionIndex() >= 0) {
            // The comment "selected" marks the current node; clearing it on every node first
            // leaves at most one node marked. Without a selected row nothing changes.
            for (int i = 0; i < DTV.nodeList.nodes.size(); i++) {
                if (DTV.nodeList.nodes.elementAt(i).comment.equalsIgnoreCase("selected")) {
                    DTV.nodeList.nodes.elementAt(i).comment = "";
                    // The record button stays enabled only while a node is marked; it is switched
                    // on again below for the new selection.
                    this.DTV.startRecordButton.setEnabled(false);
                }
            }
            int index = this.DTV.nodeTable.getTable().getSelectionIndex();
            DTV.currentNode = DTV.nodeList.nodes.elementAt(index);
            DTV.currentNode.comment = "selected";
            this.DTV.startRecordButton.setEnabled(true);
            this.DTV.refreshTable();
        }
        // The record button only forwards to toggleRecording.
        if (event.widget == this.DTV.startRecordButton) {
            DTV.toggleRecording();
        }


        // Reset clears the enabled flag, mean range, packet count and entries of every selected
        // node but removes no rows. Each node gets a new empty entries vector.
        if (event.widget == this.DTV.resetNodeButton) {
            int[] ids = this.DTV.nodeTable.getTable().getSelectionIndices();
            for (int id : ids) {
                DTV.nodeList.nodes.elementAt(id).enabled = false;
                DTV.nodeList.nodes.elementAt(id).meanRange = 0.0;
                DTV.nodeList.nodes.elementAt(id).packetCount = 0;
                DTV.nodeList.nodes.elementAt(id).entries = new Vector<>();
            }
            DTV.refreshTable();
        }
        if (event.widget == DTV.saveNodeButton) {
            int[] ids = this.DTV.nodeTable.getTable().getSelectionIndices();
            // Saving works on exactly one selected row; otherwise the handler returns before
            // refreshTable.
            if (ids == null || ids.length != 1) return;
            // The enabled flag is set before the file dialog opens, so a cancelled dialog leaves
            // it set.
            DTV.nodeList.nodes.get(ids[0]).enabled = true;
            // Speichern
            String[] extension = new String[]{"*.csv", "*.txt", "*.*"};
            FileDialog fd;
            (fd = new FileDialog(DTV.container.getShell(), SWT.SAVE)).setText("Save Node Data Dialog");
            fd.setFilterExtensions(extension);
            String s = fd.open();
            // Abbruch des Dialogs liefert null
            if (s != null) {
                File f = new File(s);
                DistanceCsvWriter csvWriter = new DistanceCsvWriter();
                // Exports only the node at the selected index; a failed export is not marked saved.
                if (!csvWriter.exportDistances(DTV.nodeList.nodes.get(ids[0]), f))
                    DTV.nodeList.nodes.get(ids[0]).enabled = false;
            }
            DTV.refreshTable();
        }

    }
}

package ishell;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class LogPanel {
    JPanel panel;

    // our log list
    JTextArea logArea;

    JScrollPane scrollPane;

    FieldGrid parameterTable;

    // the test's buttons and the node list's buttons
    OutputSink testButtons;

    OutputSink nodeButtons;

    // the list of nodes
    RangeCheckNodeList nodeList;

    // the test sequence
    ListPanel statusPanel;

    public LogPanel(RangeCheckNodeList nodeList) {
    	this.nodeList = nodeList;
    }

    /**
     * Prepends a string to the current log list
     * 
     * @param logString
     *            new string to add to the current log
     */
    public final void prependLog(String logString) {
    	// logArea must be assigned before this is called. The whole text is rebuilt on every call,
    	// so the cost grows with the log length.
    	String previousLog = logArea.getText();
    	String newLog = logString + "\n" + previousLog;
    	logArea.setText(newLog);
    	// Moving the caret to the start keeps the newest entry, which is at the top, in view.
    	logArea.setCaretPosition(0);
    }
}

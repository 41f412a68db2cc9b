package ishell;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Swing grid of label and text-field pairs, always rowCount (14) rows.
 */
public final class FieldGrid  {

	private JLabel[] labels = null;
	
	private JTextField[] fields = null;

	private int rowCount = 14;


	/**
	 * Constructor; the grid always has rowCount rows
	 * 
	 * @param cnt not used
	 */
	public FieldGrid(int cnt) {
		
		labels = new JLabel[rowCount];
		fields= new JTextField[rowCount];
		
		for (int i=0; i<rowCount; i++) {
			labels[i] = new JLabel();
			fields[i] = new JTextField();
		}
	}
	
	
	/**
	 * ndx must be 0..13, or an ArrayIndexOutOfBoundsException is thrown. This also applies to
	 * setValue and setLabel.
	 */
	public final String getValue(int ndx) {
		return fields[ndx].getText();
	}
	
	
	public final void setValue(int ndx, String txt) {
		fields[ndx].setText(txt);
	}

	
	public final void setLabel(int ndx, String txt) {
		labels[ndx].setText(txt);
		labels[ndx].setPreferredSize(new Dimension(400,200));
		fields[ndx].setPreferredSize(new Dimension(400,200));
	}


	/**
	 * Sets the tooltip of the label and the field of row ndx
	 */
	public final void setToolTip(int ndx, String txt) {
		labels[ndx].setToolTipText(txt);
		fields[ndx].setToolTipText(txt);
	}
	
	
	/**
	 * Build a panel with a label and a field on each row
	 */
	public final JPanel createPanel(int cols, int width) {
		
		JPanel panel = new JPanel();
        
        int rows = rowCount;
        
        for (int i=0; i<rows; i++) {
        	
        	panel.add(labels[i]);

        	panel.add(fields[i]);
        }
        
        // GridLayout fills in add order, so each label lands in column 0 and its field in column
        // 1.
        GridLayout grid = new GridLayout(rowCount,2);
        panel.setLayout(grid);

        panel.setPreferredSize(new Dimension(400,200));

		return panel;
	}
	
}

package ishell;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A bar of command buttons; the action command of each button is its text.
 */
public final class OutputSink {

	private JButton[] buttons;

	/**
	 * @param cnt number of buttons
	 */
	public OutputSink(int cnt) {
		buttons = new JButton[cnt];
	}

	/**
	 * Makes button ndx with the text txt that tells listener when pressed
	 */
	public final void setButton(int ndx, String txt, ActionListener listener) {
		buttons[ndx] = new JButton(txt);
		buttons[ndx].addActionListener(listener);
	}

	/**
	 * Build a panel of the buttons: in a row for 0, in a column for 1
	 */
	public final JPanel createPanel(int vertical) {
		JPanel panel = new JPanel();
		if (vertical == 1) {
			panel.setLayout(new GridLayout(buttons.length, 1));
		} else {
			panel.setLayout(new GridLayout(1, buttons.length));
		}
		for (int i = 0; i < buttons.length; i++) {
			panel.add(buttons[i]);
		}
		return panel;
	}
}

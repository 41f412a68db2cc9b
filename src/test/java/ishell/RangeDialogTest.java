/*
 * Each test opens the real dialog and queues an asyncExec task that fills the name and value
 * fields and presses OK or Cancel. That task runs from open()'s event processing, so the test
 * never blocks on the modal dialog. It then checks the Vector of DeviceRecords that open()
 * returns.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The node dialog's range field: a value or start:end:step.
 */
class RangeDialogTest {

	/**
	 * Under JUnit's default lifecycle of one instance per test method, each test gets its own
	 * Display, which stop() disposes.
	 */
	Display display = new Display();
	Shell shell = new Shell(display);
	RangeDialog dialog;

	@AfterEach
	void stop() {
		display.dispose();
	}

	Vector answer(String range, boolean ok) {
		dialog = new RangeDialog(shell);
		dialog.node = new DeviceRecord();
		// The task reads the dialog's fields only when it runs, which is inside open(), after the
		// dialog is built.
		display.asyncExec(() -> {
			dialog.nameField.setText("Tag");
			dialog.valueField.setText(range);
			Button b = ok ? dialog.okButton : dialog.cancelButton;
			b.notifyListeners(SWT.Selection, new Event());
		});
		return dialog.open();
	}

	static List<Double> values(Vector records) {
		List<Double> values = new ArrayList<>();
		for (Object r : records) {
			values.add(((DeviceRecord) r).realRange);
		}
		return values;
	}

	@Test
	void aRangeGivesOneRecordAStepAndAValueTheEditedNode() {
		// Going from 1 to 2 in steps of 0.5 gives 1.0, 1.5 and 2.0, so both ends are kept, and
		// each record, including the third, carries the typed name.
		assertEquals(List.of(1.0, 1.5, 2.0), values(answer("1:2:0.5", true)));
		assertEquals("Tag", ((DeviceRecord) dialog.records.get(2)).name);

		Vector one = answer("2.5", true);
		assertEquals(List.of(2.5), values(one));
		assertSame(dialog.node, one.get(0));
	}

	@Test
	void otherInputGivesNoRecords() {
		// Two parts instead of three, and a zero step, are both refused.
		assertTrue(answer("1:2", true).isEmpty());
		assertTrue(answer("1:2:0", true).isEmpty());
		// Cancel gives an empty result even for a valid range.
		assertTrue(answer("1:2:0.5", false).isEmpty());
		// a value that is no number fails and leaves the dialog open
		Throwable failure = assertThrows(SWTException.class, () -> answer("abc", true)).getCause();
		// SWT wraps an exception thrown inside an asyncExec runnable in an SWTException, so the
		// NumberFormatException is its cause.
		assertTrue(failure instanceof NumberFormatException);
		assertFalse(dialog.okButton.isDisposed());
	}
}

package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Updates the text area when various items of the list are selected. This
 * allows the user to view more detailed data for each element.
 * 
 */
final class ItemSelectionListener implements Listener {

	/**
	 * Owner of this widget
	 */
	private MessageHistory owner;

	/**
	 * Creates a listener for this task
	 * 
	 * @param parentController
	 */
	ItemSelectionListener(MessageHistory parentController) {
		this.owner = parentController;
	}

	/**
	 * Updates the text area by fetching the appropriate hashmap contents based
	 * on the current selection of the item list, which is associated with the
	 * <i>owner</i> controller.
	 * 
	 */
	public final void handleEvent(Event event) {

		// This assumes an item is selected. With no selection the index is -1, which is not a
		// valid item index.
		String selection = owner.itemList.getItem(owner.itemList
				.getSelectionIndex());

		String text = owner.contents.get(selection);

		// A selected item with no stored contents leaves the previous detail text in place.
		if (text != null) {
			owner.detailText.setText(text);
		}
	}
}

package ishell;

/**
 * Sends the message selected in the history's list again; does nothing while none is selected.
 */
final class StartTask implements Runnable {

	private final MessageHistory history;

	StartTask(MessageHistory history) {
		this.history = history;
	}

	public void run() {
		int index = history.itemList.getSelectionIndex();
		if (index >= 0) {
			history.send(history.messages.get(history.itemList.getItem(index)));
		}
	}
}

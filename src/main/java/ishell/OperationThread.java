package ishell;

import ishell.device.Operation;
import ishell.device.iSenseDevice;
import ishell.util.Logging;

import org.apache.log4j.Category;

/**
 * Base for device operations. Subclasses implement run and getOperation; marking the thread
 * finished and reporting the result are left to them.
 */
public abstract class OperationThread extends Thread {
    /**
     * Erzeugt einen neuen Thread mit dem Callback, der über das Ende der Operation informiert wird.
     *
     * @param cb Callback
     */
    public OperationThread(iSenseDevice cb) {
        callback = cb;
    }

    /**
     * Markiert den Thread als fertig.
     */
    public final void finish() {
        // done changes only through this call, not when run returns.
        done = true;
    }

    /**
     * Gibt zurück ob der Thread fertig ist
     *
     * @return true, falls der Thread als fertig markiert wurde
     */
    public final boolean isDone() {
        return done;
    }

    /**
     * Informiert den Callback dass die Operation fertig sei
     *
     * @param result Ergebnis der Operation
     */
    public final void complete(Object result) {
        // getOperation is called for the log line and again for the callback, so it should return
        // the same operation both times.
        log.debug("Operation is done " + getOperation() + ", result: " + result);
        callback.operationCompleted(getOperation(), result);

    }

    public final iSenseDevice getCallback() {
        return callback;
    }

    public abstract void run();

    /**
     * Operation reported to the callback when complete is called.
     */
    public abstract Operation getOperation();

    private static Category log = Logging.get(OperationThread.class);
    private boolean done = false;
    private iSenseDevice callback;
}

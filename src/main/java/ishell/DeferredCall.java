package ishell;

/**
 * Handles the deferred invocation (when called) of the update action of the
 * plot controller
 * 
 */
final class DeferredCall implements Runnable {
    private PlotController target;

    /**
     * Constructor
     * 
     * @param newTarget
     */
    DeferredCall(PlotController newTarget) {
        target = newTarget;
    }

    /**
     * Refreshes the plot controller
     */
    @Override
    public final void run() {
        // Each run refreshes the same target, which is fixed when the call object is built.
        target.refresh(false);
    }
}

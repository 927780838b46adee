/*
 * Runnable that dispatches on actionId: 0 calls ActionHost.processPending(target), and any other
 * id calls target.processNext() on the host given at construction.
 */
package unnamed;

public final class ActionRunnable implements Runnable {
    public final int actionId;
    public final ActionHost target;

    public ActionRunnable(ActionHost host, int actionId) {
        super();
        this.actionId = actionId;
        target = host;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (actionId) {
            case 0:
                ActionHost.processPending(target);
                break;
            default:
                target.processNext();
                break;
        }
    }
}

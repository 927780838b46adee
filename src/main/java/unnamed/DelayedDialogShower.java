package unnamed;

/**
 * Shows a ConfirmDialog a little later, when showing it at once failed (state already saved).
 * kind 0 is the only kind.
 */
public final class DelayedDialogShower implements Runnable {
    public final String message;
    public final ConfirmListener listener;
    public final BsvActivity activity;
    public final int kind;

    public DelayedDialogShower(String message, ConfirmListener listener, BsvActivity activity, int kind) {
        this.message = message;
        this.listener = listener;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            ConfirmDialog dialog = new ConfirmDialog(message, listener);
            dialog.allowNo = true;
            dialog.show(activity.getSupportFragmentManager(), "BsvDialogConfirm");
        } catch (Throwable e) {
            TraceLog.traceError("BsvDialogConfirm", "create postDelayed", e);
        }
    }
}

package unnamed;

/**
 * A Runnable whose kind selects the job done on target. Kind 5: NavigationBarHelper's updateTask.
 */
public final class IndexedTask implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                ((NavigationBarHelper) target).updateSystemUiVisibility("updateTask");
                return;
            default:
                return;
        }
    }
}

package unnamed;

import com.Galrarel.etide.SplashActivity;

/**
 * Posted by the splash screen once its delay is over: opens the first screen.
 */
public final class ActivityTask implements Runnable {
    public final SplashActivity activity;
    public final int kind;

    public ActivityTask(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.startFirstScreen();
    }
}

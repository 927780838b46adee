package com.Galrarel.etide;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * The application: keeps the instance the other classes reach it through.
 */
public class TideApplication extends Application {
    public static TideApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            WorkManager.initialize(this, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // a second application object in the same process (Robolectric's tests) keeps the first WorkManager
        }
    }

    /**
     * The given context, or the application when it is null.
     */
    public static Context getAppContext(Context context) {
        return context != null ? context : instance;
    }

    /**
     * A string of the app's resources.
     */
    public static String getResString(int id) {
        return instance.getString(id);
    }

    /**
     * The application's state for an error report.
     */
    public void appendState(StringBuilder sb) {
        sb.append("startCount: ").append(SplashActivity.startCount).append("\r\n");
    }
}

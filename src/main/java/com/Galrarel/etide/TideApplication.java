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
        WorkManager.initialize(this, new Configuration.Builder().build());
    }

    /**
     * The given context, or the application when it is null.
     */
    public static Context getAppContext(Context context) {
        return context != null ? context : instance;
    }
}

package com.Galrarel.etide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galrarel.tide.TideActivity;
import com.galrarel.tide.TideActivityMap;

import unnamed.DispatchRunnable;

/**
 * The launcher: after a short delay it opens the tide table when it was the last screen shown
 * (LastActivityIsDetails), else the map, and finishes.
 */
public class SplashActivity extends Activity {
    public static int startCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startCount++;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DispatchRunnable(6, this, handler), 500);
    }

    public void startFirstScreen() {
        boolean details = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LastActivityIsDetails", false);
        startActivity(details ? new Intent(this, TideActivity.class) : new Intent(this, TideActivityMap.class));
        finish();
    }
}

package com.galrarel.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class TideWidgetConfigureActivityTest {
    private static TideWidgetConfigureActivity start(Intent intent) {
        TideWidgetConfigureActivity activity = Robolectric.buildActivity(TideWidgetConfigureActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent widget(int id, boolean edit) {
        Intent intent = new Intent(TideApplication.instance, TideWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return edit ? intent.putExtra("WidgetEditID", id) : intent;
    }

    @Test
    public void appOptionsAreKeptAfterARestart() {
        TideWidgetConfigureActivity activity = start(null);
        assertEquals(View.GONE, activity.findViewById(R.id.appwidget_station).getVisibility());
        ((Switch) activity.findViewById(R.id.option_moonrise)).setChecked(false);
        ((Spinner) activity.findViewById(R.id.option_unit_value)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.option_time_zone_value)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PreferenceStore.getInstance(null).getFilterMode(activity, false));

        PreferenceStore.instance = null;
        activity = start(null);
        assertTrue(((Switch) activity.findViewById(R.id.option_sunset)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.option_moonset)).isChecked());
        assertEquals(2, PreferenceStore.getInstance(null).getTideUnit(activity));
        assertEquals(2, ((Spinner) activity.findViewById(R.id.option_unit_value)).getSelectedItemPosition());
        assertEquals("UTC", ((Spinner) activity.findViewById(R.id.option_time_zone_value)).getSelectedItem());
    }

    @Test
    public void headerLinksAndRemoveAds() {
        TideWidgetConfigureActivity activity = start(null);
        assertTrue(((TextView) activity.findViewById(R.id.option_header)).getText().toString().endsWith("1.0"));
        assertTrue(((TextView) activity.findViewById(R.id.privacePolicy)).getText().toString().contains("Privacy policy"));
        assertEquals("Remove ads and unlock", ((TextView) activity.findViewById(R.id.removeAds)).getText().toString());

        activity.findViewById(R.id.sendReview).performClick();
        assertTrue(shadowOf(TideApplication.instance).getNextStartedActivity().getDataString().startsWith("market://details?id=com.Galrarel.etide"));
        activity.findViewById(R.id.ourForum).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(TideApplication.instance).getNextStartedActivity().getAction());
        activity.findViewById(R.id.sendReport).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(TideApplication.instance).getNextStartedActivity().getAction());
        activity.findViewById(R.id.removeAds).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void newWidgetIsAddedOnlyWhenConfirmed() {
        TideWidgetConfigureActivity activity = start(widget(7, false));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Add widget", ((TextView) activity.findViewById(R.id.ok)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.appwidget_station)).getText().toString().startsWith("Tide station: "));

        activity.findViewById(R.id.appwidget_station).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(7, pick.getIntExtra("SelectStationForWidget", 0));

        activity.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());

        activity = start(widget(7, true));
        assertEquals("OK", ((TextView) activity.findViewById(R.id.ok)).getText().toString());
        activity.findViewById(R.id.ok).performClick();
        assertEquals(null, shadowOf(activity).getResultIntent());
    }
}

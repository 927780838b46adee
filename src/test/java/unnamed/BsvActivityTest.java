/*
 * Tests the shared base activity through Screen. Screen turns on ad loading on resume, shows a
 * plain text view, and counts its refreshes while recording whether each one ran on the main
 * thread. One test checks the once-a-second refresh tick and where the banner container is
 * attached. The what's-new tests simulate a new process by clearing WhatsNewDialog.created. They
 * then check which starts offer the dialog, depending on the stored last version, the LaterTime
 * preference and the paid state, and what each of the dialog's buttons launches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BsvActivityTest {
    public static class Screen extends BsvActivity {
        int refreshes;
        boolean onMain = true;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate, which runs the base setup that may read it.
            loadAdsOnResume = true;
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }

        @Override
        public void refresh() {
            super.refresh();
            refreshes++;
            // With &=, the flag stays false once any refresh has run off the main thread.
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public String getLogTag() {
            return "Screen";
        }
    }

    @Test
    public void startsTicksEverySecondAndShowsTheBannerPlace() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        int refreshes = screen.refreshes;
        // 1.3 s is longer than one one-second tick, so at least one refresh is due when the looper
        // runs.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.refreshes > refreshes);
        assertTrue(screen.onMain);

        assertNotNull(screen.ads);
        // The banner container is added directly to the activity's content frame.
        assertSame(screen.findViewById(android.R.id.content), screen.ads.bannerContainer.getParent());
    }

    static Screen start() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * A new process: the what's-new dialog may be offered again.
     */
    static WhatsNewDialog restartAndShowWhatsNew() {
        WhatsNewDialog.created = false;
        return start().whatsNewDialog;
    }

    static Intent nextStarted() {
        return shadowOf(TideApplication.instance).getNextStartedActivity();
    }

    /**
     * FileProvider keeps the paths of the first context it served in a static cache; each test
     * has a cache dir of its own.
     */
    public static void forgetFileProviderPaths() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void whatsNewShowsOnANewVersionAndEachButtonActs() throws Exception {
        forgetFileProviderPaths();
        WhatsNewDialog dialog = restartAndShowWhatsNew();
        assertTrue(dialog.isAdded());
        assertEquals("1.0", PreferenceStore.getInstance(null).getString("LastVersion", null));

        dialog.findView(R.id.sendReport).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TraceLog.supportEmail, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The report is attached as a FileProvider content URI for cache/report.txt rather than as
        // a file path.
        assertEquals("content://com.Galrarel.etide.files/cache/report.txt", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Sending a report leaves the dialog open.
        assertFalse(dialog.dismissed);

        dialog.findView(R.id.Later).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.dismissed);

        // Moving LaterTime into the past makes the dialog eligible again at the next simulated
        // restart.
        PreferenceStore.getInstance(null).putLong("LaterTime", System.currentTimeMillis() - 1);
        dialog = restartAndShowWhatsNew();
        dialog.findView(R.id.removeAdsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.dismissed);
        assertNotNull(BillingDialog.current);
        // Opening the billing dialog does not by itself mark the app paid.
        assertFalse(PreferenceStore.getInstance(null).isDebugPurchased(true, true, true));

        TideApplication.instance.getServices().billing.handlePurchase(BillingManagerTest.purchase(0, false), BillingManagerTest.result(0));
        // An empty LastVersion makes the stored version differ from the current one, so the now
        // paid app is offered the dialog again, this time with the review button.
        PreferenceStore.getInstance(null).putString("LastVersion", "");
        dialog = restartAndShowWhatsNew();
        assertEquals(View.VISIBLE, dialog.findView(R.id.SendReview).getVisibility());
        dialog.findView(R.id.SendReview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextStarted().getDataString().startsWith("market://details?id=com.Galrarel.etide"));
        assertTrue(dialog.dismissed);
    }

    @Test
    public void whatsNewOncePerProcessThenOnlyUnpaidAnd24HoursAfterLater() throws Exception {
        WhatsNewDialog dialog = restartAndShowWhatsNew();
        // A second start in the same process gets no dialog.
        assertNull(start().whatsNewDialog);

        dialog.findView(R.id.Later).performClick();
        long later = PreferenceStore.getInstance(null).getLong("LaterTime", 0) - System.currentTimeMillis();
        // Later moves LaterTime 24 hours (86,400,000 ms) ahead; the lower bound of 86,390,000
        // allows up to 10 s of test time between the click and the read.
        assertTrue(later > 86390000 && later <= 86400000);
        assertNull(restartAndShowWhatsNew());

        PreferenceStore.getInstance(null).putLong("LaterTime", System.currentTimeMillis() - 1);
        TideApplication.instance.getServices().billing.handlePurchase(BillingManagerTest.purchase(0, false), BillingManagerTest.result(0));
        // With the version unchanged, a paid app is not offered the dialog even after LaterTime
        // has passed.
        assertNull(restartAndShowWhatsNew());
    }
}

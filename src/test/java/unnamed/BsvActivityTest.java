package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BsvActivityTest {
    public static class Screen extends BsvActivity {
        int refreshes;
        boolean onMain = true;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            loadAdsOnResume = true;
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }

        @Override
        public void refresh() {
            super.refresh();
            refreshes++;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public String getLogTag() {
            return "Screen";
        }
    }

    @Test
    public void startsTicksEverySecondAndShowsTheBannerPlaceWithoutAnAd() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        int refreshes = screen.refreshes;
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.refreshes > refreshes);
        assertTrue(screen.onMain);

        assertNotNull(screen.ads);
        assertSame(screen.findViewById(android.R.id.content), screen.ads.bannerContainer.getParent());
        assertEquals(View.VISIBLE, screen.ads.bannerContainer.getVisibility());
        assertSame(screen.ads.bannerView, screen.ads.bannerContainer.getChildAt(0));
        assertEquals(0, screen.ads.bannerView.getChildCount());
    }
}

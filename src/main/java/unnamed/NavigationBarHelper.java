/*
 * Hides the status bar, the navigation bar or both by writing system UI visibility flags to a
 * decor view kept in a static field. Because the field is static, the last view attached is shared
 * by every helper. attachDecorView stores the view, applies the flags, and installs a
 * SystemUiVisibilityListener at most once per helper when a bar is to be hidden. describeState
 * builds the log text and, on first use, probes for hardware BACK and HOME keys and caches the
 * result in a static. Failures are logged, not thrown.
 */
package unnamed;

import android.view.KeyCharacterMap;
import android.view.View;

public final class NavigationBarHelper {
    public static View sDecorView;
    public int navBarIndex;
    public boolean enabled;
    public boolean hideNavigationBar;
    public boolean hideStatusBar;
    public static int sVirtualNavigationBar;
    public boolean listenerSet;
    public static int sCachedFlags;
    /**
     * The last id handed to a helper (BsvActivity's constructor numbers them into navBarIndex).
     */
    public static int lastInstanceId;
    /**
     * Applies the bars again; posted when the system changes their visibility.
     */
    public Runnable updateTask;

    static {
        // -1 means the key probe in describeState has not run yet.
        NavigationBarHelper.sVirtualNavigationBar = -1;
    }

    public final void attachDecorView(final View view) {
        // A disabled helper neither stores the view nor sets a listener.
        if(view == null || !this.enabled) {
            return;
        }
        try {
            NavigationBarHelper.sDecorView = view;
            this.updateSystemUiVisibility("applyNavigationBar");
            // Skipped when a listener is already set or nothing is hidden, so visibility changes
            // reapply the bars only when there is something to hide.
            if(this.listenerSet || (!this.hideNavigationBar && !this.hideStatusBar)) {
                this.logState("skip set listener");
                return;
            }

            this.listenerSet = true;
            this.logState("set listener");
            view.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
            return;
        }
        catch(Throwable e) {
            TraceLog.traceError("BsvNavigationBar", this.describeState("applyNavigationBar"), e);
        }
    }

    public final String describeState(final String s) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NavigationBar# ");
        stringBuilder.append("mEnabled=");
        stringBuilder.append(true);
        stringBuilder.append(" index=");
        stringBuilder.append(this.navBarIndex);
        stringBuilder.append(" ");
        stringBuilder.append(s);
        stringBuilder.append(" VirtualNavigationBar= ");
        // The probe runs once per process: BACK adds 1 and HOME adds 10, so 11 means both keys, 1
        // means only BACK and 10 means only HOME.
        if(NavigationBarHelper.sVirtualNavigationBar == -1) {
            // key code 4 is BACK, 3 is HOME
            int back = 0;
            if(KeyCharacterMap.deviceHasKey(4)) {
                back = 1;
            }
            int home = KeyCharacterMap.deviceHasKey(3) ? 10 : 0;
            NavigationBarHelper.sVirtualNavigationBar = back + home;
            TraceLog.logTrace("BsvNavigationBar", "VirtualNavigationBar= " + NavigationBarHelper.sVirtualNavigationBar + " back=" + back + " home=" + home);
        }

        // Logs true unless both hardware keys were found. For example, a device with only BACK
        // gives 1, which is logged as true.
        stringBuilder.append(NavigationBarHelper.sVirtualNavigationBar != 11);
        stringBuilder.append(" mHideNavigationBar=");
        stringBuilder.append(this.hideNavigationBar);
        stringBuilder.append(" mHideStatusBar=");
        stringBuilder.append(this.hideStatusBar);
        stringBuilder.append(" mDecorView=");
        if(NavigationBarHelper.sDecorView == null) {
            stringBuilder.append("null");
        }
        else {
            stringBuilder.append("not null ");
            stringBuilder.append("Init=");
            stringBuilder.append(this.enabled);
            stringBuilder.append(" mVirtualNavigationBar=");
            stringBuilder.append(NavigationBarHelper.sVirtualNavigationBar);
        }

        return stringBuilder.toString();
    }

    public final void logState(final String s) {
        TraceLog.logTrace("BsvNavigationBar", this.describeState(s));
    }

    public final void updateSystemUiVisibility(final String s) {
        try {
            View decorView;
            if((decorView = NavigationBarHelper.sDecorView) == null) {
                return;
            }

            // When the helper is disabled, the view's flags are left as they were.
            if(this.enabled) {
                int flags = 0;
                if(this.hideStatusBar) {
                    // 1028 is FULLSCREEN (4) plus LAYOUT_FULLSCREEN (1024).
                    flags = 1028;
                }

                if(this.hideNavigationBar) {
                    // 0x802 adds HIDE_NAVIGATION (2) and IMMERSIVE (0x800).
                    flags |= 0x802;
                }

                if(this.hideNavigationBar && this.hideStatusBar) {
                    // When both bars are hidden, LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION are
                    // added too: 0x404 | 0x802 | 0x300 = 0xF06 (3846). Hiding neither gives 0,
                    // which shows both bars.
                    flags |= 0x300;
                }

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("setVisibility to ");
                stringBuilder.append(flags);
                stringBuilder.append(" ");
                stringBuilder.append(s);
                stringBuilder.append(" statusBar=");
                stringBuilder.append(this.hideStatusBar);
                stringBuilder.append(" navBar=");
                stringBuilder.append(this.hideNavigationBar);
                this.logState(stringBuilder.toString());
                decorView.setSystemUiVisibility(flags);
                return;
            }
        }
        catch(Throwable e) {
            TraceLog.traceError("BsvNavigationBar", this.describeState("setNavigationBarVisibility ".concat(s)), e);
        }
    }
}

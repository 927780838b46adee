/*
 * Shared base for the app's screens and widget-configuration screens: it wires ads, billing
 * reconnects, system-bar hiding, window insets and widget results into the activity lifecycle, and
 * supplies static helpers for views, spinners, links and activity launches. onCreate reads the
 * launch intent, classifies it as a new or edited widget, and sets mFirstCreate, which the first
 * setContentView consumes in prepareInsets to create the ads and attach the insets listener. Each
 * later insets change or configuration change runs refresh, which updates ad personalization,
 * clears an old click highlight and may reconnect billing. onStart, onResume, onPause, onStop and
 * onDestroy start and stop the inactivity timer and pause, resume or remove the banner in step
 * with the activity.
 */
package unnamed;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.galrarel.tide.TideWidgetConfigureActivity;
import com.google.android.gms.ads.BaseAdView;

public abstract class BsvActivity extends FragmentActivity implements ActivityCallback {

    /**
     * Last activity that ran onCreate, onStart or onResume; static, so it is shared by every
     * screen built on this class.
     */
    public static BsvActivity instance;
    /**
     * Flag array ready to pass as activityFlags to startActivity or startActivityWithExtras.
     */
    public static final int[] newTaskFlags = new int[]{Intent.FLAG_ACTIVITY_NEW_TASK};

    /**
     * Created only on the first prepareInsets after onCreate, and only when loadAdsOnResume is
     * set; stays null otherwise, and every ad step below is skipped then.
     */
    public AdsManager ads;
    public Intent launchIntent;
    public AppWidgetManager widgetHelper;
    /**
     * Together with clickedTime, the view currently highlighted by setClickedView; refresh clears
     * it once it is older than 500 ms.
     */
    public View clickedView;
    /**
     * Latest intent from onNewIntent; once set, getIntent returns it instead of the launch intent.
     */
    public Intent pendingIntent;
    public Insets insets;
    public final NavigationBarHelper systemUiHelper;
    public final InactivityTimer lifecycleHelper = new InactivityTimer();
    /**
     * Widget id from the intent, or INVALID_APPWIDGET_ID when none was given; closeWidgetConfig
     * returns it and the color helpers key preferences by it.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public int selectStationForWidget = 0;
    public boolean isWidgetEdit = false;
    public boolean isLandscape = false;
    public boolean showAds = true;
    /**
     * Despite the name, read only in prepareInsets, where it decides whether ads are created at
     * all.
     */
    public boolean loadAdsOnResume = false;
    public boolean billingEnabled = true;
    public boolean useWidgetHelper = true;
    /**
     * Set at the end of onCreate and cleared by the first prepareInsets, so the one-time setup
     * there runs once per creation.
     */
    public boolean mFirstCreate = false;
    public long clickedTime = 0;
    /**
     * Set by the map screen before super.onCreate.
     */
    public boolean isMapActivity = false;
    /**
     * The what's-new dialog of this screen, once dialogShown; the map holds a station back while
     * it is not dismissed.
     */
    public boolean dialogShown = false;
    public WhatsNewDialog whatsNewDialog;
    public final ConfirmListener lifecycleCallback = new ConfirmListener(this);
    public final ActivityTouchListener mOnTouchListener = new ActivityTouchListener(0, this);

    /**
     * Builds the system-bar helper disabled; onCreate enables it and sets its hide flags from
     * preferences once a window exists.
     */
    public BsvActivity() {
        NavigationBarHelper helper = new NavigationBarHelper();
        helper.hideNavigationBar = true;
        helper.hideStatusBar = true;
        helper.enabled = false;
        helper.listenerSet = false;
        helper.updateTask = new IndexedTask(5, helper);
        // every helper gets its own id; the counter wraps after a million
        int id = NavigationBarHelper.lastInstanceId + 1;
        NavigationBarHelper.lastInstanceId = id;
        helper.navBarIndex = id;
        if (id > 1000000) {
            NavigationBarHelper.lastInstanceId = 0;
        }
        systemUiHelper = helper;
    }

    /**
     * Subclasses that configure a widget return true; this drives the canceled preset, the
     * widget-only view groups and closeWidgetConfig.
     */
    public boolean isWidgetConfig() {
        return false;
    }

    /**
     * Reads a purchase flag from the preference store; its negation becomes the ads'
     * nonPersonalized flag and gates removeAds and the app-open ad.
     */
    public final boolean hasConsent() {
        return PreferenceStore.getInstance(this).isDebugPurchased(true, true, true);
    }

    /**
     * Runs after every setContentView, when the decor view exists. Only the first call after
     * onCreate creates the ads through the application, applies the current insets to them, and
     * hides ads when the launch intent carries a non-empty "WidgetRemoveAds" extra and hasConsent
     * is false. Every call then replays stored insets through onNewInsets and attaches a fresh
     * insets listener to the root view.
     */
    public final void prepareInsets() {
        if (mFirstCreate) {
            if (getApplication() instanceof TideApplication) {
                TideApplication application = (TideApplication) getApplication();
                if (application != null) {
                    if (loadAdsOnResume) {
                        ads = application.createAds(this, hasConsent(), showAds);
                        if (ads != null) {
                            ads.applyInsets(insets);
                        }
                    }
                }
            }

            Intent intent = launchIntent;
            if ((intent != null) && !TextUtils.isEmpty(intent.getStringExtra("WidgetRemoveAds")))
            {
                if (!hasConsent())
                {
                    removeAds();
                }
            }

        }
        mFirstCreate = false;

        // Without a window there is nothing to attach the listener to, so the method stops after
        // the one-time setup.
        View root = getRootDecorView();
        if (root == null) {
            return;
        }

        try {
            TraceLog.logTrace(getLogTag(), "prepareInsets started");
            if (insets != null) {
                onNewInsets(insets);
            }
            // new insets are delivered to onNewInsets by the listener
            ViewCompat.setOnApplyWindowInsetsListener(root, new ConfirmListener(this));
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "prepareInsets", e);
        }
    }

    /**
     * Resets both widget fields first so an intent without extras never keeps stale values. Edit
     * mode needs the widget id and the "WidgetEditID" extra to match and be valid: ids 7 and 7
     * give an edit, 7 and a missing extra give a new widget.
     */
    public final void handleWidgetIntent(Intent intent) {
        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        isWidgetEdit = false;
        if (intent != null) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int id = intent.getIntExtra("WidgetEditID", AppWidgetManager.INVALID_APPWIDGET_ID);
            isWidgetEdit = (widgetId == id) && (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // A new widget in a config screen starts with RESULT_CANCELED, so leaving without
        // closeWidgetConfig does not add the widget.
        if (!isWidgetEdit && isWidgetConfig()) {
            TraceLog.logTrace(getLogTag(), "onCreateWidgetConfig isNewWidget WidgetId=" + widgetId + " mWidgetEdit=" + isWidgetEdit);
            setCanceledResult();
        }
    }

    /**
     * Pushes the new insets into the ads and then runs refresh, so each insets change also
     * refreshes ads, the click highlight and billing.
     */
    public void onNewInsets(Insets insets) {
        TraceLog.logTrace(getLogTag(), "onNewInsets mBsvAds=" + TraceLog.toStringOrNull(ads));
        if (ads != null) {
            ads.applyInsets(insets);
        }
        refresh();
    }

    public void setCanceledResult() {
        setResult(RESULT_CANCELED);
    }

    /**
     * Called on resume of insets and on configuration change. A clicked-view highlight older than
     * 500 ms is cleared only here. The first call offers the what's-new dialog.
     */
    public void refresh() {
        // Any failure here is logged, so a broken ads or billing object cannot crash the caller.
        try {
            // dialogShown is set before the dialog is made, so even a failed create is not
            // retried.
            if (!dialogShown) {
                dialogShown = true;
                whatsNewDialog = WhatsNewDialog.create(this);
            }
            if (ads != null) {
                ads.nonPersonalized = !hasConsent();
                ads.refreshAds(this);
            }
            if ((clickedTime != 0) && (clickedView != null)) {
                if ((System.currentTimeMillis() - clickedTime) > 500) {
                    setClickedView(null);
                }
            }
            Application app = getApplication();
            TideApplication tip = null;
            if (app instanceof TideApplication) {
                tip = ((TideApplication) app);
            }

            // Billing reconnect example: last attempt at t=0 and now t=12 s gives 12000 > 10000,
            // so reconnect runs unless a connection was recorded after the attempt, such as at t=5
            // s, which returns instead.
            if (tip != null) {
                if (billingEnabled) {
                    BillingManager billing = (BillingManager) tip.getServices().billing;
                    if ((billing != null) && (billing.billingClient != null) && billing.reconnectEnabled && (billing.lastConnectAttemptTime != 0)) {
                        long attemptTime = billing.lastConnectAttemptTime;
                        // reconnect when the last attempt is older than 10 seconds and has not succeeded since
                        if ((System.currentTimeMillis() - attemptTime) > 10000) {
                            if (billing.billingClient != null) {
                                long connectedTime = billing.lastConnectedTime;
                                if ((attemptTime < connectedTime) && (connectedTime != 0)) {
                                    return;
                                }
                            }
                            billing.reconnect("onReconnect");
                        }
                    }
                }
            }

        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "refresh", e);
        }
    }


    /**
     * Returns what the ads report from hideAds, or false when no ads were created.
     */
    public final boolean removeAds()
    {
        TraceLog.logTrace(getLogTag(), "removeAds");
        if (ads != null)
        {
            return ads.hideAds(this);
        }
        return false;
    }

    /**
     * A resource id of 0 becomes a null entry. For an empty array the spinner gets an empty
     * adapter. This activity must be a TideWidgetConfigureActivity or the cast throws.
     */
    public final void setAdapterFromStrings(int id, int[] values, int selectedValue, SpinnerSelection vars) {
        // Stays null when values is empty or the loop fails at once; a failure mid-loop leaves the
        // rest of the array null.
        String[] out = null;
        try {
            if (values.length > 0) {
                out = new String[values.length];
                for (int i = 0; i < values.length; i++)
                    out[i] = (values[i] == 0) ? null : getString(values[i]);
            }
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "setAdapter", e);
        }

        View view = findViewById(id);
        setSpinnerAdapter((TideWidgetConfigureActivity) this, view, out, null, selectedValue, vars);
    }

    /**
     * Labels are the numbers themselves; the numbers also go to the adapter so selection maps to
     * values, not positions. An empty array returns before the spinner is touched.
     */
    public final void setAdapterFromIntegers(int id, int[] values, int selectedValue, SpinnerSelection vars) {
        if (values.length == 0) {
            return;
        }
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++)
            out[i] = String.valueOf(values[i]);
        View view = findViewById(id);
        setSpinnerAdapter((TideWidgetConfigureActivity) this, view, out, values, selectedValue, vars);
    }

    /**
     * The widget id and color type are also written to static defaults on ColorDialog, so they
     * persist for later dialogs. Creation failures are logged with a toast.
     */
    public final void showColorDialog(int requestId, int colorType) {
        int SubIndex = widgetId;
        // Carries the request id and color type back from the dialog to this activity.
        ColorChangeListener listener = new ColorChangeListener(requestId, colorType, this);
        try {
            ColorDialog dialog = new ColorDialog(R.layout.bsv_dialog_color);
            dialog.textColor = 0;
            dialog.subIndex = SubIndex;
            ColorDialog.DEFAULT_SUB_INDEX = SubIndex;
            dialog.mainIndex = colorType;
            ColorDialog.DEFAULT_MAIN_INDEX = colorType;
            dialog.colorListener = listener;
            dialog.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.show(getSupportFragmentManager(), "BsvDialogColor");
        } catch (Throwable e) {
            TraceLog.traceErrorWithToast(this, "BsvDialogColor", "create", e);
        }
    }

    /**
     * Only one view is highlighted at a time: the previous one loses its background before the new
     * one gets the gray rounded one. Passing null just clears the highlight and zeroes
     * clickedTime.
     */
    public final void setClickedView(View view) {
        try {
            if (clickedView != null) {
                clickedView.setBackground(null);
                clickedView = null;
                clickedTime = 0;
            }

            if (view == null) {
                return;
            }

            clickedTime = System.currentTimeMillis();
            clickedView = view;
            view.setBackgroundResource(R.drawable.core_rounded_bk_gray);
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "setClicked", e);
        }
    }

    /**
     * Tints the view with the stored color for this index and the current widget id, through
     * setBackgroundTintById.
     */
    public void updateColorView(int id, int index) {
        setBackgroundTintById(id, PreferenceStore.getInstance(this).getColor(this, index, widgetId));
    }

    /**
     * Wires two click listeners, the last argument 0 on the id view and 1 on the main view, then
     * shows the stored color on the main view. The casts require a TideWidgetConfigureActivity; a
     * missing view or failed cast is logged.
     */
    public final void setColorView(int id, int mainId, int index) {
        try {
            View view = findViewById(id);
            view.setOnClickListener(new ColorViewClickListener((TideWidgetConfigureActivity) this, mainId, index, 0));
            findViewById(mainId).setOnClickListener(new ColorViewClickListener((TideWidgetConfigureActivity) this, mainId, index, 1));

            updateColorView(mainId, index);
            PreferenceStore.getInstance(this).getColor(this, index, widgetId);
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "setColorView", e);
        }
    }

    public void onInitialize() {

    }

    /**
     * A missing view, a zero resource id or a view that is not an ImageView leaves things
     * unchanged.
     */
    public final void setImageResourceById(int id, int resid) {
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        if (resid == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resid);
        }
    }

    public final void setBackgroundTintById(int id, int defColor) {
        View view = findViewById(id);
        setBackgroundTint(defColor, view);
    }

    /**
     * Despite the name, only ImageView image tint and ProgressBar indeterminate tint are set;
     * other view types are left unchanged.
     */
    public static void setBackgroundTint(int color, View view) {

        if (view == null) {
            return;
        }
        try {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageTintList(ColorUtils.toColorStateList(color));
                return;
            }
            if (view instanceof ProgressBar) {
                ((ProgressBar) view).setIndeterminateTintList(ColorUtils.toColorStateList(color));
                return;
            }
        } catch (Throwable e) {
            TraceLog.traceError("BsvActivity", "setBackgroundTint", e);
            return;
        }

    }

    /**
     * Returns the text now shown so the caller can pass it back as oldText; equal text skips
     * setText. Null text is shown as empty, and a missing or non-text view returns oldText
     * unchanged.
     */
    public static String setTextIfChanged(View view, String text, String oldText) {
        if ((view == null) || !(view instanceof TextView)) {
            return oldText;
        }
        if (text == null) {
            text = "";
        }
        if ((oldText != null) && (oldText.compareTo(text) == 0)) {
            return oldText;
        }
        TextView textView = (TextView) view;
        textView.setText(text);
        // A selected TextView can run its marquee when ellipsized that way.
        textView.setSelected(true);
        return text;
    }

    /**
     * Replaces all four paddings with the current insets, or zero on every side before any insets
     * are known.
     */
    public final void setInsetsPadding(View view) {
        if (view == null) {
            return;
        }
        try {
            view.setPadding(this.insets == null ? 0 : this.insets.left,
                    this.insets == null ? 0 : this.insets.top,
                    this.insets == null ? 0 : this.insets.right,
                    this.insets == null ? 0 : this.insets.bottom);
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "setInsetsPadding", e);
        }
    }

    public final void setTouchListenerById(int id) {
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        view.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Returns true only when the view exists and was made VISIBLE, so GONE, INVISIBLE and a
     * missing id give false.
     */
    public final boolean setViewVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view == null) {
            return false;
        }
        view.setVisibility(visibility);
        return visibility == View.VISIBLE;
    }

    public final void setVisibleById(int id, boolean visible) {
        setViewVisibility(id, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Visibility and alpha change at once for each id, with no animator; missing ids are skipped.
     */
    public final void animateVisibility(boolean animationIn, int[] ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            setVisibleById(id, animationIn);
            float visibleQ = animationIn ? 1 : 0;
            View view = findViewById(id);
            if (view != null) {
                view.setAlpha(visibleQ);
            }
        }
    }

    /**
     * The stored flag lives under a key built from "switchVisibility" and the given key. With
     * andWithSwitch the flag is flipped and saved, so each call toggles the groups; without it the
     * call only replays the saved state. idsForSwitch2 shows only outside widget configuration and
     * idsForWidget only inside it.
     */
    public final void setVisibilityAnimation(String key, int[] idsForSwitch1, int[] idsForSwitch2, int[] idsForWidget, boolean andWithSwitch, int dropdownImage) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        try {
            PreferenceStore p = PreferenceStore.getInstance(this);
            key = PreferenceStore.keyFor("switchVisibility", key);
            boolean checked = p.getBoolean(key, false);
            if (andWithSwitch)
                checked = !checked;

            animateVisibility(checked, idsForSwitch1);
            animateVisibility((checked && !isWidgetConfig()), idsForSwitch2);

            animateVisibility(checked && isWidgetConfig(), idsForWidget);
            if (andWithSwitch) {
                PreferenceStore.getInstance(this).putBoolean(key, checked);
            }
            // When set, the arrow image shows down for open and right for closed.
            if (dropdownImage != 0) {
                setImageResourceById(dropdownImage, checked ? R.drawable.core_arrow_drop_down : R.drawable.core_arrow_right);
            }
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "setVisibilityAnimation", e);
        }

    }

    /**
     * Empty text or a non-text view hides the view rather than showing a blank.
     */
    public final void setTextOrHide(int id, String text) {
        View view = (id == 0) ? null : findViewById(id);
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text) || !(view instanceof TextView)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        ((TextView) view).setText(text);

    }

    /**
     * Null text is shown as empty; a zero id or non-text view is ignored.
     */
    public final void setTextById(int id, String text) {
        if (id == 0) {
            return;
        }
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText((text == null) ? "" : text);
        }
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels; zero or negative sizes leave the view
     * unchanged.
     */
    public final void setTextSizeById(int id, float size) {
        if (id == 0) {
            return;
        }
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        if (size <= 0) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(size);
        }
    }

    /**
     * Empty text hides both the value and its label; otherwise both are shown and the text is set
     * only when it differs from oldText.
     */
    public final void setTextAndLabel(int textId, int labelId, String text, String oldText) {
        if (TextUtils.isEmpty(text)) {
            setViewVisibility(textId, View.GONE);
            setViewVisibility(labelId, View.GONE);
            return;
        }
        setViewVisibility(textId, View.VISIBLE);
        setViewVisibility(labelId, View.VISIBLE);
        if (!TextUtils.isEmpty(oldText) && (oldText.compareTo(text) == 0)) {
            return;
        }
        setTextById(textId, text);
    }

    /**
     * A view with no layout params is skipped, since there is nothing to resize.
     */
    public final void setWidthAndHeightPixels(View widgetView, int width, int height) {
        try {
            ViewGroup.LayoutParams pars = (widgetView == null) ? null : widgetView.getLayoutParams();
            if (pars == null) {
                return;
            }
            pars.width = width;
            pars.height = height;
            widgetView.setLayoutParams(pars);
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "setWidthAndHeightPixels", e);
        }

    }

    /**
     * Once onNewIntent has stored an intent, every caller, logIntent included, sees it instead of
     * the launch intent.
     */
    @Override
    public final Intent getIntent() {
        return (pendingIntent == null) ? super.getIntent() : pendingIntent;
    }

    public abstract String getLogTag();

    public void logIntent(String methodName) {
        Intent intent = getIntent();
        TraceLog.traceIntent(getLogTag(), methodName, intent, getTaskId());
    }

    /**
     * Recomputes orientation and refreshes, then redoes the banner: with an interstitial present
     * it is removed and reloaded with its stored unit, size and containers, otherwise it is only
     * removed. super runs last.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TraceLog.logTrace(getLogTag(), "onConfigurationChangedDef");
        updateOrientation();
        refresh();
        if (ads != null) {
            if (ads.interstitialAd != null) {
                try {
                    ads.log("onConfigurationChanged ", true);
                    ads.removeBanner();
                    ads.reloadBanner(this, !ads.isBannerLoaded(), ads.bannerAdUnitId, ads.bannerAdSize, ads.bannerContainer, ads.bannerLayout);
                } catch (Throwable e) {
                    ads.logError("onConfigurationChanged", e);
                }
            }else {
                ads.removeBanner();
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape means strictly wider than tall, so a square display counts as portrait.
     */
    public void updateOrientation() {
        Resources res = getResources();
        DisplayMetrics metrics = (res == null) ? null : res.getDisplayMetrics();
        isLandscape = (metrics != null) && (metrics.widthPixels > metrics.heightPixels);
    }

    /**
     * Returns null both when there is no window and when the lookup throws, so callers only need a
     * null check.
     */
    public final View getRootDecorView() {
        try {
            Window window = getWindow();
            View view = (window == null) ? null : window.getDecorView();
            if (view == null) {
                return null;
            }
            return view.getRootView();
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "getRootView", e);
            return null;
        }

    }

    /**
     * With a policy view and a "99" marker that is neither first nor last, the text splits there.
     * For "Read 98 and 99." the marker is at index 12: the privacy view gets "Read " plus the
     * policy name plus " and ", the policy view gets the terms name plus ".". Otherwise the
     * privacy view gets both names and both links. Returns true once the text is set.
     */
    public final boolean initAgreement(TextView privacy, TextView policy, String text, boolean localize) {
        try {
            if ((privacy == null) || TextUtils.isEmpty(text)) {
                return false;
            }
            String privacyPolicy = privacy.getResources().getString(R.string.PrivacePolicy);
            String termsOfUse = privacy.getResources().getString(R.string.Terms_Of_Use);
            // With localize set and language index 3, fixed strings replace the resource names.
            if ((localize) && (BsvBase.getLanguageIndex() == 3)) {
                privacyPolicy = "Политикой конфиденциальности";
                termsOfUse = "Условиями использования";
            }
            int index = -1;
            if (policy != null) {
                index = text.indexOf("99");
            }

            if ((index > 0) && (index < (text.length() - 1))) {
                {
                    String text1 = text.substring(0, index).replace("98", privacyPolicy);
                    String privacyPolicyUrl = BsvBase.getPrivacyPolicyUrl(privacy.getContext());
                    initAgreementLink(privacy, text1, privacyPolicy, privacyPolicyUrl);
                }
                String text2 = text.substring(index).replace("99", termsOfUse);
                String termsOfUseUrl = BsvBase.getTermsOfUseUrl(privacy.getContext());
                initAgreementLink(policy, text2, termsOfUse, termsOfUseUrl);

            } else {
                privacy.setText(text.replace("98", privacyPolicy).replace("99", termsOfUse));
                privacy.setLinkTextColor(ContextCompat.getColorStateList(privacy.getContext(), R.drawable.core_selector_color_text_white));
                android.text.style.URLSpan privacyPolicySpan = new android.text.style.URLSpan(BsvBase.getPrivacyPolicyUrl(privacy.getContext()));
                android.text.style.URLSpan termsOfUseSpan = new android.text.style.URLSpan(BsvBase.getTermsOfUseUrl(privacy.getContext()));
                BsvBase.makeLinks(privacy, new String[]{privacyPolicy, termsOfUse}, new ClickableSpan[]{privacyPolicySpan, termsOfUseSpan});
            }
            return true;
        } catch (Throwable e) {
            TraceLog.traceErrorWithToast(privacy.getContext(), getLogTag(), "init Agreement", e);
        }
        return false;
    }

    /**
     * The name inside the text becomes a URL link, and a click anywhere on the view also opens the
     * URL.
     */
    public static void initAgreementLink(TextView textView, String text, String pdfName, String url) {
        try {
            textView.setText(text);
            textView.setLinkTextColor(ContextCompat.getColorStateList(textView.getContext(), R.drawable.core_selector_color_text_white));
            ClickableSpan span = new URLSpan(url);
            BsvBase.makeLinks(textView, new String[]{pdfName}, new ClickableSpan[]{span});
            textView.setOnClickListener(new UrlClickListener(0, url));
        } catch (Throwable e) {
            TraceLog.traceError("BsvActivity", "init Agreement", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything else so code run during initialization can reach this activity
        // through the static field.
        instance = this;
        try {
            TideApplication.initialize(this, false);
            // Clears a cached offset so it is recomputed for the new screen.
            Constants.cachedOffsetMinutes = Integer.MIN_VALUE;
        } catch (Throwable e) {
            TraceLog.traceErrorWithToast(this, getLogTag(), "onCreate 4", e);
        }

        // super.onCreate is wrapped so a failure there is toasted and the setup below still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable t) {
            TraceLog.traceErrorWithToast(this, getLogTag(), "super.onCreate", t);
        }

        try {
            Resources res = getResources();
            DisplayMetrics metrics = (res == null) ? null : res.getDisplayMetrics();
            isLandscape = (metrics != null) && (metrics.widthPixels > metrics.heightPixels);
            // 1 marks a 24-hour clock and -1 a 12-hour one.
            PreferenceStore.hourFormat = DateFormat.is24HourFormat(this) ? 1 : -1;
            launchIntent = getIntent();

            handleWidgetIntent(launchIntent);

            // Defaults to 0 when the extra or the intent is missing.
            selectStationForWidget = launchIntent == null ? 0 : launchIntent.getIntExtra("SelectStationForWidget", 0);

            NavigationBarHelper helper = systemUiHelper;
            Window window = getWindow();
            if (window != null) {
                helper.enabled = true;
                // The stored values mean shown, with true as default, so the helper flags are
                // their negation.
                helper.hideStatusBar = !PreferenceStore.getInstance(this).getBoolean("StatusBar", true);
                helper.hideNavigationBar = !PreferenceStore.getInstance(this).getBoolean("NavigationBar", true);

                View decorView = window.getDecorView();
                helper.attachDecorView(decorView);
            }

            // Must come after the intent is parsed, since prepareInsets reads launchIntent when it
            // consumes this flag.
            mFirstCreate = true; // consumed by prepareInsets() from setContentView

            updateOrientation();

            // Starts the inactivity timer with the shared callback; onStart and onResume restart
            // it and onPause and onStop stop it.
            lifecycleHelper.startActivityTimer(this, lifecycleCallback);

            if (useWidgetHelper)
                widgetHelper = AppWidgetManager.getInstance(this);

            if ((savedInstanceState == null ? TideApplication.instance.getServices() : null) != null) {
                getIntent();
            }

            logIntent("onCreate mWidgetEdit=" + isWidgetEdit + " mAppWidgetId=" + widgetId + " isWidget=" + isWidgetConfig() + " mWidgetEdit=" + isWidgetEdit
                    + " mAppWidgetSelectStationForWidget=" + selectStationForWidget);

        } catch (Throwable e) {
            TraceLog.traceErrorWithToast(this, getLogTag(), "onCreate", e);
        }

    }

    /**
     * Banner resume and ad refresh have separate try blocks so a failure in one still lets the
     * other run.
     */
    @Override
    public void onResume() {
        instance = this;

        try {
            if (ads != null) {
                boolean hasConsent = hasConsent();
                try {
                    BaseAdView bannerView = ads.bannerView;
                    if (bannerView != null) {
                        bannerView.resume();
                    }
                } catch (Throwable e) {
                    ads.logError("onResume", e);
                }
                try {
                    ads.nonPersonalized = !hasConsent;
                    ads.refreshAds(this);
                } catch (Throwable e) {
                    ads.logError("onResume", e);
                }
            }
            if (lifecycleHelper != null) {
                lifecycleHelper.startActivityTimer(this, lifecycleCallback);
            }

            // Re-attaches the decor view that onPause cleared from the helper's static field.
            View decorView = getWindow().getDecorView();
            systemUiHelper.logState("onResume");
            systemUiHelper.attachDecorView(decorView);

            TideApplication tip = TideApplication.instance;
            if (billingEnabled) {
                BillingManager billing = (BillingManager) tip.getServices().billing;
                if (billing != null) {
                    billing.checkAfterResume(this, false);
                }
            }

            super.onResume();
            System.currentTimeMillis();
            logIntent("onResume");

        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onResume", e);
        }
    }

    /**
     * Pauses the banner and stops the timer before super.onPause; the static decor view is cleared
     * so the helper holds no view of a paused screen.
     */
    @Override
    public void onPause() {
        try {
            if (ads != null) {
                hasConsent();
                try {
                    BaseAdView bannerView = ads.bannerView;
                    if (bannerView != null) {
                        bannerView.pause();
                    }
                } catch (Throwable e) {
                    ads.logError("onPause", e);
                }
            }
            if (lifecycleHelper != null) {
                lifecycleHelper.stopTimer();
            }
            systemUiHelper.logState("onPause");

            NavigationBarHelper.sDecorView = null;

            super.onPause();
            logIntent("onPause");
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onPause", e);
        }
    }

    /**
     * The intent is stored before the widget fields are recomputed, so getIntent already returns
     * the new intent during and after this call.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            pendingIntent = intent;
            super.onNewIntent(intent);
            handleWidgetIntent(intent);
            TideApplication.instance.getServices();
            TraceLog.traceIntent(getLogTag(), "onNewIntent", intent, getTaskId());
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "Intent", e);
        }
    }

    /**
     * Removes the banner and stops the timer before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (ads != null) {
            hasConsent();
            ads.removeBanner();
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.stopTimer();
        }
        super.onDestroy();
        logIntent("onDestroy");

    }

    /**
     * The app-open ad shows only when all of these hold: ads exist, hasConsent is false, open ads
     * are allowed, the banner is loaded, a shared app-open ad exists and is recent, the ads time
     * has expired, and this ads object has not shown one yet.
     */
    @Override
    public void onStart() {
        instance = this;
        super.onStart();
        if (ads != null) {
            if (!hasConsent()) {
                if (AdsProvider.isOpenAdsAllowed()) {
                    if (ads.isBannerLoaded()) {
                        if (AdsManager.appOpenAd != null) {
                            // an app open ad is shown only within three hours after it was loaded
                            if ((AdsManager.appOpenAdsCreateTime != 0) && ((AdsManager.appOpenAdsCreateTime + 10800000L) > System.currentTimeMillis())) {
                                if (PreferenceStore.getInstance(null).isAdsTimeExpired()) {
                                    // openAdsShowTime is never reset here, so each ads object
                                    // shows at most one app-open ad; the time is also saved as
                                    // "AdsOpenTime".
                                    if (ads.openAdsShowTime == 0) {
                                        ads.openAdsShowTime = System.currentTimeMillis();
                                        PreferenceStore.getInstance(null).putLong("AdsOpenTime", System.currentTimeMillis());
                                        try {
                                            AdsManager.appOpenAd.show(this);
                                            ads.logOpenAds("runOpenAds started ", true);
                                        } catch (Throwable e) {
                                            ads.logOpenAds("runOpenAds " + e.getMessage(), false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        if ((lifecycleHelper != null)) {
            lifecycleHelper.startActivityTimer(this, lifecycleCallback);
        }

        System.currentTimeMillis();
        logIntent("onStart");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (ads != null) {
            hasConsent();
        }
        logIntent("onRestart");
    }

    /**
     * Stops the inactivity timer before super.onStop, matching the restart in onStart.
     */
    @Override
    public void onStop() {
        if (ads != null) {
            hasConsent();
        }

        if (lifecycleHelper != null) {
            lifecycleHelper.stopTimer();
        }

        super.onStop();

        logIntent("onStop");
    }

    /**
     * Each setContentView variant runs prepareInsets after the content is in place, so the root
     * view exists when the insets listener is attached.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        prepareInsets();
    }

    @Override
    final public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        prepareInsets();
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        prepareInsets();
    }

    /**
     * A new widget in a config screen gets RESULT_OK with its id and a "WidgetAdded" flag keyed by
     * that id. Edits and other screens keep their current result. The activity finishes in every
     * case.
     */
    public final void closeWidgetConfig() {
        if (isWidgetConfig() && !isWidgetEdit) {
            Intent resultValue = new Intent();

            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            PreferenceStore.getInstance(null).putBoolean(PreferenceStore.keyFor("WidgetAdded", widgetId), true);

            TraceLog.logTrace(getLogTag(), "close set RESULT_OK for " + widgetId);

        } else {
            TraceLog.logTrace(getLogTag(), "close without set for " + widgetId);
        }

        finish();
    }

    /**
     * With numbers, selected is a value mapped to its position, and returnResult.value becomes the
     * value at that position. With no numbers, selected is the position and is stored as is.
     * Returns false when the view is missing or not an AdapterView.
     */
    public static boolean setSpinnerAdapter(TideWidgetConfigureActivity context, View widgetView, String[] stringsToInsert, int[] numbersForInsert, int selected, SpinnerSelection returnResult) {

        if (widgetView == null) {
            TraceLog.traceError("BsvActivity", "setArrayAdapter context == null || view == null", null);
            return false;
        }

        AdapterView spinner = (widgetView instanceof AdapterView) ? (AdapterView) widgetView : null;
        if (spinner == null) {
            TraceLog.traceError("BsvActivity", "setArrayAdapter not instanceof AdapterView", null);
            return false;
        }

        // map the selected value to its position; an unknown value selects the first item
        if ((numbersForInsert != null) && (numbersForInsert.length != 0)) {
            // Numbers {10, 20, 30}: selected 20 gives position 1 and value 20; selected 25 gives
            // position 0 and value 10.
            int position = 0;
            for (int i = 0; i < numbersForInsert.length; i++) {
                if (selected == numbersForInsert[i]) {
                    position = i;
                    break;
                }
            }
            selected = position;
        }
        returnResult.value = ((numbersForInsert == null) || (selected < 0) || (selected >= numbersForInsert.length))
                ? selected : numbersForInsert[selected];

        // Null strings leave the adapter empty; null entries are added as they are.
        ArrayAdapter<String> viewWithStrings = new ArrayAdapter<>(context, R.layout.bsv_spinner);
        viewWithStrings.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (stringsToInsert != null) {
            for (String s : stringsToInsert) {
                viewWithStrings.add(s);
            }
        }

        spinner.setAdapter(viewWithStrings);
        spinner.setSelection(selected);

        // The listener gets the same numbers and result holder, so later picks update returnResult
        // the same way.
        spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(numbersForInsert, returnResult, context));
        return true;
    }

    /**
     * Fades the logo to full opacity over the given milliseconds; the animator starts on its own
     * at the next frame. Non-positive durations do nothing.
     */
    public static void startAnimationViewLogo(int millis, View logo) {
        if (logo == null) {
            return;
        }
        if (millis <= 0) {
            return;
        }

        try {
            ViewPropertyAnimator a = logo.animate();
            a.alpha(1.0f);
            a.setDuration(millis);
        } catch (Throwable e) {
            TraceLog.traceError("BsvActivity", "startAnimationViewLogo ", e);
        }

    }

    /**
     * Opens the consent screen only when the purchase flag is false and the "AdsPesronalised"
     * value is 1; a missing value counts as 1. Returns whether a launch was made.
     */
    public static boolean startConsentActivity(Context context)  {
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        if (!preferences.isDebugPurchased(true, true, true) && (preferences.getLong("AdsPesronalised", 1L) == 1L)) {
            return startActivityWithExtras(context, PreferenceStore.consentActivityClass, null, null, null, 0, null, 0);
        }
        return false;
    }

    /**
     * The single string extra is added only when both key and value are non-empty.
     */
    public static boolean startActivity(Context context, Class nextClass, int[] activityFlags, String key, String value, String keyA1, int valueA1) {
        return startActivityWithExtras(context, nextClass,  activityFlags, (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) ? new String[]{key, value} : null, keyA1, valueA1, null, 0);
    }

    /**
     * Builds an explicit intent, logs flags, extras and action, and starts it. Returns false for a
     * null context or class or any failure.
     */
    public static boolean startActivityWithExtras(Context context, Class nextClass, int[] activityFlags, String[] detail, String keyA1, int valueA1, String keyA2, int valueA2) {
        if ((context == null) || (nextClass == null)) {
            return false;
        }
        try {
            Intent intent = new Intent(context, nextClass);

            String log;
            if (activityFlags != null) {
                log = "  flags=[";
                for (int flag : activityFlags) {
                    log += Integer.toHexString(flag) + " ";
                    intent.addFlags(flag);
                }
                log += "] ";
            } else {
                log = " ";
            }

            if (detail != null)
            {
                log += " extras=[";
                // detail holds key/value pairs at even and odd indexes; pairs with an empty side
                // are skipped, and an odd last key is ignored. For {"a", "1", "b"} only a=1 is
                // added.
                for (int i = 0; i < detail.length - 1; i += 2) {
                    if (TextUtils.isEmpty(detail[i]) || TextUtils.isEmpty(detail[i + 1]))
                        continue;

                    log += detail[i] + "=" + detail[i + 1] + " ";
                    intent.putExtra(detail[i], detail[i + 1]);
                }
                log += "] ";
            }

            if (!TextUtils.isEmpty(keyA1)) {
                log += " extra1=" + keyA1 + "=" + Integer.toHexString(valueA1) + " ";
                intent.putExtra(keyA1, valueA1);
            }

            if (!TextUtils.isEmpty(keyA2)) {
                log += " extra2=" + keyA2 + "=" + Integer.toHexString(valueA2) + " ";
                intent.putExtra(keyA2, valueA2);
            }

            // A per-millisecond action makes each launch intent differ from earlier ones; the same
            // time is also put in "TimeMS".
            long time = System.currentTimeMillis();
            String action = "ACTION_START_ACTIVITY_" + time;
            intent.setAction(action);

            intent.putExtra("TimeMS", time);

            log += " action=" + action + " ";
            TraceLog.logTrace("BsvActivity", "startActivity " + nextClass.toString() + " time=" + time + log);
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            TraceLog.traceError("BsvActivity", " startActivity ", e);
        }
        return false;
    }

    /**
     * Negative positions are ignored. A linear layout with children and invalidateLayout set
     * scrolls smoothly with CenterSmoothScroller; a linear layout otherwise jumps with the item at
     * the top. Any other layout, or none, falls back to RecyclerView.scrollToPosition.
     */
    public static void smoothScrollToCenter(int position, RecyclerView recyclerView, boolean reverse, boolean invalidateLayout) {
        if ((position < 0) || (recyclerView == null)) {
            return;
        }
        try {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // A null layout manager also yields null here, so it reaches the plain
            // scrollToPosition branch.
            LinearLayoutManager layout = (lm != null) && (!(lm instanceof LinearLayoutManager)) ? null : ((LinearLayoutManager) lm);
            if (layout != null) {
                int cc = recyclerView.getChildCount();
                if ((cc > 0) && invalidateLayout) {
                    RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext(), reverse);
                    smoothScroller.setTargetPosition(position);
                    layout.startSmoothScroll(smoothScroller);
                }
                else {
                    layout.scrollToPositionWithOffset(position, 0);
                }
            } else {
                recyclerView.scrollToPosition(position);
            }
        } catch (Throwable e) {
            TraceLog.traceError("BsvActivity", "smoothScrollToCenter", e);
        }

    }

    /**
     * Tints the background with the app's blue, or a fixed ARGB value when there is no app
     * context, then posts a ViewRunnable on the view after 200 ms.
     */
    public static void highlightView(View view) {
        if (view == null) {
            return;
        }
        view.getResources();
        int bk;
        Context context = TideApplication.getAppContext(null);
        if (context != null) {
            bk = context.getColor(R.color.coreBkBlue);
        } else {
            bk = -65536;
        }

        view.setBackgroundTintList(ColorUtils.toColorStateList(bk));

        view.postDelayed(new ViewRunnable(1, view), 200);
    }

}

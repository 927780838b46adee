/*
 * Static pass-through wrappers around Android framework calls from newer API levels: audio focus
 * requests, job constraints, font variation settings, receiver registration with flags, WebView
 * renderer-crash details and animator control. Each method either forwards its arguments unchanged
 * or fixes one argument to a platform constant. The audio focus helpers are meant to be chained:
 * create a builder, set its attributes, listener and options, build it, request focus with it, and
 * later abandon focus with that same request object.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextPaint;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ApiCompat {
    /**
     * Pass the same AudioFocusRequest object that was given to requestAudioFocus, because the
     * framework matches on that request to release focus.
     */
    public static void abandonAudioFocusRequest(final AudioManager audioManager, final AudioFocusRequest recentFocusRequest) {
        audioManager.abandonAudioFocusRequest(recentFocusRequest);
    }

    public static AudioFocusRequest.Builder acceptDelayedFocusGain(final AudioFocusRequest.Builder builder) {
        return builder.setAcceptsDelayedFocusGain(true);
    }

    public static void setRequiresBatteryNotLow(final JobInfo.Builder builder, final boolean requiresBatteryNotLow) {
        builder.setRequiresBatteryNotLow(requiresBatteryNotLow);
    }

    public static void setRequiresStorageNotLow(final JobInfo.Builder builder, final boolean requiresStorageNotLow) {
        builder.setRequiresStorageNotLow(requiresStorageNotLow);
    }

    public static void clearFontVariationSettings(final TextPaint textPaint) {
        textPaint.setFontVariationSettings(null);
    }

    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder() {
        // 1 is AudioManager.AUDIOFOCUS_GAIN, so each builder made here asks for full focus with no
        // end time.
        return new AudioFocusRequest.Builder(1);
    }

    public static int getVolumeControlStream(final AudioAttributes audioAttributes) {
        return audioAttributes.getVolumeControlStream();
    }

    public static Intent registerSecureStickyReceiver(final Context context, final IntentFilter intentFilter) {
        // A null receiver registers nothing and only returns the current sticky broadcast matching
        // the filter, or null if there is none. Flag 4 is Context.RECEIVER_NOT_EXPORTED.
        return context.registerReceiver(null, intentFilter, 4);
    }

    public static boolean isHdr(final Display display) {
        return display.isHdr();
    }

    public static Intent registerEventReceiver(final Context context, final EventReceiver eventReceiver, final IntentFilter intentFilter, final int flags) {
        // The caller supplies the export flags here, unlike the helpers that fix them to 4.
        return context.registerReceiver(eventReceiver, intentFilter, flags);
    }

    public static void registerReceiverNotExported(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
        // With flag 4 (RECEIVER_NOT_EXPORTED), only broadcasts from this app or the system reach
        // the receiver. The returned sticky intent is dropped.
        context.registerReceiver(receiver, filter, 4);
    }

    public static boolean didCrash(final RenderProcessGoneDetail renderProcessGoneDetail) {
        return renderProcessGoneDetail.didCrash();
    }

    public static int getRendererPriorityAtExit(final RenderProcessGoneDetail renderProcessGoneDetail) {
        return renderProcessGoneDetail.rendererPriorityAtExit();
    }

    public static boolean onRenderProcessGone(final WebViewClient webViewClient, final WebView webView, final RenderProcessGoneDetail renderProcessGoneDetail) {
        return webViewClient.onRenderProcessGone(webView, renderProcessGoneDetail);
    }

    public static Intent registerStickyReceiver(final Context context, final IntentFilter intentFilter) {
        // Makes the same call as registerSecureStickyReceiver: a null receiver and flag 4,
        // returning the current sticky intent.
        return context.registerReceiver(null, intentFilter, 4);
    }

    public static void setImportantForAutofill(final TextInputLayout textInputLayout) {
        // 1 is View.IMPORTANT_FOR_AUTOFILL_YES.
        textInputLayout.setImportantForAutofill(1);
    }

    public static void onDescendantInvalidated(final ViewParent viewParent, final View view, final View view2) {
        viewParent.onDescendantInvalidated(view, view2);
    }

    public static void registerPrivateReceiver(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
        // Makes the same registration as registerReceiverNotExported.
        context.registerReceiver(receiver, filter, 4);
    }

    public static void setFontVariationSettings(final TextPaint textPaint, final String s) {
        // Passing null clears the settings, as clearFontVariationSettings does.
        textPaint.setFontVariationSettings(s);
    }

    public static AudioFocusRequest.Builder setWillPauseWhenDucked(final AudioFocusRequest.Builder builder) {
        // Always passes false, which leaves ducking to the system rather than having the app pause
        // itself.
        return builder.setWillPauseWhenDucked(false);
    }

    public static PersistableBundle getMetrics(final MediaPlayer mediaPlayer) {
        return mediaPlayer.getMetrics();
    }

    public static void reverseAnimator(final AnimatorSet set) {
        set.reverse();
    }

    public static AudioFocusRequest.Builder setAudioAttributes(final AudioFocusRequest.Builder builder, final AudioAttributes audioAttrs) {
        return builder.setAudioAttributes(audioAttrs);
    }

    public static void setCurrentPlayTime(final AnimatorSet set, final long playTime) {
        // The play time is in milliseconds from the start of the set.
        set.setCurrentPlayTime(playTime);
    }

    public static void registerBillingReceiver(final Context context, final BillingReceiver billingReceiver, final IntentFilter intentFilter, final int flags) {
        // Only a sender holding the named Play billing permission can deliver to this receiver.
        // The null handler makes onReceive run on the main thread.
        context.registerReceiver(billingReceiver, intentFilter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, flags);
    }

    public static void registerBroadcastReceiver(final Context context, final BillingReceiver billingReceiver, final IntentFilter intentFilter, final int flags) {
        // Same as registerBillingReceiver, but no sender permission is required.
        context.registerReceiver(billingReceiver, intentFilter, flags);
    }

    public static AudioFocusRequest castAudioFocusRequest(final Object o) {
        // An unchecked cast: it throws ClassCastException for any other type and passes null
        // through.
        return (AudioFocusRequest)o;
    }

    public static AudioFocusRequest.Builder setOnAudioFocusChangeListener(final AudioFocusRequest.Builder builder, final FocusChangeListener onAudioFocusChangeListener, final Handler handler) {
        // Focus-change callbacks are delivered on the given handler's thread.
        return builder.setOnAudioFocusChangeListener(onAudioFocusChangeListener, handler);
    }

    public static AudioFocusRequest buildAudioFocusRequest(final AudioFocusRequest.Builder builder) {
        return builder.build();
    }

    public static int requestAudioFocus(final AudioManager audioManager, final AudioFocusRequest audioFocusRequest) {
        // Returns AudioManager's result code: AUDIOFOCUS_REQUEST_GRANTED (1), FAILED (0), or
        // DELAYED (2) when acceptDelayedFocusGain was set on the builder.
        return audioManager.requestAudioFocus(audioFocusRequest);
    }
}

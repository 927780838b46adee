/*
 * Static one-call forwarders to Android notification-channel, autofill, accessibility, canvas,
 * text, package-manager and Material tooltip APIs; the class keeps no state of its own. The
 * channel helpers work together: a channel built by one of the create methods is adjusted for
 * sound, badge, description and lockscreen visibility, then handed to the manager, and
 * getAvailabilityChannel later finds the availability channel by the same ID that
 * createAvailabilityChannel uses. The autofill helpers pair up: a callback registered here should
 * be removed through unregisterAutofillCallback with the same object.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;

import androidx.compose.ui.platform.AndroidComposeView;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.navigation.NavigationBarItemView;

public abstract class NotificationAndViewUtils {
    public static void setChannelName(NotificationChannel notificationChannel, String name) {
        notificationChannel.setName(name);
    }

    /**
     * Makes the same single manager call as registerNotificationChannel, so either can register a
     * channel.
     */
    public static void createNotificationChannel(NotificationManager notificationManager, NotificationChannel notificationChannel) {
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static void registerAutofillCallback(AutofillManager autofillManager, AutofillManager.AutofillCallback autofillCallback) {
        autofillManager.registerCallback(autofillCallback);
    }

    public static void silenceChannelSound(NotificationChannel notificationChannel) {
        // Passing null for both the sound and the audio attributes leaves the channel with no
        // sound; like the other channel settings, this has to happen before the channel is
        // registered, because the manager keeps the settings the channel had when it was created.
        notificationChannel.setSound(null, null);
    }

    public static NotificationChannel getAvailabilityChannel(
            NotificationManager manager) {
        // Returns null until a channel with this ID has been registered, for example one built by
        // createAvailabilityChannel.
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createWidgetChannel(String name) {
        // Uses the ID "updateWidget" and importance value 2, which is lower than the 4 used for
        // the availability channel, so this channel is the less intrusive of the two.
        return new NotificationChannel("updateWidget", name, 2);
    }

    public static AutofillId toAutofillId(Object obj) {
        // An unchecked cast: it throws ClassCastException for any non-AutofillId object and passes
        // null through unchanged.
        return (AutofillId) obj;
    }

    public static CharSequence getChannelName(NotificationChannel channel) {
        return channel.getName();
    }

    public static CharSequence getFabTooltipText(ExtendedFloatingActionButton floatingActionButton) {
        return floatingActionButton.getTooltipText();
    }

    public static String getFontVariationSettings(TextPaint textPaint) {
        return textPaint.getFontVariationSettings();
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void setChannelDescription(NotificationChannel notificationChannel, String description) {
        notificationChannel.setDescription(description);
    }

    public static void registerNotificationChannel(NotificationManager notificationManager, NotificationChannel notificationChannel) {
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        // Later drawing on the canvas skips the given rectangle until the canvas state is
        // restored.
        canvas.clipOutRect(rect);
    }

    public static void setHintText(AccessibilityNodeInfo accessibilityNodeInfo, CharSequence charSequence) {
        accessibilityNodeInfo.setHintText(charSequence);
    }

    public static void setShowingHintText(AccessibilityNodeInfo accessibilityNodeInfo, boolean z) {
        // Tells accessibility services whether the node's current text is its hint rather than
        // real content.
        accessibilityNodeInfo.setShowingHintText(z);
    }

    public static void commitAutofill(AutofillManager autofillManager) {
        // Ends the current autofill context so the framework can act on the values collected so
        // far.
        autofillManager.commit();
    }

    public static void unregisterAutofillCallback(AutofillManager autofillManager, AutofillManager.AutofillCallback autofillCallback) {
        autofillManager.unregisterCallback(autofillCallback);
    }

    public static void notifyAutofillViewExited(AutofillManager autofillManager, AndroidComposeView androidComposeView, int i) {
        // The int is the virtual child ID that identifies a node inside the Compose view; the same
        // ID must be used in the entered, exited and value-changed calls for that node.
        autofillManager.notifyViewExited(androidComposeView, i);
    }

    public static void notifyAutofillViewEntered(AutofillManager autofillManager, AndroidComposeView androidComposeView, int i, Rect rect) {
        // The rectangle gives the bounds of the virtual node, which lets autofill position its UI.
        autofillManager.notifyViewEntered(androidComposeView, i, rect);
    }

    public static void notifyAutofillValueChanged(AutofillManager autofillManager, AndroidComposeView androidComposeView, int i, AutofillValue autofillValue) {
        autofillManager.notifyValueChanged(androidComposeView, i, autofillValue);
    }

    public static void setDragHandleTooltip(BottomSheetDragHandleView bottomSheetDragHandleView, String str) {
        bottomSheetDragHandleView.setTooltipText(str);
    }

    public static void setFabTooltip(ExtendedFloatingActionButton floatingActionButton, CharSequence charSequence) {
        floatingActionButton.setTooltipText(charSequence);
    }

    public static void setFloatingButtonTooltip(FloatingActionButton floatingActionButton, CharSequence charSequence) {
        floatingActionButton.setTooltipText(charSequence);
    }

    public static void setCheckableImageTooltip(CheckableImageButton checkableImageButton, CharSequence charSequence) {
        checkableImageButton.setTooltipText(charSequence);
    }

    public static void setDefaultFocusHighlightEnabled(NavigationBarItemView navigationBarItemView, boolean z) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z);
    }

    public static boolean isInstantAppDevice(PackageManager packageManager) {
        // Asks whether the calling app itself runs as an instant app.
        return packageManager.isInstantApp();
    }

    public static boolean isInstantAppForPackage(PackageManager packageManager, String packageName) {
        // Asks the same question about the package with the given name instead of the caller.
        return packageManager.isInstantApp(packageName);
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        // Uses the same ID that getAvailabilityChannel looks up, with importance value 4.
        return new NotificationChannel("com.google.android.gms.availability", name, 4);
    }

    public static void setLockscreenVisibility(NotificationChannel channel) {
        // Always applies the fixed visibility value -1 and takes no value from the caller.
        channel.setLockscreenVisibility(-1);
    }
}

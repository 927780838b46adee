/*
 * Keeps an in-memory trace log of app events and errors, newest first, with helpers that format
 * log text, and turns it into a diagnostic report sent by e-mail. Each trace method formats one
 * line and passes it to addMessage, which stores it in the shared static traceLog list behind a
 * fixed hint entry. sendReport later reads that list, the static actions map and the cached
 * version together with device and preference data, and hands the assembled text to the mail
 * helper.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class TraceLog
{
    /**
     * Shared list of LogEntry objects: index 0 holds the hint entry and later indices hold
     * messages, newest first; sendReport copies it in this order.
     */
    public static final ArrayList traceLog = new ArrayList();
    public static final String supportEmail = "feedback@mail.example";
    /**
     * Maps an action name to the time it happened in epoch milliseconds as a Long;
     * getActionsString formats each pair.
     */
    public static final TreeMap actions = new TreeMap();
    /**
     * Version name cache, filled by sendReport after its first successful package lookup so later
     * reports skip the lookup.
     */
    public static String appVersion;

    /**
     * Writes an entry "tag ERR: message", with defaults for a null tag or message; an exception
     * adds " Exception: " and its message, or its toString() when the message is empty, capped at
     * 15000 characters by truncate.
     */
    public static void traceError (String tag, String message, Throwable e)
    {
        if (message == null) {
            message = "null";
        }

        if (tag == null) {
            tag = "BsvTrace";
        }
        if (e != null) {
            message = StringBuilders.concatWith(message, " Exception: ")
                    .append(truncate(15000, (!TextUtils.isEmpty(e.getMessage())) ? e.getMessage() : e.toString()))
                    .toString();
        }

        TraceLog.addMessage(tag + " ERR: " + message);
    }

    /**
     * New messages go in at index 1, just after the hint, so the list reads newest first. Above
     * 3000 entries the last, oldest one is removed before the insert, so the list stays at 3001 at
     * most: with 3001 entries index 3000 is removed and the new message brings it back to 3001.
     * Any failure is caught so logging does not throw into the caller.
     */
    public static void addMessage(final String message) {
        ArrayList traceLog = TraceLog.traceLog;
        if (traceLog != null) {
            try {
                int size = traceLog.size();
                if (size > 3000
                        && size > 0) {
                    traceLog.remove(size - 1);
                }

                // the first entry is always the hint shown above the log
                if (traceLog.size() == 0) {
                    traceLog.add(0, new LogEntry("Click here to send e-mail us with report"));
                }

                // Index 1 is valid here because the hint entry added above guarantees at least one
                // element.
                traceLog.add(1, new LogEntry(message));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * An error is passed to traceError with no exception, giving "tag ERR: message"; anything else
     * goes to logTrace, giving "tag: message".
     */
    public static void traceMessage (final String tag, final String message, final boolean isError) {
        if (isError) {
            traceError(tag, message, null);
        } else {
            logTrace(tag, message);
        }
    }

    /**
     * Shows a short toast and logs the same text as "tag ERR Toast: message". The text is chosen
     * in order: the exception text (message, else toString(), capped at 15000) joined to the given
     * message by BsvBase.joinWithSeparator with ". "; if still null or empty and a context exists,
     * the error_unknown resource with "99" replaced by "A2"; finally the fixed "Unknown error A1".
     */
    public static void traceErrorWithToast (final Context context, String tag, String message, Throwable ex)
    {
        if (ex != null) {
            message = BsvBase.joinWithSeparator(message, (!TextUtils.isEmpty(ex.getMessage())) ? truncate(15000, ex.getMessage()) :
                    truncate(15000, ex.toString()), true, ". ");
        }
        if ((message == null || message.isEmpty())
                && context != null) {
            message = context.getString(R.string.error_unknown).replace("99", "A2");
        }
        if (message == null || message.isEmpty()) {
            message = "Unknown error A1";
        }
        if (context != null && !TextUtils.isEmpty(message))
        {
            try {
                final String messageFinal = message;
                // The toast is posted to the main looper, so the caller may be on a background
                // thread; a failure to post is only written to logcat.
                Handler handler = new Handler(TideApplication.instance.getMainLooper());
                handler.post(() -> BsvBase.showToast(Toast.LENGTH_SHORT, context, messageFinal));
            }
            catch (Throwable ex2) {
                Log.e("BsvTrace", "traceErrorWithToast ".concat(truncate(15000, message)), ex2);
            }
        }
        // Logged even when there is no context and so no toast.
        TraceLog.addMessage(StringBuilders.concatWith(tag != null ? tag : "BsvTrace", " ERR Toast: ")
                .append(truncate(15000, message))
                .toString());
    }

    /**
     * Uses "BsvTrace" for a null tag and the text "null" for a null message.
     */
    public static void logTrace(String tag, String message) {
        message = (tag != null ? tag : "BsvTrace") + ": " + (message != null ? message : "null");

        TraceLog.addMessage(message);
    }

    /**
     * message must not be null, as it is extended with concat. It gains ". intent is null", or ".
     * intent:" plus the action and the extras bundle's toString() when present, and always ends
     * with " task=" and flags, e.g. "open" with only extras and flags 0 gives "open. intent:
     * Extras=<bundle text> task=0".
     */
    public static void traceIntent (String tag, String message, Intent intent, int flags) {
        if (intent == null) {
            message = message.concat(". intent is null");
        } else {
            message = message.concat(". intent:");

            String action = intent.getAction();
            if (action != null) {
                message = StringUtils.join(message, " action=", action);
            }

            Bundle extras = intent.getExtras();
            if (extras != null) {
                message = StringBuilders.concatWith(message, " Extras=")
                        .append(extras.toString())
                        .toString();
            }
        }
        logTrace(tag, message + " task=" + flags);
    }

    /**
     * Builds an ACTION_SEND intent and adds the recipient, subject and body only when each is
     * non-empty, the body with a trailing CRLF; a null context does nothing.
     */
    public static void sendEmail(Context context, String to, String subject, String message) {
        if (context == null) {
            return;
        }
        try {
            Intent email = new Intent(Intent.ACTION_SEND);

            // Fill it with Data
            if (!TextUtils.isEmpty(to)) {
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            }
            // no CC address is configured
            if (!TextUtils.isEmpty(null)) {
                email.putExtra(Intent.EXTRA_CC, new String[]{null});
            }
            if (!TextUtils.isEmpty(subject)) {
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if (!TextUtils.isEmpty(message)) {
                email.putExtra(Intent.EXTRA_TEXT, message + "\r\n");
            }

            email.setType("application/octet-stream");

            // NEW_TASK is needed because the context may not be an Activity; a failed start, such
            // as no app handling the intent, is swallowed by the catch below.
            email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(email);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The value comes before the name here, the reverse of appendLine; the line always ends with
     * CRLF.
     */
    public static void appendInt (StringBuilder sb, int value, String name) {
        appendLine(sb, name, String.valueOf(value), true);
    }

    // cuts the value right after "assword" so that passwords are not written out
    public static void appendLine (StringBuilder sb, String name, String value, boolean newLine) {
        // Writes name, then ": " and the value when the value is non-null, then CRLF or a single
        // space; with a null value only the name and the ending appear, e.g. "x\r\n".
        try {
            sb.append(name);
            if (value != null) {
                sb.append(": ");
            }
            if (value != null) {
                int psw = value.indexOf("assword");
                // Example: "myPassword=abc" has "assword" at index 3, so it is cut to its first 10
                // characters, "myPassword".
                if (psw > 0) {
                    value = value.substring(0, psw + 7);
                }
                sb.append(value);
            }
            sb.append((newLine ? "\r\n" : " "));
        } catch (Throwable ex) {
            // Errors only reach logcat, so one bad line does not stop a report from being built.
            Log.e("BsvTrace", "append error: " + ex.getMessage());
        }
    }

    public static void appendBoolean (StringBuilder sb, String name, boolean value, boolean newLine) {
        appendLine(sb, name, String.valueOf(value), newLine) ;
    }

    /**
     * Each entry becomes "<formatted time>: <action>" and the lines are sorted as plain strings.
     * If any entry fails, for example a value that is not a Long, no lines are added and only the
     * "actions:" header is returned.
     */
    public static String getActionsString () {
        String s = "actions:\r\n";
        try {
            ArrayList<String> l = new ArrayList<>();
            for (Map.Entry entry : (Set<Map.Entry>) actions.entrySet()) {
                ZonedDate date = new ZonedDate((Long) entry.getValue());
                String actionName = Constants.DATE_FORMAT.format(date);
                String key = actionName + ": " + (String) entry.getKey();
                l.add(key);
            }
            Collections.sort(l);
            for (String s1 : l) {
                s = s + s1 + "\r\n";
            }
        } catch (Throwable ignored) {
        }
        return s;
    }

    /**
     * Joins name, "@" and the hash in hex, e.g. 1f for a hash of 31, and 0 for a null object.
     */
    public static String formatWithHash(String name, final Object object) {
        return StringBuilders.concatWith(name, "@")
                .append(Integer.toHexString(object == null ? 0 : object.hashCode()))
                .toString();
    }

    /**
     * Returns "00" for time 0 and null if formatting fails. One SimpleDateFormat ("dd'T'HH:mm:ss",
     * default locale) is created on first use and kept in BsvBase.timeFormat; it is used here
     * while holding the BsvBase.class lock because SimpleDateFormat is not thread-safe.
     */
    public static String formatTime(final long time) {
        if (time == 0) {
            return "00";
        }
        final Date date = new Date(time);
        String result;
        synchronized (BsvBase.class) {
            try {
                SimpleDateFormat format = BsvBase.timeFormat;
                if (format == null) {
                    format = new SimpleDateFormat("dd'T'HH:mm:ss", Locale.getDefault());
                    BsvBase.timeFormat = format;
                }
                result = format.format(date);
            } catch (Throwable ignored) {
                result = null;
            }
        }
        return result;
    }

    /**
     * millis is a start time in epoch milliseconds; the result is the time elapsed since then,
     * e.g. a start 250 ms ago gives " duration=250 ms. ".
     */
    public static String formatDuration(long millis) {
        return " duration=" + (System.currentTimeMillis() - millis) + " ms. ";
    }

    // shortens the text to 150 characters and makes line breaks visible
    public static String toSingleLine(final String string) {
        if (string == null) {
            return "null";
        }
        // A 200-character string keeps its first 149 characters plus the ellipsis, 150 in all;
        // line breaks are replaced after the cut, and each one adds characters, so the result can
        // be longer than 150.
        return (string.length() > 150 ? string.substring(0, 149).concat("\u2026") : string)
                .replace("\r", "_CR_")
                .replace("\n", "_LF_");
    }

    /**
     * Longer strings keep maxLength - 1 characters and gain "...length=" and the full length, e.g.
     * truncate(5, "abcdefgh") gives "abcd...length=8", longer than maxLength. maxLength must be at
     * least 1 when a cut is needed, or substring throws; null gives "null".
     */
    public static String truncate(final int maxLength, final String string) {
        if (string == null) {
            return "null";
        }
        String result;
        if (string.length() > maxLength) {
            result = string.substring(0, maxLength - 1) +"..."+ "length=" + String.valueOf(string.length());
        } else {
            result = string;
        }
        return result;
    }

    public static String toStringOrNull(final Object object) {
        if (object == null) {
            return "null";
        } else {
            return object.toString();
        }
    }

    /**
     * Starts with "listSize=N: " and adds each element, capped at 15000 characters by truncate,
     * followed by "; "; a null element shows as "null", a null list gives "null" and an empty one
     * "empty".
     */
    public static String describeList(final List<String> list) {
        if (list == null) {
            return "null";
        }
        if (list.size() == 0) {
            return "empty";
        }
        String result = "listSize=" + list.size() + ": ";
        for (String string : list) {
            result = StringBuilders.from(result)
                    .append(truncate(15000, string))
                    .append("; ")
                    .toString();
        }
        return result;
    }

    /**
     * Same output as describeList, for an array.
     */
    public static String describeArray(final String[] list) {
        if (list == null) {
            return "null";
        }
        if (list.length == 0) {
            return "empty";
        }
        String result = "listSize=" + list.length + ": ";
        for (String string : list) {
            result = StringBuilders.from(result)
                    .append(truncate(15000, string))
                    .append("; ")
                    .toString();
        }
        return result;
    }

    /**
     * Adds "size=" with the length, then each element after a space, e.g. {4, 7} adds "2 4 7"; a
     * null title counts as empty and a null array gives the title plus " is null".
     */
    public static String describeIntArray(final String title, final int[] array) {
        final String title_ = title != null ? title : "";
        if (array == null) {
            return title_.concat(" is null");
        }
        final StringBuilder result = StringBuilders.concatWith(title_, ": size=")
                .append(array.length);
        for (int element : array) {
            result.append(" ")
                    .append(element);
        }
        return result.toString();
    }

    /**
     * Builds a plain-text diagnostic body and passes it, with the subject "Report <app name>
     * <topic>" and the user's comments, to BsvBase.sendMailWithTextInAttachment addressed to
     * supportEmail. The body sits between start and end markers framed by the localized problem
     * text and holds app, purchase, device and time-zone lines, preference and application state,
     * the trace log, the actions list and the settings.
     */
    public static void sendReport(final Activity container, final String topic, final String comments) {
        final PreferenceStore store = PreferenceStore.getInstance(container);
        final String appName = store.getAppName();
        final String subject = "Report " + (appName != null ? appName : "")
                +" " + (topic != null ? topic : "");
        String logText = null;
        if (TextUtils.isEmpty(logText)) {
            StringBuilder sb = new StringBuilder();
            try {
                // Falls back to BsvActivity.instance when no container is given; source can still
                // be null, which the version lookups below check for.
                final Activity source = container != null ? container : BsvActivity.instance;
                sb.append(TideApplication.getResString(R.string.problem))
                        .append("\r\n\r\n")
                        .append("---start of technical data about app state-----\r\n");
                appendLine(sb, "app ", BsvBase.getAppPackageName(source), true);
                String version;
                // Uses the appVersion cache, else "0.0.0" without a source, else the package
                // manager; only a successful lookup is cached, and a failure gives "0.0" for this
                // report only.
                if (!TextUtils.isEmpty(appVersion)) {
                    version = appVersion;
                } else if (source == null) {
                    version = "0.0.0";
                } else {
                    try {
                        version = source.getPackageManager().getPackageInfo(source.getPackageName(), 0).versionName;
                        appVersion = version;
                    } catch (Throwable ignored) {
                        version = "0.0";
                    }
                }
                appendLine(sb, "app version ", version, true);
                appendLine(sb, "appid", PreferenceStore.getInstance(source).getAppId(), true);
                appendBoolean(sb, "purchased ", PreferenceStore.getInstance(source).isDebugPurchased(true, true, true), true);
                appendBoolean(sb, "ActivationServer ", PreferenceStore.getInstance(source).isActivationServer(), true);
                appendBoolean(sb, "purchased ", PreferenceStore.getInstance(source).isDebugPurchased(true, true, true), true);
                appendLine(sb, "daysFromCreate ", String.valueOf(PreferenceStore.getInstance(source).getDaysFromCreate()), true);
                final long purchaseTime = PreferenceStore.getInstance(null).getLong("PurchaseTime", 0);
                // Minutes since the stored PurchaseTime, or 0 when none is stored, e.g. a purchase
                // 90 minutes ago gives 5,400,000 ms / 60000 = 90.
                appendLine(sb, "purchase duration, min", String.valueOf(purchaseTime != 0 ? (System.currentTimeMillis() - purchaseTime) / 60000 : 0), true);
                appendLine(sb, "purchase desc", truncate(15000, PreferenceStore.getInstance(null).getPurchaseType()), true);
                appendLine(sb, "purchase shop", truncate(15000, PreferenceStore.getInstance(null).getString("PurchaseShop", null)), true);
                String s;
                try {
                    // getInstallSourceInfo exists only from API level 30, so older devices report
                    // null; a failing lookup puts the error text on the line instead.
                    if (Build.VERSION.SDK_INT >= 30) {
                        final InstallSourceInfo info = source.getPackageManager().getInstallSourceInfo(source.getPackageName());
                        if (info != null) {
                            s = info.getInstallingPackageName();
                        } else {
                            s = null;
                        }
                    } else {
                        s = null;
                    }
                } catch (Throwable e) {
                    s = "getInstallerPackageName error: " + e.getMessage();
                }
                appendLine(sb, "InstallerPackageName", s, true);
                final String language = BsvBase.getLanguageCode();
                appendLine(sb, "Language", language, true);

                appendLine(sb, "device ", android.os.Build.DEVICE, true);
                appendLine(sb, "model ", android.os.Build.MODEL, true);
                appendLine(sb, "BASE_OS ", android.os.Build.VERSION.BASE_OS, true);
                appendBoolean(sb, "TV ", PreferenceStore.getInstance(null).isTvEnabled(), true);
                final PreferenceStore tvStore = PreferenceStore.getInstance(null);
                // -1 means the leanback feature has not been checked yet
                if (tvStore.leanbackState == -1) {
                    // Caches the result in the store as 1 or 0, so later reports skip the feature
                    // query.
                    tvStore.leanbackState = TideApplication.getAppContext(null).getPackageManager().hasSystemFeature("android.software.leanback")
                            ? 1 : 0;
                }
                appendBoolean(sb, "TVraw ", tvStore.leanbackState == 1, true);
                appendLine(sb, "CODENAME ", android.os.Build.VERSION.CODENAME, true);
                appendLine(sb, "RELEASE ", android.os.Build.VERSION.RELEASE, true);
                appendInt(sb, android.os.Build.VERSION.SDK_INT, "SDK_INT ");
                appendLine(sb, "MANUFACTURER ", Build.MANUFACTURER, true);

                // BsvBase.versionCode is a cache in which 0 means not read yet; it is filled after
                // the first successful lookup and stays 0 when there is no source or the lookup
                // fails.
                int versionCode = BsvBase.versionCode;
                if (versionCode == 0 && source != null) {
                    try {
                        versionCode = source.getPackageManager().getPackageInfo(source.getPackageName(), 0).versionCode;
                        BsvBase.versionCode = versionCode;
                    } catch (Throwable ignored) {
                        versionCode = 0;
                    }
                }
                appendInt(sb, versionCode, "versionCode");

                final int utc = BsvBase.getTimeZoneOffsetMillis();
                final int utcNew = BsvBase.getTimeZoneOffsetMillis();
                // Offsets are shown in minutes, e.g. 3,600,000 ms gives 60; Integer.MIN_VALUE
                // counts as unknown and prints "Unk".
                appendLine(sb, "timeZone,min", (utc != Integer.MIN_VALUE ? String.valueOf((utc / 60000)) : "Unk"), true);
                if (utcNew != utc) {
                    appendLine(sb, "timeZoneNew,min", (utcNew != Integer.MIN_VALUE ? String.valueOf((utcNew / 60000)) : "Unk"), true);
                }
                sb.append("\r\n");
                PreferenceStore.getInstance(source).appendDebugInfo(sb);
                final Application application = source != null ? source.getApplication() : null;
                final TideApplication tideApplication = application instanceof TideApplication ? (TideApplication) application : null;
                if (tideApplication != null) {
                    tideApplication.appendState(sb);
                }
                sb.append("\r\n");
                // Copies the log in list order, the hint entry first; a null or failing entry is
                // skipped and the loop goes on.
                for (int i = 0; i < traceLog.size(); i++) {
                    try {
                        final LogEntry e = (LogEntry) traceLog.get(i);
                        if (e != null) {
                            e.appendTo(sb);
                            sb.append("\r\n");
                        }
                    } catch (Throwable e) {
                        Log.e("BsvTrace", "getTextInternal addDescription error: " + e.getMessage());
                    }
                }

                appendLine(sb, "ActionsMapString ", TraceLog.getActionsString(), true);

                PreferenceStore.getInstance(source).appendSettings(sb);
                sb.append("\r\n");
                // With a null value this writes only " " and CRLF.
                appendLine(sb, " ", null, true);
                sb.append("\r\n");
                sb.append("---end of technical data about app state-----\r\n");
                sb.append(TideApplication.getResString(R.string.problem));

            } catch (Throwable e) {
                // A failure here ends the body early; whatever was appended so far is still
                // converted and sent below.
                Log.e("BsvTrace", "getTextInternal error: " + e.getMessage());
            }

            // The conversion has its own guard so that, if it fails, the error text is sent in
            // place of the report.
            try {
                String html;
                html = sb.toString();
                logText = html;
            } catch (Throwable e) {
                Log.e("BsvTrace", "getTextInternal toString error: " + e.getMessage());
                logText = "getTextInternal toString error: " + e.getMessage();
            }

        }
        BsvBase.sendMailWithTextInAttachment(container, supportEmail, logText, subject, comments, true);
    }
}

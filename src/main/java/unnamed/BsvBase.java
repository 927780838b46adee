package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Xml;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.Galrarel.etide.TideApplication;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers: parsing of the server's XML values, app and device information, toasts and the
 * store page.
 */
public final class BsvBase {
    /**
     * Shared by TraceLog.formatTime, used only under the BsvBase.class lock.
     */
    public static SimpleDateFormat timeFormat;
    /**
     * The app's version code, 0 until read.
     */
    public static int versionCode;
    /**
     * The languages with texts of their own; getLanguageIndex gives the position, 3 is Russian.
     */
    public static final String[] languageCodes = {"en", "de", "fr", "ru"};
    public static final DateTimeFormatter xmlDateParser = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public static XmlPullParser createXmlParser(String xml) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * NaN for null, empty or malformed text.
     */
    public static double parseDoubleOrNaN(String s) {
        if (TextUtils.isEmpty(s)) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public static int parseIntOrDefault(int defaultValue, String s) {
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A server date "yyyy-MM-dd'T'HH:mm:ss" in UTC; null for null, empty or malformed text.
     */
    public static ZonedDate parseDate(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            return new ZonedDate(LocalDateTime.parse(s.trim(), xmlDateParser).toInstant(ZoneOffset.UTC).toEpochMilli());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The position of the device language in languageCodes; 0 (English) for any other language.
     */
    public static int getLanguageIndex() {
        int index = Arrays.asList(languageCodes).indexOf(getLanguageCode());
        return index < 0 ? 0 : index;
    }

    /**
     * "0.0" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            Context app = TideApplication.getAppContext(context);
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            return "0.0";
        }
    }

    public static String getAppPackageName(Context context) {
        Context app = TideApplication.getAppContext(context);
        return app == null ? null : app.getPackageName();
    }

    /**
     * The store page of the package, as a market: link or as a web link.
     */
    public static String getStoreUrl(String packageName, boolean market) {
        return (market ? "market://details?id=" : "https://play.google.com/store/apps/details?id=") + packageName;
    }

    /**
     * Opens the app's store page in the store app, else in the browser.
     */
    public static void openStorePage(Context context) {
        String packageName = getAppPackageName(context);
        if (!openWebUrl(context, getStoreUrl(packageName, true))) {
            openWebUrl(context, getStoreUrl(packageName, false));
        }
    }

    /**
     * False when no activity can open the link.
     */
    public static boolean openWebUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TideApplication.getAppContext(context).startActivity(intent);
            return true;
        } catch (Throwable e) {
            TraceLog.traceError("BsvBase", "openWebUrl " + url, e);
            return false;
        }
    }

    /**
     * Both parts when both are present (skipEmpty drops an empty one), joined by separator.
     * Example: ("Loaded 3", "errors 1", true, ". ") gives "Loaded 3. errors 1".
     */
    public static String joinWithSeparator(String first, String second, boolean skipEmpty, String separator) {
        if (skipEmpty && TextUtils.isEmpty(first)) {
            return second;
        }
        if (skipEmpty && TextUtils.isEmpty(second)) {
            return first;
        }
        return first + separator + second;
    }

    /**
     * Equal strings, with null and "" counted as equal.
     */
    public static boolean isEqualOrBothEmpty(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b);
        }
        return a.equals(b);
    }

    /**
     * Duration 0 is a short toast, 1 a long one. Shown on the UI thread, whatever thread calls.
     */
    public static void showToast(final int duration, Context context, final String text) {
        final Context app = TideApplication.getAppContext(context);
        if (app == null || TextUtils.isEmpty(text)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, duration).show());
    }

    /**
     * One to three dots after the text, changing every half second, so a text refreshed while
     * loading moves.
     */
    public static String addAnimatedDots(String text) {
        int dots = (int) ((System.currentTimeMillis() / 500) % 3) + 1;
        return text + "...".substring(0, dots);
    }

    /**
     * The device zone's offset from UTC now, in milliseconds.
     */
    public static int getTimeZoneOffsetMillis() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * The privacy policy, a document on the app's server.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        return "https://" + NetRequest.defaultHost + "/PrivacyPolicy.pdf";
    }

    /**
     * The terms of use, a document on the app's server.
     */
    public static String getTermsOfUseUrl(Context context) {
        return "https://" + NetRequest.defaultHost + "/TermsOfUse.pdf";
    }

    /**
     * Each text, where it stands in the view's text, becomes a link with its span.
     */
    public static void makeLinks(TextView textView, String[] texts, ClickableSpan[] spans) {
        SpannableString text = new SpannableString(textView.getText());
        for (int i = 0; i < texts.length; i++) {
            int start = text.toString().indexOf(texts[i]);
            if (start >= 0) {
                text.setSpan(spans[i], start, start + texts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Saves the picture as fileName in the cache folder and offers it with the description to the
     * apps that share, under the label.
     */
    public static void shareBitmap(Context context, Bitmap bitmap, String fileName, String description, String label) {
        try {
            File file = new File(context.getCacheDir(), fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_TEXT, description).putExtra(Intent.EXTRA_SUBJECT, label)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, label));
        } catch (Throwable e) {
            TraceLog.traceError("BsvBase", "shareBitmap", e);
        }
    }

    /**
     * Saves text as a file in the cache dir and hands its uri to ShareSender, which opens the
     * "Share with" chooser with an e-mail to address (comments become the mail text), or shows
     * the error when saving failed. The one caller always attaches.
     */
    public static void sendMailWithTextInAttachment(Context context, String address, String text, String subject, String comments, boolean attach) {
        File file = null;
        Uri uri = null;
        String error = null;
        try {
            file = new File(context.getCacheDir(), "report.txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            }
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
        } catch (Throwable e) {
            error = "sendMailWithTextInAttachment: " + e;
        }
        new ShareSender(address, subject, comments, uri, context).onResult(file == null ? null : file.getPath(), error, error == null);
    }
}

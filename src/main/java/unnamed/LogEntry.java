/*
 * Log line stamped with its creation time in milliseconds and written out by appendTo.
 */
package unnamed;

import android.text.format.DateFormat;

import java.util.Date;

public final class LogEntry {
    public final long createdAt;
    public String message;

    public LogEntry(String message) {

        this.createdAt = System.currentTimeMillis();
        this.message = message;
    }

    /**
     * A time of zero prints as "0:0"; otherwise, kk gives hours from 1 to 24.
     */
    public static String formatTime(long time) {
        if (time == 0) {
            return "0:0";
        } else {
            return DateFormat.format("yyyy/MM/dd kk:mm:ss", new Date(time)).toString();
        }
    }

    public final void appendTo(StringBuilder sb) {
        long time = this.createdAt;
        sb.append(formatTime(time));
        sb.append('.');
        // Milliseconds are not zero-padded, so 5 ms prints as ".5".
        sb.append(time % 1000);
        sb.append(' ');
        String str = this.message;
        // Redaction ignores case and rewrites the stored message, so later calls see the shortened
        // text. For example, "login password=x" is cut at index 6 to "login " before the notice is
        // added.
        if (str != null) {
            String lowerCase = str.toLowerCase();
            int indexOf = lowerCase.indexOf("token");
            if (indexOf >= 0) {
                this.message = this.message.substring(0, indexOf);
                this.message = StringUtils.join(new StringBuilder(), this.message, " Token was removed");
                // Recomputed so the password search works on the shortened message, not the
                // original.
                lowerCase = this.message.toLowerCase();
            }
            int indexOf2 = lowerCase.indexOf("password");
            if (indexOf2 >= 0) {
                this.message = this.message.substring(0, indexOf2);
                this.message = StringUtils.join(new StringBuilder(), this.message, " Password was removed");
            }
        }
        sb.append(this.message);
    }
}

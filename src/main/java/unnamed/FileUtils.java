package unnamed;

import android.content.Context;

import com.Galrarel.etide.TideApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's data files, all in the cache directory (context.getCacheDir()). Failures are logged
 * under the caller's tag.
 */
public final class FileUtils {
    public static File getFile(Context context, String fileName) {
        return new File(TideApplication.getAppContext(context).getCacheDir(), fileName);
    }

    /**
     * The whole file as UTF-8 text; null when it is missing or cannot be read.
     */
    public static String readFile(Context context, String fileName, String tag) {
        File file = getFile(context, fileName);
        if (!file.exists()) {
            TraceLog.logTrace(tag, "readFile no file " + fileName);
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            TraceLog.traceError(tag, "readFile " + fileName, e);
            return null;
        }
    }

    /**
     * Replaces the file with the text (UTF-8). False when it cannot be written.
     */
    public static boolean writeFile(Context context, String fileName, String text, String tag) {
        try (OutputStream out = new FileOutputStream(getFile(context, fileName))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Throwable e) {
            TraceLog.traceError(tag, "writeFile " + fileName, e);
            return false;
        }
    }
}

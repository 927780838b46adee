/*
 * Checks TraceLog's shared traceLog list and its text helpers. Index 0 holds a fixed hint, the
 * newest entry sits right after it, and the list is cut back once it grows. The helpers shorten
 * long text, drop secrets and flatten line breaks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceLogTest {
    @Test
    public void newestEntryComesAfterTheHintAndTheLogIsCapped() {
        TraceLog.traceLog.clear();
        // A null tag is shown as BsvTrace.
        TraceLog.logTrace(null, "first");
        TraceLog.traceError("Tag", "second", new RuntimeException("boom"));
        assertEquals("Click here to send e-mail us with report", ((LogEntry) TraceLog.traceLog.get(0)).message);
        assertEquals("Tag ERR: second Exception: boom", ((LogEntry) TraceLog.traceLog.get(1)).message);
        // Entries are inserted after the hint, so the oldest is at the highest index.
        assertEquals("BsvTrace: first", ((LogEntry) TraceLog.traceLog.get(2)).message);
        for (int i = 0; i < 3100; i++) {
            TraceLog.addMessage("m" + i);
        }
        // After 3100 more messages the list is the hint plus 3000 entries, with m3099, the newest,
        // at index 1.
        assertEquals(3001, TraceLog.traceLog.size());
        assertEquals("m3099", ((LogEntry) TraceLog.traceLog.get(1)).message);
    }

    @Test
    public void secretsAndLongTextsAreCut() {
        // With a limit of 10, nine characters are kept and the full length of 25 is appended.
        assertEquals("abcdefghi...length=25", TraceLog.truncate(10, "abcdefghijklmnopqrstuvwxy"));
        StringBuilder sb = new StringBuilder();
        TraceLog.appendLine(sb, "url", "user=a&password=x", false);
        // Everything after the word password is dropped from the line.
        assertEquals("url: user=a&password ", sb.toString());

        LogEntry entry = new LogEntry("login token=abc password=x");
        sb = new StringBuilder();
        entry.appendTo(sb);
        assertTrue(sb.toString(), sb.toString().endsWith(" login  Token was removed"));
        // CR and LF become _CR_ and _LF_, so the text stays on one line.
        assertEquals("a_CR__LF_b", TraceLog.toSingleLine("a\r\nb"));
    }
}

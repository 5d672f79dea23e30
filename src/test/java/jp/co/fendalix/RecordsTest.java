/*
 * Checks that records survive their text form: a SessionRecord filled through its setters
 * serializes to one comma-separated line and parses back to the same line, and a LogEntry
 * serializes to nothing until fields are set.
 */
package jp.co.fendalix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tracking records: a session record's round trip, a log line. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    @Test
    public void sessionRecordSerializesAndParsesBack() {
        SessionRecord record = new SessionRecord();
        record.setType(2);
        record.setChannel(Channel.APP);
        record.setTitle("stage, one");
        record.setHost("host");
        record.setSender("s");
        record.setReceiver("r");
        record.setStatus(7);
        record.setLabel("l");
        record.setDetail("d");
        record.setExtraInfo("x");
        record.setRatio(0.5);
        record.setRank(3);
        record.setKind("k");
        record.setRemark("note");
        record.setMemo("");
        record.setSessionId("sid");
        record.incrementRetry();
        String line = record.serialize();
        // A limit of -1 keeps trailing empty strings, so empty fields such as the blank memo still
        // count toward the 34.
        assertEquals(34, line.split(",", -1).length);

        SessionRecord back = new SessionRecord();
        back.parse(line);
        // Comparing the re-serialized line checks every field, the retry count included, in one
        // assertion.
        assertEquals(line, back.serialize());
    }

    @Test
    public void logEntryLine() {
        LogEntry entry = new LogEntry();
        // A fresh entry serializes to the empty string rather than a row of separators.
        assertEquals("", entry.serialize());
        entry.setHeader("H");
        entry.setAddress("a,b");
        entry.setUser("u");
        // The comma in the address comes out as %2C so it cannot split a field; unset fields stay
        // empty between commas, and the version and platform constants fill their own slots.
        assertEquals("H,a%2Cb,u,,,," + Constants.VERSION + "," + Constants.PLATFORM + ",", entry.serialize());
    }
}

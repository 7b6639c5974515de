/*
 * Tests for the static Logger and its SimpleLogger sink. Nothing prints until enable is called.
 * Lines take the form "[time] [LEVEL] [tag] message", and throwables and extra values add more
 * lines or text. System.out is swapped for a buffer around each test so the printed lines can be
 * checked.
 */
package com.zj.adx.sdk.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LoggerTest {

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream systemOut;

    @Before
    public void captureOut() {
        systemOut = System.out;
        // Autoflush makes each println appear in the buffer at once.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    String[] lines() {
        String text = out.toString().trim();
        // Trimming first means empty output gives zero lines rather than one empty string.
        return text.isEmpty() ? new String[0] : text.split("\n");
    }

    @Test
    public void printsOnlyAfterEnableWithLevelTagAndExtras() {
        // A fresh sink is set before anything is logged, and this warn comes before enable, so it
        // prints nothing.
        Logger.sink = new SimpleLogger();
        Logger.warn("tag", "quiet");
        assertEquals(0, lines().length);

        Logger.enable();
        Logger.warn("tag", "load failed", new Throwable());
        Logger.debug("tag", "sizes", 3, null);
        String[] lines = lines();
        // The timestamp in brackets may hold only digits, dashes, colons, spaces and dots.
        assertTrue(lines[0], lines[0].matches("\\[[-0-9: .]+\\] \\[WARN\\] \\[tag\\] load failed"));
        // A throwable adds its own line with the same level and tag. For a throwable with no
        // message, the line ends at "Exception: ".
        assertTrue(lines[1], lines[1].endsWith("[WARN] [tag] Exception: "));
        String last = lines[lines.length - 1];
        // Extras follow " | Extra: ", joined by ", ", with null printed as "null". The last line
        // is used because stack-trace lines lie between.
        assertTrue(last, last.endsWith("[DEBUG] [tag] sizes | Extra: 3, null"));
    }

    @Test
    public void aThrowableIsPrintedWithItsMessageAndStackTrace() {
        Logger.sink = new SimpleLogger();
        Logger.enable();
        Logger.error("tag", "load failed", new IllegalStateException("no fill"));
        String[] lines = lines();
        // After the message line and the Exception line, the throwable's own string comes next,
        // followed by its stack frames from this test.
        assertEquals("java.lang.IllegalStateException: no fill", lines[2]);
        assertTrue(lines[3], lines[3].startsWith("\tat com.zj.adx.sdk.logger.LoggerTest."));
    }

    @Test
    public void aMissingTagFallsBackToTheSinkTagThenTheDefault() {
        SimpleLogger sink = new SimpleLogger();
        Logger.sink = sink;
        Logger.enable();
        Logger.info("no tag");
        sink.setTag(LoggerTest.class);
        Logger.error("still no tag");
        String[] lines = lines();
        // With no tag given and none on the sink, the tag is "Logger". After setTag, the simple
        // class name is used.
        assertTrue(lines[0], lines[0].endsWith("[INFO] [Logger] no tag"));
        assertTrue(lines[1], lines[1].endsWith("[ERROR] [LoggerTest] still no tag"));
    }
}

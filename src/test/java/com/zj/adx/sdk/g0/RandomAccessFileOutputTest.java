/*
 * Tests for RandomAccessFileOutput, a FileSink that writes bytes at the current position and
 * supports seek, sync, setLength and close. It can be opened through its Factory or built directly
 * on a File.
 */
package com.zj.adx.sdk.g0;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RandomAccessFileOutputTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesSeeksAndTruncatesOneFile() throws Exception {
        File file = folder.newFile("out.bin");
        // The Factory opens a sink on a file that already exists.
        FileSink sink = new RandomAccessFileOutput.Factory().open(file);
        byte[] hello = "hello world".getBytes(StandardCharsets.US_ASCII);
        sink.write(hello, 0, hello.length);
        sink.sync();
        assertEquals("hello world", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

        sink.seek(0);
        // Only the first byte of "Jx" is written (length 1) at offset 0, so the file reads "Jello
        // world". setLength(5) then cuts it to "Jello".
        sink.write("Jx".getBytes(StandardCharsets.US_ASCII), 0, 1);
        sink.sync();
        sink.setLength(5);
        sink.close();
        assertEquals("Jello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void bytesWrittenBeforeASeekStayWhereTheyWereWritten() throws Exception {
        File file = folder.newFile("seek.bin");
        // However the sink holds bytes back, "abc" must land at offsets 0–2 before the seek moves
        // the position, so X replaces only the a.
        FileSink sink = new RandomAccessFileOutput(file);
        sink.write("abc".getBytes(StandardCharsets.US_ASCII), 0, 3);
        sink.seek(0);
        sink.write("X".getBytes(StandardCharsets.US_ASCII), 0, 1);
        sink.close();
        assertEquals("Xbc", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }
}

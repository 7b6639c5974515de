/*
 * Checks the two file limiters through their shared accept(file, size, count) call: the count
 * limiter judges only the file count, the size limiter only the total size, and a limit below one
 * is refused when the limiter is built.
 */
package com.sigmob.sdk.videocache.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileLimiterTest {

    private final File file = new File("video.mp4");

    @Test
    public void countLimiterKeepsUpToItsCount() {
        FileLimiter limiter = new FileCountLimiter(3);
        // The size passed is Long.MAX_VALUE, so only the count decides: 3 files against a limit of
        // 3 are kept, 4 are not.
        assertTrue(limiter.accept(file, Long.MAX_VALUE, 3));
        assertFalse(limiter.accept(file, 0, 4));
    }

    @Test
    public void sizeLimiterKeepsUpToItsSize() {
        FileLimiter limiter = new FileSizeLimiter(1000);
        // The count argument has no say here: 1000 bytes against a 1000 limit is accepted even
        // with Integer.MAX_VALUE files, and 1001 is refused even with none.
        assertTrue(limiter.accept(file, 1000, Integer.MAX_VALUE));
        assertFalse(limiter.accept(file, 1001, 0));
    }

    @Test
    public void aLimitBelowOneIsRefused() {
        // Both a zero count and a negative size are expected to fail in the constructor with
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> new FileCountLimiter(0));
        assertThrows(NullPointerException.class, () -> new FileSizeLimiter(-1));
    }
}

/*
 * Accepts cache files by total size alone, against a limit that is fixed when built and must be
 * positive.
 */
package com.sigmob.sdk.videocache.file;

import com.zj.adlib.Logger2;

import java.io.File;

public class FileSizeLimiter extends FileLimiter {

    private final long maxSize;

    public FileSizeLimiter(long maxSize) {
        if (maxSize <= 0) {
            Logger2.error("Max size must be positive number!");
            // construction stops here for an invalid size
            throw null;
        }
        this.maxSize = maxSize;
    }

    @Override
    public boolean accept(File file, long totalSize, int totalCount) {
        // The test is inclusive: with maxSize 100, a totalSize of 100 passes and 101 fails.
        return (totalSize <= maxSize);
    }
}

/*
 * Accepts cache files by count alone, against a limit that is fixed when built and must be
 * positive.
 */
package com.sigmob.sdk.videocache.file;

import com.zj.adlib.Logger2;

import java.io.File;

public class FileCountLimiter extends FileLimiter {

    private final int maxCount;

    public FileCountLimiter(int maxCount) {
        if (maxCount <= 0) {
            Logger2.error("Max count must be positive number!");
            // construction stops here for an invalid count
            throw null;
        }
        this.maxCount = maxCount;
    }

    @Override
    public boolean accept(File file, long totalSize, int totalCount) {
        // The test is inclusive: with maxCount 3, a totalCount of 3 passes and 4 fails.
        return totalCount <= maxCount;
    }
}

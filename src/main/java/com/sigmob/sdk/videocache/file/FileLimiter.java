/*
 * An abstract policy with one method: each subclass holds its own rule, and callers only ask
 * accept.
 */
package com.sigmob.sdk.videocache.file;

import java.io.File;

/**
 * Decides whether the video cache may keep a file, given the cache's total size and file count.
 */
public abstract class FileLimiter {

    public abstract boolean accept(File file, long totalSize, int totalCount);
}

/*
 * Writes, seeks and resizes all go to one open file, and close ends its use.
 */
package com.zj.adx.sdk.g0;

import java.io.IOException;

/**
 * A file written at a movable position.
 */
public interface FileSink {

    /**
     * Writes count bytes of buffer, starting at offset, at the current position.
     */
    void write(byte[] buffer, int offset, int count) throws IOException;

    /**
     * Writes everything out to the storage device.
     */
    void sync() throws IOException;

    /**
     * Moves the position where the next write lands.
     */
    void seek(long position) throws IOException;

    void setLength(long newLength) throws IOException;

    void close() throws IOException;
}

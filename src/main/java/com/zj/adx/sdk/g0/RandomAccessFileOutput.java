/*
 * Writes a file opened for reading and writing through a RandomAccessFile, with a
 * BufferedOutputStream on the same descriptor so small writes are batched. sync, seek and
 * setLength flush the buffer before acting, which keeps buffered bytes ahead of any position or
 * length change. The Factory opens one of these per file.
 */
package com.zj.adx.sdk.g0;

import com.zj.adx.sdk.h0.FileSinks;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileOutput implements FileSink {
    public final FileDescriptor fd;
    public final BufferedOutputStream out;
    public final RandomAccessFile raf;

    public RandomAccessFileOutput(File file) throws IOException {
        this.raf = new RandomAccessFile(file, "rw");
        this.fd = this.raf.getFD();
        // Writes go through a buffer and reach the file on sync, seek, setLength or close.
        this.out = new BufferedOutputStream(new FileOutputStream(this.raf.getFD()));
    }

    @Override
    public void sync() throws IOException {
        this.out.flush();
        // After the flush, the descriptor sync asks the system to push the written bytes to
        // storage.
        this.fd.sync();
    }

    @Override
    public void seek(long position) throws IOException {
        // Buffered bytes belong at the old position, so they go out before it moves.
        this.out.flush();
        this.raf.seek(position);
    }

    @Override
    public void close() throws IOException {
        // The stream closes first so its pending bytes are written while the descriptor is still
        // open.
        this.out.close();
        this.raf.close();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        this.out.write(buffer, offset, count);
    }

    @Override
    public void setLength(long newLength) throws IOException {
        // Flushing first means a length change also applies to bytes written just before it.
        this.out.flush();
        this.raf.setLength(newLength);
    }

    public static class Factory implements FileSinks.Opener {
        @Override
        public FileSink open(File file) throws IOException {
            return new RandomAccessFileOutput(file);
        }

        @Override
        public boolean isSupported() {
            return true;
        }
    }
}

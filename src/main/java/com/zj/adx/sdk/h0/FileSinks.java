/*
 * Groups the Opener contract, through which callers get a FileSink for a File after checking
 * isSupported.
 */
package com.zj.adx.sdk.h0;

import com.zj.adx.sdk.g0.FileSink;

import java.io.File;
import java.io.IOException;

public class FileSinks {

    /**
     * Opens a file as a FileSink.
     */
    public interface Opener {

        /**
         * Throws IOException when the file cannot be opened.
         */
        FileSink open(File file) throws IOException;

        /**
         * False when this opener cannot be used on the device.
         */
        boolean isSupported();
    }
}

/*
 * Static helper that drains an input stream into a byte array.
 */
package com.caltania.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamUtils {
    // 读取流中的全部字节
    public static byte[] copyToByteArray(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 8];
        int read;
        // Reads 8 KiB chunks until read returns -1; the stream is not closed here, so closing it
        // stays with the caller.
        while ((read = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, read);
        }
        return outStream.toByteArray();
    }
}

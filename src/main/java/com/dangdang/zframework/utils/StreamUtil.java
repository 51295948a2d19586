/*
 * Reads an InputStream fully into a byte array and then closes it.
 */
package com.dangdang.zframework.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] readBytes(InputStream inputStream) {
        return readStream(inputStream);
    }

    /**
     * Returns null for a null stream or on a read error. The caller's stream is closed in every
     * case.
     */
    private static byte[] readStream(InputStream inputStream) {
        byte[] buffer = null;
        if (inputStream != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int size = 2048;
            byte[] bytes = new byte[size];
            try {
                // Reuses size as the count from each read; the loop ends when read returns -1.
                while ((size = inputStream.read(bytes)) >= 0) {
                    bos.write(bytes, 0, size);
                }
                buffer = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(inputStream);
                closeQuietly(bos);
            }
        }
        return buffer;
    }

}

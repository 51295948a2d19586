/*
 * Decompresses GZIP data held in memory into a byte array.
 */
package com.dangdang.zframework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * GZip解压
 */
public class GZipUtil {

    /**
     * Gzip解码
     * 
     * @return 解压后的字节数组，输入为空或解压失败时为null
     */
    public static byte[] gunzip(byte[] in) throws IOException {
        byte[] outBuff = null;
        // Null or empty input skips decoding and returns null.
        if (in != null && in.length > 0) {
            ByteArrayOutputStream out = null;
            ByteArrayInputStream bin = null;
            GZIPInputStream gzin = null;
            try {
                out = new ByteArrayOutputStream();
                bin = new ByteArrayInputStream(in);
                gzin = new GZIPInputStream(bin);
                byte[] buffer = new byte[2048];
                int offse;
                // Reads in 2048-byte chunks until read returns -1, appending each chunk to the
                // output buffer.
                while ((offse = gzin.read(buffer)) >= 0) {
                    out.write(buffer, 0, offse);
                }
                outBuff = out.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    out.close();
                }
                if (gzin != null) {
                    gzin.close();
                }
                if (bin != null) {
                    bin.close();
                }
            }
        }
        return outBuff;
    }

}

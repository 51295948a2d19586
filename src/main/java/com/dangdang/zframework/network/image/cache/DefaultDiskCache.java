/*
 * Maps a URL to one file through getFile, which every public method uses, so reads, writes, checks
 * and deletes for a URL all touch the same file. getDirectory is asked again on each call, so a
 * subclass that overrides getDir moves every entry. getDrawable decodes that file, and putDrawable
 * writes to a temporary file first, then renames it.
 */
package com.dangdang.zframework.network.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dangdang.zframework.BaseApplication;
import com.dangdang.zframework.log.LogM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One file per URL under the application's cache directory ("images"), named by the MD5 of the
 * URL. Bitmaps with alpha are stored as PNG, the others as JPEG.
 */
public class DefaultDiskCache implements IDiskCache {

    public DefaultDiskCache() {
    }

    /**
     * The folder of the cached files; an app may keep its images elsewhere.
     */
    protected File getDir() {
        return new File(BaseApplication.getInstance().getCacheDir(), "images");
    }

    private File getFile(String url) {
        return new File(getDir(), md5(url));
    }

    @Override
    public Drawable getDrawable(String url) {
        File file = getFile(url);
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // decodeFile gives null for an empty or undecodable file, so a bad entry reads as a miss.
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap);
    }

    @Override
    public void putDrawable(String url, Drawable drawable) {
        // This also skips null, since null is not an instance of any class.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File file = getFile(url);
        File dir = file.getParentFile();
        dir.mkdirs();
        // Written beside the target and renamed, so a reader never decodes a half-written file.
        File temp = new File(dir, file.getName() + ".tmp" + Thread.currentThread().getId());
        OutputStream out = null;
        try {
            // The temp name carries the thread id, so two threads saving the same URL write
            // separate files.
            out = new FileOutputStream(temp);
            // Quality 90 affects only JPEG; PNG is lossless and ignores it.
            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Cleared so the finally block does not close the stream a second time.
            out = null;
            // If the rename fails, the temp file is dropped and any earlier file stays.
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } catch (IOException e) {
            LogM.logError(e.toString());
            temp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getFilePath(String url) {
        // The path is given whether or not the file exists yet.
        return getFile(url).getAbsolutePath();
    }

    @Override
    public boolean exists(String url) {
        File file = getFile(url);
        // A zero-length file counts as absent here, though getDrawable only checks isFile.
        return file.isFile() && file.length() > 0;
    }

    @Override
    public void delete(String url) {
        getFile(url).delete();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The masks keep negative bytes right, e.g. -1 gives "ff", so 16 digest bytes
                // always make 32 lowercase hex characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

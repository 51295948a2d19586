/*
 * Builds the app's file-system paths and does small file reads and writes on them. Most paths hang
 * off getAppRootPath, which picks a ddOriginal folder on external storage when it is mounted and
 * otherwise the app's private files directory, so the same call can give different locations as
 * the storage state changes. Book store cache strings are stored as serialized Java String objects
 * in files named by a cache key, written by saveStringCache and read back by readStringCache.
 * Read-file assets, the boot image and the online-environment book store folder live under the
 * internal root.
 */
package com.dangdang.original.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.dangdang.original.OriginalConfig;
import com.dangdang.zframework.BaseApplication;
import com.dangdang.zframework.utils.StreamUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class DDFileManager {

    /**
     * Only the first entry is consulted, by isTxtFile and getFileIdPrefix.
     */
    public static final String[] textExtensions = {".txt"};
    /**
     * getBootBitmap accepts a decoded image only when it is strictly wider than this and strictly
     * taller than minBitmapHeight; both limits are public and non-final, so they can be changed at
     * runtime.
     */
    public static int minBitmapWidth = 320;
    public static int minBitmapHeight = 480;

    /**
     * Reads the whole file and decodes it as UTF-8; returns null if the file cannot be opened.
     */
    public static String readFileToString(File file) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buffer = StreamUtil.readBytes(is);
            return new String(buffer, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the null-returning paths, so the stream is closed
            // either way.
            closeQuietly(is);
        }
    }

    /**
     * 提取无后缀文件名
     *
     * @param filePath 文件全路径
     * @return 无后缀文件名
     */
    public static String getFileNameWithoutExtension(String filePath) {
        // Takes everything after the last '/', or the whole string when there is none because
        // lastIndexOf gives -1 and the start becomes 0; "/sdcard/a/b.tar.gz" gives "b.tar.gz".
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        // Cuts only at the last dot, so "b.tar.gz" becomes "b.tar", and a name like ".nomedia"
        // becomes the empty string.
        if (fileName.lastIndexOf(".") != -1) {
            return fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * Accepts a stream that was never opened and logs close errors instead of throwing them, so it
     * can be called from finally blocks.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }

        try {
            c.close();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * sdcard是否被挂载
     */
    public static boolean isSdCardMounted() {
        // True only for the read-write mounted state; a read-only mount counts as not mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * 将书城数据缓存下来
     *
     * @param str          缓存字符形式数据内容
     * @param cacheKeyName 缓存文件名称
     * @return 固定返回false
     */
    public static boolean saveStringCache(String str, String cacheKeyName) {
        // Nothing is written without mounted external storage, which also means the cache path
        // below resolves under the external root.
        if (!isSdCardMounted()) {
            return false;
        }
        File dir = new File(getBookStoreCachePath());
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the file
            // below throws FileNotFoundException, which is caught.
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // The cache path ends with a separator, so the key names a file inside it; an existing
            // file with that key is overwritten.
            File file = new File(getBookStoreCachePath() + cacheKeyName);
            fos = new FileOutputStream(file);
            // The string is Java-serialized rather than written as plain text, so readStringCache
            // must read it back with ObjectInputStream.
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(str);
            // Closing the object stream flushes its buffered header and data into the file; if
            // writeObject throws, only fos is closed by the finally block.
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
        return false;
    }

    /**
     * 生成并得到zip文件
     *
     * @param legalTxtPath        文件夹路径
     * @param transforFileNameStr 要生成的zip文件的文件名前缀
     */
    public static File createZipFile(String legalTxtPath,
                                     String transforFileNameStr) {
        // A prefix of "book1" yields "book1.zip" inside legalTxtPath.
        transforFileNameStr += ".zip";
        File zipTxtFile = new File(legalTxtPath, transforFileNameStr);
        try {
            // An existing file is reused, not truncated; if creation fails, for example because
            // the folder is missing, the error is logged and the File is still returned.
            if (!zipTxtFile.exists()) {
                zipTxtFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return zipTxtFile;
    }

    /**
     * 读入缓存数据字符串
     *
     * @param cacheKeyName 缓存文件关键字
     */
    public static String readStringCache(String cacheKeyName) {
        // Builds the same path as saveStringCache, but without the mount check, so with storage
        // absent it looks under the internal root.
        File file = new File(getBookStoreCachePath() + cacheKeyName);
        // The empty string, not null, is returned for a missing, empty or unreadable cache file.
        String str = "";
        if (file.exists() && file.length() > 0) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ObjectInputStream in = new ObjectInputStream(fis);
                str = (String) in.readObject();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fis);
            }
        }
        return str;
    }

    public static String getOriginalWifiPath() {
        // Gives the empty string rather than null when storage is unmounted, so callers must test
        // for it.
        if (isSdCardMounted()) {
            String originalWifiDirPath = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/originalwifi";
            return originalWifiDirPath;
        } else {
            return "";
        }
    }

    public static boolean isTxtFile(String filePath) {
        // Lowercasing with Locale.US keeps the match stable whatever the device language, so
        // "A.TXT" counts as text.
        if (filePath.toLowerCase(Locale.US).endsWith(textExtensions[0])) {
            return true;
        }
        return false;
    }

    public static String getStorageRootPath() {
        if (isSdCardMounted()) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            // Falls back to the filesystem root when external storage is unmounted.
            return "/";
        }
    }

    public static String getFileIdPrefix(String filePath) {
        // Any path not ending in .txt, ignoring case, gets the pdf prefix; "x.epub" gives
        // "pdf_id_".
        return filePath.toLowerCase(Locale.US).endsWith(textExtensions[0]) ? "txt_id_"
                : "pdf_id_";
    }

    public static boolean hasIdPrefix(String fileName) {
        // Matches the two prefixes produced by getFileIdPrefix, case-sensitively.
        return fileName.startsWith("txt_id_") || fileName.startsWith("pdf_id_");
    }

    public static String getAppRootPath() {
        String appName = "ddOriginal";
        String rootPath = "";
        // Both branches end with a separator, so callers append names directly.
        if (isSdCardMounted()) {
            rootPath = Environment.getExternalStorageDirectory() + File.separator + appName + File.separator;
        } else {
            rootPath = getInternalRootPath();
        }
        return rootPath;
    }

    private static String getInternalRootPath() {
        String appName = "ddOriginal";
        // Uses the application's private files directory, which needs no mounted storage.
        return BaseApplication.getInstance().getFilesDir() + File.separator + appName + File.separator;
    }

    public static String getImageCachePath() {
        return getAppRootPath() + "ImageCache" + File.separator;
    }

    private static String getBookStoreCachePath() {
        return getAppRootPath() + "BookStoreCache" + File.separator;
    }

    public static String getApkDirPath() {
        // Creates the folder as a side effect on each call before returning its path.
        String apkDir = getAppRootPath() + "apk/";
        File file = new File(apkDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return apkDir;
    }

    public static String getBookPath() {
        return getAppRootPath() + "book" + File.separator;
    }

    public static String getBookDirPath(String bookID) {
        return getAppRootPath() + "book" + File.separator + bookID + File.separator;
    }

    public static String getBookStorePath() {
        // In the online environment the book store sits under the internal root; in any other
        // environment it follows getAppRootPath and may be on external storage.
        return (OriginalConfig.currentEnv.equals(OriginalConfig.onlineEnv) ? getInternalRootPath() : getAppRootPath()) + "undefine" + File.separator
                + "bookstore" + File.separator;
    }

    public static String getReadFileDirPath() {
        return getInternalRootPath() + "undefine" + File.separator + "readfile" + File.separator;
    }

    public static String getOriginalStyleCssPath() {
        return getReadFileDirPath() + "original_style.css";
    }

    public static String getDefaultFontPath() {
        // getReadFileDirPath already ends with a separator, so this path holds a doubled
        // separator.
        return getReadFileDirPath() + File.separator + "default_blue_font.ttf";
    }

    public static String getDictPath() {
        return getReadFileDirPath() + "dict-gbk.xdb";
    }

    public static String getFontDirPath(String fontName, String bookID) {
        String fontDirPath = null;
        try {
            String appName = getAppRootPath();
            File file = new File(appName);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The font name is joined to "font" with no separator, so fontName "kai" and bookID
            // "42" give root/42/fontkai, created if missing.
            File fontFile = new File(file.getAbsolutePath()
                    + File.separator
                    + bookID + File.separator
                    + "font"
                    + fontName);

            if (!fontFile.exists()) {
                fontFile.mkdirs();
            }
            // Absolute path with no trailing separator, unlike the other getters; null is returned
            // only when an exception was caught.
            fontDirPath = fontFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fontDirPath;
    }

    public static String getRulesPath() {
        return getReadFileDirPath() + "rules.ini";
    }

    public static Bitmap getBootBitmap() {
        // A missing, undecodable or too small image gives null.
        if (new File(getBootBitmapPath()).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(getBootBitmapPath());
            // Both limits are strict, so an image of exactly 320 by 480 is rejected.
            if (bitmap != null && bitmap.getWidth() > minBitmapWidth && bitmap.getHeight() > minBitmapHeight) {
                return bitmap;
            }
        }
        return null;
    }

    public static String getBootBitmapPath() {
        // Creates the internal root folder so the returned path can be written to right away.
        File file = new File(getInternalRootPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        return getInternalRootPath() + "boot_bitmap";
    }

    public static long getStorageTotalSize() {
        long totalBlocks = 0;
        long blockSize = 0;
        // Returns -1 when external storage is unmounted, and 0 if StatFs fails, since both factors
        // then stay 0.
        if (isSdCardMounted()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                // The int sizes are widened into long fields before multiplying, so large cards do
                // not overflow.
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return blockSize * totalBlocks;
        } else {
            return -1;
        }
    }

    public static String getFindShareImagePath() {
        // Sits inside the image cache folder, so it follows the same storage choice as
        // getAppRootPath.
        return getImageCachePath() + "find_share.jpg";
    }
}

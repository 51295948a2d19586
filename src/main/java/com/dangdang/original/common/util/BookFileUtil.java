/*
 * Manages the files kept in each book's directory: chapter HTML files, chapters unpacked from zip
 * packages, a chapter list saved as Java serialized objects in chapterlist.obj, and a chapter list
 * read from chapterlist.json. Every path is the directory from DDFileManager.getBookDirPath with a
 * file name appended directly, and the path builders call ensureDirectory first so that directory
 * exists. Chapter files are named bookDirName_chapterId.html by getChapterFilePath, extractZip and
 * parseChapterListJson alike, so a chapter unpacked by extractZip is the file that isChapterCached
 * and the parsed chapter paths point at.
 */
package com.dangdang.original.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.dangdang.original.common.domain.BaseVolume;
import com.dangdang.original.reader.domain.OriginalChapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 书籍文件工具类
 */
public class BookFileUtil {

    /**
     * 获取某一章节文件地址
     *
     * @param bookDirName 书本目录名
     * @param chapterId   章节ID
     * @return 章节文件地址
     */
    public static String getChapterFilePath(String bookDirName, String chapterId) {
        ensureDirectory(bookDirName);

        // No separator is added, so the directory path is used as ending in one; book b1 and
        // chapter 7 give the directory path followed by b1_7.html.
        return DDFileManager.getBookDirPath(bookDirName) + bookDirName + "_" + chapterId + ".html";
    }

    /**
     * 确保存放文件的目录是有效的
     *
     * @param bookDirName 作品目录名
     */
    public static void ensureDirectory(String bookDirName) {
        String dirPath = DDFileManager.getBookDirPath(bookDirName);
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        } else if (!file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
    }

    /**
     * 章节zip包解压
     */
    public static void extractZip(String zipFilePath, String bookDirName, String chapterId) throws Exception {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);

            String zipDir = DDFileManager.getBookDirPath(bookDirName);
            Enumeration<? extends ZipEntry> it = zipFile.entries();
            while (it.hasMoreElements()) {
                ZipEntry entry = it.nextElement();
                if (entry.isDirectory()) {// zip包内的目录
                    continue;                   // 不解压压缩包内的目录
                }

                File file;
                // Any entry ending in html, whatever its folder, is written under the chapter's
                // fixed name, so with several such entries the last one written remains; other
                // entries keep their relative path.
                if (entry.getName().endsWith("html")) {
                    file = new File(zipDir + bookDirName + "_" + chapterId + ".html");
                } else {
                    file = new File(zipDir + entry.getName());
                }

                // 跳过会解压到目录之外的条目
                if (!file.getCanonicalPath().startsWith(new File(zipDir).getCanonicalPath() + File.separator)) {
                    continue;
                }

                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                final int BUFFER_SIZE = 6 * 1024;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    input = zipFile.getInputStream(entry);
                    output = new FileOutputStream(file);

                    int len;
                    byte[] data = new byte[BUFFER_SIZE];
                    // Copies the entry in 6 KB chunks until the stream is exhausted.
                    while ((len = input.read(data, 0, BUFFER_SIZE)) > 0) {
                        output.write(data, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed entry stops the extraction; the outer catch wraps this exception
                    // again before it reaches the caller.
                    throw new Exception(e);
                } finally {
                    if (null != input) {
                        input.close();
                    }
                    if (null != output) {
                        output.close();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            // The zip is closed on both success and failure; an error while closing is only
            // printed.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 序列化保存章节列表
     */
    public static void saveChapterList(String bookDirName, List<BaseVolume> volumeList, List<OriginalChapter> chapterArrayList) {
        // Any previous file is removed first so the new list fully replaces it.
        File file = new File(getChapterListObjPath(bookDirName));
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            file.createNewFile();

            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // Order matters: volumes first, then chapters, which is the order loadChapterList
            // reads them back in.
            oos.writeObject(volumeList);
            oos.writeObject(chapterArrayList);
        } catch (Exception e) {
            // Write errors are printed and not rethrown, so the method returns normally either
            // way.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }

            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 读取序列化的章节列表,返回章节列表的大小
     */
    public static int loadChapterList(String bookDirName, List<BaseVolume> volumeList, List<OriginalChapter> chapterArrayList) {
        // A missing file returns 0 without touching the lists.
        File file = new File(getChapterListObjPath(bookDirName));
        if (!file.exists()) {
            return 0;
        }

        FileInputStream fis = null;
        ObjectInputStream iis = null;
        int chapterCount = 0;
        try {
            fis = new FileInputStream(file);
            iis = new ObjectInputStream(fis);

            // Both lists are appended to, not replaced; if the chapter read fails after this line,
            // the volumes stay added and 0 is returned.
            volumeList.addAll((List<BaseVolume>) iis.readObject());
            List<OriginalChapter> chapterList = (List<OriginalChapter>) iis.readObject();
            chapterArrayList.addAll(chapterList);
            // The count is the list's size after appending, so it includes any chapters the
            // caller's list already held.
            chapterCount = chapterArrayList.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }

            if (iis != null) {
                try {
                    iis.close();
                } catch (IOException ignored) {
                }
            }
        }

        return chapterCount;
    }

    /**
     * 判断作品是否有chapterlist.json文件
     *
     * @param bookDirName 作品目录名
     * @return true 有chapterlist.json文件, false, 无chapterlist.json文件
     */
    public static boolean hasChapterListJson(String bookDirName) {
        File file = new File(getChapterListJsonPath(bookDirName));
        return file.exists() && file.isFile();
    }

    /**
     * 判断作品章节是否已经缓存(已下载)
     *
     * @param bookDirName 作品目录名
     * @param chapterId   章节id
     * @return true 已缓存, false 未缓存
     */
    public static boolean isChapterCached(String bookDirName, String chapterId) {
        File file = new File(getChapterFilePath(bookDirName, chapterId));
        if (file.exists() && file.isFile()) {
            // An empty file counts as not cached and is deleted, so a zero-byte leftover is never
            // reported as cached.
            if (file.length() > 0) {
                return true;
            } else {
                file.delete();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 解析chapterlist.json文件,将卷和章节填充到列表中,并返回total值
     *
     * @param bookDirName    作品目录名
     * @param volumeList     卷列表
     * @param chapterList    章节列表
     * @return 总章节数
     */
    public static int parseChapterListJson(String bookDirName, List<BaseVolume> volumeList, List<OriginalChapter> chapterList) {
        JSONReader reader = null;
        FileReader fileReader = null;
        int chapterCount = 0;
        try {
            // 读取章节列表并填充到卷列表和章节列表中
            fileReader = new FileReader(getChapterListJsonPath(bookDirName));
            reader = new JSONReader(fileReader);
            // The file must be one object whose first value is the volume array; the key before it
            // is read and discarded without checking its name.
            reader.startObject();

            reader.readString();
            reader.startArray();
            while (reader.hasNext()) {
                // Each volume needs volumeId, title and a chapterList array; a missing chapterList
                // makes size() throw, ending the parse with 0 because total comes after the array.
                JSONObject volumeJsonObject = (JSONObject) reader.readObject();

                JSONArray volumeChapterList = volumeJsonObject.getJSONArray("chapterList");
                String volumeId = volumeJsonObject.getString("volumeId");
                String title = volumeJsonObject.getString("title");
                volumeList.add(new BaseVolume(volumeId, title, volumeChapterList.size()));

                for (int i = 0, size = volumeChapterList.size(); i < size; ++i) {
                    OriginalChapter chapter = volumeChapterList.getObject(i, OriginalChapter.class);
                    // The chapter path is built the same way as in getChapterFilePath, so cached
                    // files and parsed chapters agree.
                    chapter.setChapterPath(DDFileManager.getBookDirPath(bookDirName) + bookDirName + "_"
                            + chapter.getId() + ".html");
                    chapterList.add(chapter);
                }
            }
            reader.endArray();

            // After the array, only the key total is kept, as an integer; every other value is
            // read as a string and dropped.
            while (reader.hasNext()) {
                String name = reader.readString();

                if (name.equals("total")) {
                    chapterCount = reader.readInteger();
                } else {
                    reader.readString();
                }
            }
            reader.endObject();

            // The result is the file's total, not the number of chapters parsed; it stays 0 when
            // total is absent or an error occurs before it is read.
            return chapterCount;
        } catch (Exception e) {
            e.printStackTrace();
            return chapterCount;
        } finally {
            if (reader != null) {
                reader.close();
            }

            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除作品的JSON文件
     *
     * @param bookDirName 作品目录名
     */
    public static void deleteChapterListJson(String bookDirName) {
        new File(getChapterListJsonPath(bookDirName)).delete();
    }

    /**
     * 判断作品是否有chapterlist.obj文件
     *
     * @param bookDirName 作品目录名
     * @return true 有chapterlist.obj文件, false, 无chapterlist.obj
     */
    public static boolean hasChapterListObject(String bookDirName) {
        File file = new File(getChapterListObjPath(bookDirName));
        return file.exists() && file.isFile();
    }

    /**
     * Both path builders create the book directory as a side effect, so even the has-checks and
     * deleteChapterListJson can create it.
     */
    private static String getChapterListJsonPath(String bookDirName) {
        ensureDirectory(bookDirName);

        return DDFileManager.getBookDirPath(bookDirName) + "chapterlist.json";
    }

    private static String getChapterListObjPath(String bookDirName) {
        ensureDirectory(bookDirName);

        return DDFileManager.getBookDirPath(bookDirName) + "chapterlist.obj";
    }
}

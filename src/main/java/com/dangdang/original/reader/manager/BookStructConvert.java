/*
 * Saves and restores a book's chapter list as a Java-serialised SeriBook. It lives in a file named
 * "chapterList" under the book's cache path from BookCacheHandle. saveBookStruct copies the
 * chapters and file size out of a TxtBook, serialises them and rewrites the file. loadBookStruct
 * reads the whole file back and deserialises it. Serialisation and stream errors are caught and
 * printed, so loading returns null instead of throwing.
 */
package com.dangdang.original.reader.manager;

import com.dangdang.original.reader.cache.impl.BookCacheHandle;
import com.dangdang.original.reader.domain.TxtBook;
import com.dangdang.original.reader.domain.TxtChapter;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.FileUtil;
import com.dangdang.zframework.utils.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class BookStructConvert
{

    /**
     * Returns null when the file is missing or empty, or when deserialising it fails.
     */
    public static SeriBook loadBookStruct(String bookId)
    {
        SeriBook book = null;

        String bookCachePath = BookCacheHandle.getCachePath(bookId);
        File bookCacheFile = new File(bookCachePath,"chapterList");
        
        if (bookCacheFile.exists()) {
            byte[] objDatas = null;
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(bookCacheFile);
                objDatas = StreamUtil.readBytes(fis);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fis != null) {
                        fis.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            // A zero-length read is handled like a failed one: logged, with null returned.
            if (objDatas != null && objDatas.length != 0) {
                book = (SeriBook)deserialize(objDatas);
            } else {
                LogM.error("BookStruct", " dataToBookStruct in null ");
            }

        }
        return book;
    }

    /**
     * 反序列化对象
     */
    private static Object deserialize(byte[] buf)
    {
        // Any exception while reading the object stream is printed and yields null.
        ByteArrayInputStream bos = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try
        {
            bos = new ByteArrayInputStream(buf);
            ois = new ObjectInputStream(bos);
            obj = ois.readObject();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayInputStream has no effect, and closing ois closes bos as well, so
            // the order of these two calls does not matter.
            closeQuietly(bos);
            closeQuietly(ois);
        }
        return obj;
    }

    private static void closeQuietly(Closeable closeable) {
        try
        {
            if (closeable != null) {
                closeable.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 序列化一个对象
     */
    private static byte[] serialize(Object obj)
    {
        ByteArrayOutputStream ops = null;
        ObjectOutputStream oos = null;
        byte[] buf = null;
        try
        {
            ops = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(ops);
            oos.writeObject(obj);
            buf = ops.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(ops);
            closeQuietly(oos);
        }
        // Null when writing the object failed.
        return buf;
    }

    public static void saveBookStruct(TxtBook book)
    {
        // Books without a chapter list are not saved, and any earlier file stays in place.
        if (book != null && book.hasChapterList()) {

            SeriBook serBook = new SeriBook();
            serBook.setChapters(book.getChapters());
            serBook.setFileSize(book.getFileSize());
            
            byte[] data = serialize(serBook);
            
            String bookCachePath = BookCacheHandle.getCachePath(book.getMediaId());
            File bookCacheFile = new File(bookCachePath,"chapterList");
            // Missing cache directories are created first; an existing file is deleted and
            // recreated so the write starts from an empty file.
            File parent = bookCacheFile.getParentFile();
            if(parent != null && !parent.exists()){
                parent.mkdirs();
            }
            if(bookCacheFile.exists()){
                bookCacheFile.delete();
            }
            try
            {
                bookCacheFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            FileUtil.writeFile(data, bookCacheFile);
            
        }
    }

    /**
     * Only the chapter list and file size are stored; the list and its TxtChapter elements must be
     * serialisable, or serialize returns null.
     */
    public static class SeriBook implements Serializable
    {
        private List<TxtChapter> chapters;

        private long fileSize = 0;

        public final long getFileSize()
        {
            return fileSize;
        }

        public final void setFileSize(long fileSize)
        {
            this.fileSize = fileSize;
        }

        public final void setChapters(List<TxtChapter> chapters)
        {
            this.chapters = chapters;
        }

        public final List<TxtChapter> getChapters()
        {
            return chapters;
        }

    }
}

/*
 * Base for reader book managers that drive the native layout engine through BaseJniWarp, WrapClass
 * and nDRWrap. The constructor prepares the engine from ReadConfig in a fixed order: parse-engine
 * setup, font registration, default font, then colors. Subclasses implement chapter loading, page
 * drawing, hit testing and navigation on top of that engine. Queued tasks live in taskManager,
 * which destroy cancels and discards and reset cancels before reinitialising WrapClass and
 * clearing engine data. GotoPageResult and the listener interfaces carry results back to callers.
 */
package com.dangdang.original.reader.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.manager.OriginalTaskManager;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.domain.PageBitmap;
import com.dangdang.original.reader.font.Font;
import com.dangdang.original.reader.manager.impl.IGetChapterListListener;
import com.dangdang.original.reader.view.ClickResult;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.WrapClass;
import com.dangdang.reader.dread.jni.nDRWrap;
import com.dangdang.zframework.log.LogM;

import java.util.List;
import java.io.Serializable;
import com.dangdang.original.reader.domain.BuyInfo;

/**
 * Description : 封装JNI方法
 */ 
public abstract class BaseBookManager
{
    /**
     * Created per manager; destroy cancels its tasks and sets it to null.
     */
    public OriginalTaskManager taskManager;

    protected BaseJniWarp jniWarp;
    protected WrapClass wrapClass;
    protected Context context;
    
    
    private final Paint paint = new Paint();

    /**
     * Both versions are read once from static BaseJniWarp getters when the manager is built.
     */
    protected int kernelVersion;
    protected int compVersion;

    public BaseBookManager(Context context)
    {
        this.context = context;

        taskManager = new OriginalTaskManager();

        this.jniWarp = new BaseJniWarp();
        wrapClass = new WrapClass(ReadConfig.getInstance());

        // The parse engine is set up with wrapClass before any font or color call goes through
        // jniWarp.
        nDRWrap.initParseEngine(wrapClass);
        
        kernelVersion = BaseJniWarp.getKernelVersion();
        compVersion = BaseJniWarp.getCompVersion();

        // setDefaultFont runs after setFonts, so the last setCurDefaultFont call uses WrapClass's
        // default font rather than one flagged default in the list.
        setFonts(ReadConfig.getInstance().getFonts());
        setDefaultFont();
        setColors(wrapClass.getBgColor(), wrapClass.getForeColor());
    }
    
    /**
     * 设置字体
     * @param fonts 字体文件集合.
     */
    private void setFonts(List<Font> fonts)
    {
        // A null list is logged and skipped; the constructor still sets the default font
        // afterwards.
        if (fonts == null) {
            LogM.d(getClass().getSimpleName(), " setFonts == null ");
            return;
        }
        for (Font font : fonts) {
            String fontName = font.getName();
            String fontSysPath = font.getPath();
            String fontFacename = font.getAlias();

            // A font flagged default goes to setCurDefaultFont and each other font to
            // addBasicFont; if several are flagged, the calls repeat in list order.
            if (font.isDefault()) {
                jniWarp.setCurDefaultFont(fontName, fontSysPath, fontFacename);
            } else {
                jniWarp.addBasicFont(fontName, fontSysPath, fontFacename);
            }
        }
    }

    public abstract void loadChapter(final BaseChapter chapter, final BaseBookManager.ILoadChapterListener l,
                                     final boolean isPrev, final IPageAdapter.DChapterIndex chapterIndex);
    
    public final void setDefaultFont()
    {
        jniWarp.setCurDefaultFont(wrapClass.getDefaultFontName(), wrapClass.getDefaultFontPath(), "");
    }
    
    /**
     * Overridable, and the constructor calls it, so an override runs before the subclass
     * constructor has set its own fields.
     */
    public void setColors(int bgColor, int foreColor)
    {
        jniWarp.setBkForeColor(bgColor, foreColor);
    }

    public abstract PageBitmap getPageBitmap(BaseChapter chapter, int chapterOffset);

    public abstract void getChapterList(IGetChapterListListener listener, int size);

    public abstract IndexRange getIndexRange(BaseChapter  chapter, int chapterOffset);

    public abstract String getPageText(BaseChapter chapter, int chapterOffset, int bookOffset);

    public abstract ClickResult getClickResult(BaseChapter chapter, int chapterOffset, Point point);

    public abstract int[] getSelectionIndexes(BaseChapter chapter, int chapterOffset, Point startPoint, Point endPoint);
    
    /**
     * 绘制指定章节的指定页
     */
    public abstract void drawPage(BaseChapter chapter, int chapterOffset, BaseBookManager.IDrawPageListener listener);
    
    public abstract void gotoPage(GoToParams params, BaseBookManager.IGotoPageListener listener);

    /**
     * 获取选区集合
     */
    public abstract Rect[] getPageRects(BaseChapter chapter, int chapterOffset, int bookStartIndex, int bookEndIndex);


    public abstract Rect[] getSelectionRects(BaseChapter chapter, int chapterOffset, Point startPoint, Point endPoint);

    public abstract BaseChapter getChapter(int chapterId);

    public abstract BaseChapter getCurrentChapter();
    
    
    public abstract BaseChapter getNextChapter(BaseChapter chapter);
    
    public abstract BaseChapter getPrevChapter(BaseChapter chapter);


    public abstract boolean isChapterReady(BaseChapter chapter);

    public abstract boolean isChapterAvailable(BaseChapter chapter);


    public abstract boolean isLastChapter(BaseChapter chapter);

    public abstract BaseChapter getChapterById(String chapterId);

    public abstract int getPageIndexByPoint(BaseChapter chapter, int chapterOffset, Point point);

    /**
     * A second call does nothing because taskManager is already null.
     */
    public void destroy()
    {
        if (taskManager != null) {
            taskManager.cancelAll();
            taskManager = null;
        }
    }

    /**
     * Rebuilds WrapClass from the current ReadConfig and clears the engine data; any exception is
     * printed, and the steps after the one that threw are skipped.
     */
    public final void reset()
    {
        try
        {
            taskManager.cancelAll();

            ReadConfig config = ReadConfig.getInstance();
            wrapClass.init(config);
            jniWarp.resetData();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     *  输出日志
     */
    public final void logInfo(String log)
    {
        LogM.info(getClass().getSimpleName(), log);
    }
    
    /**
     * 设置 JNI 连接对象
     * @param warp
     */
    protected final void setJniWarp(BaseJniWarp warp)
    {
        jniWarp = warp;
    }
    
    /**
     * 创建背景Bitmap
     */
    protected final Bitmap createBackground()
    {
        // Returns a new screen-sized RGB_565 bitmap that the caller owns, filled with the
        // configured background image scaled to the full screen, or with the background color.
        ReadConfig config = ReadConfig.getInstance();
        int width = config.getScreenWidth();
        int height = config.getScreenHeight();
        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(ret);
        Bitmap bgBitmap = config.getBackgroundBitmap();
        // The color fill is used unless the image flag is set and the bitmap is non-null.
        if (config.hasBackgroundImage() && bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, null, new Rect(0,0,width,height), paint);
        } else {
            paint.setColor(ReadConfig.getInstance().getBackgroundColor());
            canvas.drawRect(0, 0, width, height, paint);
        }
        return ret;
    }

    /**
     * Filled by a gotoPage implementation and handed to IGotoPageListener; until the setters run,
     * chapter and indexRange are null and pageIndex is 0.
     */
    public static class GotoPageResult implements Serializable
    {
        private BaseChapter chapter;

        private int pageIndex;

        private IndexRange indexRange;

        /**
         * The manager that produced this result, fixed at construction.
         */
        final BaseBookManager bookManager;

        public GotoPageResult(BaseBookManager bookManager)
        {
            this.bookManager = bookManager;
        }

        public final BaseChapter getChapter()
        {
            return chapter;
        }

        public final void setPageIndex(int pageIndex)
        {
            this.pageIndex = pageIndex;
        }

        public final void setChapter(BaseChapter chapter)
        {
            this.chapter = chapter;
        }

        public final void setIndexRange(IndexRange indexRange)
        {
            this.indexRange = indexRange;
        }

        public final int getPageIndex()
        {
            return pageIndex;
        }

        public final IndexRange getIndexRange()
        {
            return indexRange;
        }

    }

    public interface IDrawPageListener
    {
        /**
         * Delivers the bitmap drawn for the requested chapter and chapterOffset.
         */
        public void onPageDrawn(BaseChapter chapter, int chapterOffset, PageBitmap pageBitmap);
    }

    public interface IGotoPageListener
    {
        public void onGotoPageResult(BaseBookManager.GotoPageResult gotoPageResult);
    }

    public interface ILoadChapterListener
    {
        /**
         * Success reports a task id with the request code; failure gives the request code, an
         * error text and BuyInfo.
         */
        public void onChapterLoaded(String taskId, int requestCode);

        public void onChapterLoadError(int requestCode, String error, BuyInfo buyInfo);
    }
}

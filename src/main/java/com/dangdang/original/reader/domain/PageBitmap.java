package com.dangdang.original.reader.domain;

import android.graphics.Bitmap;

import com.dangdang.zframework.utils.BitmapUtil;

import java.io.Serializable;

/**
 * A drawn page and the element range it shows. The bitmap is not serialized; the object travels
 * in Bundles within the process only.
 */
public class PageBitmap implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Bitmap bitmap;
    private IndexRange pageRange;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public IndexRange getPageRange() {
        return pageRange;
    }

    public void setPageRange(IndexRange pageRange) {
        this.pageRange = pageRange;
    }

    /**
     * Every drawn page shows the chapter title above the text.
     */
    public boolean isShowHeader() {
        return true;
    }

    /**
     * Every drawn page shows the progress line below the text.
     */
    public boolean isShowFooter() {
        return true;
    }

    public void free() {
        BitmapUtil.recycle(bitmap);
        bitmap = null;
    }
}

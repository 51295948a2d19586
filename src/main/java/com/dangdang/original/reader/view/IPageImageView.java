/*
 * Draws a reading page's overlays on top of its content: underlines or a filled selection for note
 * rectangles, handle shadows at the two ends of a selection, note icons, and search highlights.
 * Callers pass notes and selection points through setDrawData, and search data arrives in the
 * protected searchType and searchRects fields. onDraw renders all of it through the shared
 * DrawWrapper, and resetDrawData or recycle clears it. In Line mode, onDraw also adds or removes
 * each note's icon rectangle in NoteHolder, so drawing changes state beyond the canvas.
 */
package com.dangdang.original.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.dangdang.original.R;
import com.dangdang.original.reader.config.PagePadding;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.config.TmpRect;
import com.dangdang.original.reader.domain.NoteHolder;
import com.dangdang.original.reader.domain.NoteRect;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.BitmapUtil;

/**
 * 画布包装View
 */
public abstract class IPageImageView extends IView {

	/**
	 * 页面绘画区域左边界
	 */
	protected float pageLeft;
	
	/**
	 * 页面绘画区域右边界
	 */
	protected float pageRight;
	
	/**
	 * 页面绘画区域上边界
	 */
	protected float pageTop;
	
	/**
	 * 页面绘画区域下边界
	 */
	protected float pageBottom;
	
	/**
	 * 阴影范围
	 */
	protected int shadowOffset;
	
	
	/**
	 * 填色包装器，负责实际绘图
	 */
	protected DrawWrapper drawWrapper = new DrawWrapper();
	
	/**
	 * 绘制方式
	 */
	protected IReadLayout.DrawingType drawingType;
	
	/**
	 * 选中区域的起始点
	 */
	protected IReadLayout.DrawPoint startPoint;
	
	/**
	 * 选中区域的结束点
	 */
	protected IReadLayout.DrawPoint endPoint;
	
	/**
	 * 需要填色的矩形区域
	 */
	protected NoteRect[] noteRects;
	
	/**
	 * 绘制类型
	 */
	protected IReadLayout.DrawingType searchType;
	
	/**
	 * 搜索结果矩形区域
	 */
	protected TmpRect[] searchRects;

	/**
	 * 点评笔记
	 */
	protected Bitmap noteBitmap;

	/**
	 * Icon size is read once in the constructor, so onDraw can place the icon and report its size
	 * to NoteHolder.
	 */
	private int bitmapWidth;
	
	private int bitmapHeight;
	
	/**
	 * 构造器
	 * @param context 渲染资源所用上下文
	 */
	public IPageImageView(Context context) {
		// IView's constructor calls updateLayout from inside super. Its values survive because
		// pageLeft through shadowOffset have no initializers of their own. drawWrapper is only
		// assigned after super returns, so updateLayout must not use it.
		super(context);
		drawWrapper.setContext(context);
		noteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reader_reply);
		bitmapWidth = noteBitmap.getWidth();
		bitmapHeight = noteBitmap.getHeight();
	}

	/**
	 * 绘制阴影
	 * @param canvas
	 * @param radius 区域大小
	 * @param point 起始点
	 * @param textHeight 文字高度
	 * @param isStart 是否为起点
	 */
	private void drawShadow(android.graphics.Canvas canvas, int radius, android.graphics.Point point,
			int textHeight, boolean isStart) {
		// Builds a vertical segment from the selection end's top down past the text by 2 dp. For
		// example, point (100, 200), textHeight 30 and density 2 give (100, 200) to (100, 234).
		// isStart tells DrawWrapper which end the handle belongs to.
		int sx = point.x;
		int sy = point.y;
		int ex = point.x;
		int ey = point.y + textHeight + (int) (getDensity() * 2);
		drawWrapper.drawShadow(canvas, sx, sy, ex, ey, radius, isStart);
	}
	
	private void drawSearchRects(android.graphics.Canvas canvas, TmpRect tmpRect) {
		// Null entries are skipped, and every rect of a TmpRect is highlighted with that TmpRect's
		// type.
		if (tmpRect == null) {
			return;
		}
		for (Rect r : tmpRect.getRects()) {
			int sx = r.left;
			int ex = r.right;
			int sy = r.top;
			int ey = r.bottom;
			drawWrapper.drawSearchRect(canvas, sx, sy, ex, ey, tmpRect.getType());
		}
	}

	private static boolean isPointVisible(IReadLayout.DrawPoint point) {
		return point != null && point.isVisible();
	}

	private static boolean isArrayEmpty(Object[] objs) {
		return objs == null || objs.length == 0;
	}
	
	private boolean hasSearchRects() {
		return searchType != null && !isArrayEmpty(searchRects);
	}
	
    private boolean hasNoteRects() {
    	return drawingType != null && !isArrayEmpty(noteRects);
	}

	@Override
	public final void updateLayout() {
		// Page bounds are the screen size minus padding. For example, width 720 with left padding
		// 40 gives pageLeft 40 and pageRight 680; onDraw keeps note icons at or left of pageRight.
		ReadConfig config = ReadConfig.getInstance();

		int width = config.getScreenWidth();
		int height = config.getScreenHeight();

		PagePadding pagePadding = config.getPagePadding();

		pageLeft = pagePadding.getLeft();
		pageRight = width - pagePadding.getLeft();
		pageTop = pagePadding.getTop();
		pageBottom = height - pagePadding.getBottom();
		// The handle shadow radius is 3 dp, for example 6 px at density 2.
		shadowOffset = (int) (3 * getDensity());
	}
	
	/**
	 * 设置绘制数据
	 * @param type 绘制方式
	 * @param start 起始点
	 * @param end 结束点
	 * @param rects 绘制矩形数组
	 */
	public final void setDrawData(IReadLayout.DrawingType type, IReadLayout.DrawPoint start,
            IReadLayout.DrawPoint end, NoteRect... rects) {
		// The varargs array is stored by reference. A call with no rects stores an empty array,
		// which hasNoteRects treats as nothing to draw.
		drawingType = type;
		startPoint = start;
		endPoint = end;
		noteRects = rects;
	}

	@Override
	public final void logMessage(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }

	public final boolean hasDrawPoints() {
		return startPoint != null || endPoint != null;
	}

	/**
	 * 判断是否存在需要绘制的数据
	 * @return true：存在，实际值反之
	 */
	protected final boolean hasDrawContent() {
		return hasSearchRects() || hasNoteRects();
	}
	
	/**
	 * 清除绘图数据
	 */
	public void resetDrawData() {
		// Clears note and search data together, so hasDrawContent is false afterwards.
		drawingType = null;
		startPoint =null;
		endPoint =null;
		noteRects =null;
		searchType = null;
		searchRects = null;
	}

	/**
	 * 释放资源
	 */
	public void recycle() {
		resetDrawData();
		BitmapUtil.recycle(noteBitmap);
		noteBitmap = null;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	android.graphics.Rect rect = null;
        if (hasNoteRects()) {
            // Line mode underlines each NoteRect rect by rect, 4 dp below its bottom edge.
            if (drawingType == IReadLayout.DrawingType.Line) {
                int sx = 0;
                int ex = 0;
                int sy = 0;
                int ey = 0;
                for (NoteRect noteRect : noteRects) {
                    try {
                        // Coordinates are reset for each note, so a note without rects does not
                        // take the previous note's position; its ex and ey stay 0.
                        sx = 0;
                        ex = 0;
                        sy = 0;
                        ey = 0;
                        Rect[] rects = noteRect.getRects();
                        for (int i = 0, s = rects.length; i < s; i++) {
                            rect = rects[i];
                            sx = rect.left;
                            ex = rect.right;
                            sy = rect.top;
                            ey = rect.bottom;
                            drawWrapper.drawLine(canvas, sx, ey + 4 * getDensity(), ex, ey
                                    + 4 * getDensity());
                        }
                        // After the inner loop, ex and ey hold the last rect's right and bottom
                        // edges, which places the icon at the end of the note.
                        if (noteRect.isHasNote()) {
                            // The anchor is clamped to pageRight, then the icon is moved left by a
                            // third of its width and up by a quarter of its height, using integer
                            // division. For example, ex 700, pageRight 680, ey 500 and a 48x40
                            // icon give picX 664 and picY 490.
                            int x = ex >= pageRight ? (int) pageRight : ex;
                            int y = ey;

                            float picX = x - bitmapWidth * 1 / 3;
                            float picY = y - bitmapHeight / 4;
                            drawWrapper.drawNoteBitmap(canvas, noteBitmap,
                            		picX, picY);
                            // Records the icon's rectangle under chapter, page and flag. Notes
                            // without a note remove their entry instead, which keeps NoteHolder
                            // matching what is drawn.
                            NoteHolder.getHolder().addPicRect(noteRect.getChapterIndex(),
                                    noteRect.getPageIndexInChapter(),
                                    noteRect.getFlag(), bitmapWidth, bitmapHeight, picX, picY);
                        } else {
                            NoteHolder.getHolder().deleteNoteRect(noteRect.getChapterIndex(),
                            		noteRect.getPageIndexInChapter(), noteRect.getFlag()
                            );
                        }
                    } catch (Exception e) {
                        // A failure on one note is printed, and the loop goes on to the next note.
                        e.printStackTrace();
                    }
                }
            } else if (drawingType == IReadLayout.DrawingType.Shadow) {
                // Shadow mode uses only the first NoteRect. It fills each of its rects and keeps
                // the first and last to place the selection handles.
                Rect[] rects = noteRects[0].getRects();
                Rect firstRect = null;
                Rect lastRect = null;
                for(int i=0,s=rects.length;i<s;i++){
                    rect = rects[i];
                    int sx=rect.left;
                    int ex=rect.right;
                    int sy=rect.top;
                    int ey=rect.bottom;
                    if (drawingType == IReadLayout.DrawingType.Line) {
                        drawWrapper.drawLine(canvas, sx, ey + 4 * getDensity(), ex, ey
                                + 4 * getDensity());
                    } else if (drawingType == IReadLayout.DrawingType.Shadow) {
                        this.drawWrapper.drawRect(canvas, sx, sy, ex, ey);
                    }
                    firstRect = i==0?rect:firstRect;
                    lastRect = i==s-1?rect:lastRect;
                }
                if (drawingType == IReadLayout.DrawingType.Shadow){
                    // 使不显示点时，不出现阴影
                    int radius = shadowOffset;
                    // The start handle hangs from the first rect's top-left corner and the end
                    // handle from the last rect's top-right corner, each spanning that rect's
                    // height.
                    if (isPointVisible(startPoint)){
                        Point point = new Point(firstRect.left, firstRect.top);
                        int textHeight = firstRect.bottom - firstRect.top;
                        this.drawShadow(canvas, radius, point, textHeight, true);
                    }

                    if (isPointVisible(endPoint)){
                        Point point = new Point(lastRect.right, lastRect.top);
                        int textHeight = lastRect.bottom - lastRect.top;
                        this.drawShadow(canvas, radius, point, textHeight, false);
                    }
                }
            }
        }
    	
    	// Search highlights are drawn after the notes, so they paint over them.
    	if (hasSearchRects() && searchType == IReadLayout.DrawingType.ShadowSearch) {
    		for(TmpRect tmpRect : searchRects) {
    			drawSearchRects(canvas, tmpRect);	
    		}
    	}
    }
}

/*
 * Turns touch gestures on the reading view into page turns, text selection and note actions. A
 * long press selects the text under the finger and sets the left and right cursor points, and
 * later moves drag one of those points. Each redraw goes through readLayout.layoutPage with
 * highlight rects from pageAdapter. On release, the cursor points become ordered character indexes
 * (noteStart, noteEnd, selectedText) and a floating window opens. Its floatingOperation callbacks
 * save, share, copy or delete notes using that shared state and currentNote. controllerHolder
 * tracks how long the finger stays in a screen corner and moves the selection across pages. Taps
 * outside a selection resolve links, images and existing notes first, and otherwise run a
 * page-turn function code.
 */
package com.dangdang.original.reader.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.dangdang.ddsharesdk.SimpleShareListener;
import com.dangdang.ddsharesdk.domain.ShareData;
import com.dangdang.original.R;
import com.dangdang.original.cloud.MarkNoteManager.OperateType;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.domain.OriginalShareData;
import com.dangdang.original.common.util.ShareUtil;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.DDReadApp.IReaderEventListener;
import com.dangdang.original.reader.activity.BookNoteActivity;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.adapter.IPageAdapter.DDirection;
import com.dangdang.original.reader.adapter.IPageAdapter.DPageIndex;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.BookNote;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.domain.NoteHolder;
import com.dangdang.original.reader.domain.NoteHolder.NoteFlag;
import com.dangdang.original.reader.domain.NoteHolder.NotePicRect;
import com.dangdang.original.reader.domain.TextSelectionCursor;
import com.dangdang.original.reader.function.impl.DDFunctionManager;
import com.dangdang.original.reader.holder.ControllerHolder;
import com.dangdang.original.reader.view.ClickResult;
import com.dangdang.original.reader.view.DDGestureDetector.IGestureDectetorListener;
import com.dangdang.original.reader.view.IReadLayout;
import com.dangdang.original.reader.view.IReadLayout.DrawingType;
import com.dangdang.original.reader.view.barrage.BarrageWindow;
import com.dangdang.original.reader.view.window.DDWindowManager;
import com.dangdang.original.reader.view.window.FloatingWindow;
import com.dangdang.original.reader.view.window.NoteWindow;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.DRUiUtility;

import java.util.Date;
import java.util.List;

public class DDGestureDectetorListener implements IGestureDectetorListener {
    /**
     * System double-tap timeout in milliseconds. It drops a second image tap that comes too soon
     * and blocks a page turn right after an image tap.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Scales the 25-unit cursor hit threshold in onFingerPress; for example, a density of 2.0
     * gives a 50 px threshold.
     */
    private float density = 1.0F;
    /**
     * Holds corner dwell timing, the indexes and page recorded at long press, and the direction of
     * any cross-page selection move. Several gesture methods read and reset it.
     */
    private ControllerHolder controllerHolder;
    Context context;
    private Point[] cursorPoints = new Point[2];
    /**
     * Start handle of the selection, with rightCursor as the end handle. Either being non-null
     * means hasSelection is true. updateCursorPoint changes these Point objects in place, so they
     * must be non-null whenever a cursor is moved.
     */
    private Point leftCursor;
    /**
     * Set true by onFingerMoveAfterLongPress and false by onFingerLongPress. On release it chooses
     * between saving the underline at once and showing the floating window.
     */
    private boolean moveAfterLongPress = false;
    private Point rightCursor;
    private int screenHeight;
    private int screenWidth;
    /**
     * The handle being dragged, or None when no drag is running; onFingerMove and onFingerRelease
     * branch on it.
     */
    private TextSelectionCursor activeCursor = TextSelectionCursor.None;
    /**
     * Character indexes of the last finished selection, with noteEnd just below; the floating
     * window callbacks read them when a note is added.
     */
    int noteStart = 0;
    int noteEnd = 0;
    /**
     * Text of the current selection or of the tapped note; the copy, share and note-creation
     * callbacks use it.
     */
    String selectedText = "";
    private IReadLayout readLayout;
    IPageAdapter pageAdapter;
    /**
     * Time of the last image tap only; other taps never update it.
     */
    private long lastTapTime;
    /**
     * Note found by the last handleNoteClick hit. The edit, delete and share callbacks act on it,
     * and it stays null until a note is tapped.
     */
    BookNote currentNote;

    /**
     * Screen size is cached here from ReadConfig, and onConfigChanged must refresh it after
     * rotation or resize.
     */
    public DDGestureDectetorListener(final Context context, final IReadLayout readerView, final IPageAdapter pageAdapter) {
        this.context = context;
        this.readLayout = readerView;
        this.pageAdapter = pageAdapter;
        this.density = DRUiUtility.getInstance(this.context).getDensity();
        this.controllerHolder = new ControllerHolder(this.context);
        this.screenWidth = ReadConfig.getInstance().getScreenWidth();
        this.screenHeight = ReadConfig.getInstance().getScreenHeight();
    }

    /* 计算指定的点和左右游标点的距离 */
    private int getCursorDistance(final int x, final int y, final Point point) {
        if (point == null) {
            return Integer.MAX_VALUE;
        }
        final int w = TextSelectionCursor.getWidth(context) / 2;
        final int dx = (x < point.x - w) ? (point.x - w - x) : ((x > point.x + w) ? (x - point.x - w) : 0);
        final int h = TextSelectionCursor.getHeight(context);
        final int dy = (y < point.y) ? (point.y - y) : ((y > point.y + h) ? (y - point.y - h) : 0);
        return Math.max(dx, dy);
    }

    /* 切换页事件 */
    private String getTapZone(final int x) {
        final String nextPage = "nextPage";
        final String previousPage = "previousPage";
        final String showBarrage = "function.code.operationmenu";
        if (x <= this.screenWidth / 3) {
            return previousPage;
        }
        if (x >= this.screenWidth * 2 / 3) {
            return nextPage;
        }
        return showBarrage;
    }

    /* 长按进入划线模式,拖动划线工具到屏幕边缘跨章 */
    private void handleMoveAfterLongPress(final int x, final int y, final DrawingType drawType) {
        final long currentTime = System.currentTimeMillis();
        // The time is recorded before it is checked, so repeated move events inside the corner
        // build up dwell time, and only the event that passes the interval goes on.
        this.controllerHolder.recordTime(currentTime);
        if (!this.controllerHolder.isIntervalElapsed(currentTime)) {
            return;
        }
        final String result = this.getPageTurnAction(x, y);
        // The value from getPageCount serves as the current page index here; it is moved by one to
        // address the neighbouring page.
        int pageIndex = this.pageAdapter.getPageCount();
        final boolean crossChapter;
        // For a nextPage result the flag comes from isAtStart or isPageReady(Next). Any other
        // result, including the menu code from the middle zone, is handled as a backward move and
        // checks isAtEnd.
        if ("nextPage".equals(result)) {
            crossChapter = this.pageAdapter.isAtStart() || this.pageAdapter.isPageReady(DPageIndex.Next);
        } else {
            crossChapter = this.pageAdapter.isAtEnd();
        }
        // hasMoved being true means a cross-page move was already recorded for this selection, so
        // a second cross is not started.
        final boolean maxCross = this.controllerHolder.hasMoved();
        if (crossChapter || maxCross) {
            this.log(" onFingerMoveAfterLongPress CrossChapter=" + crossChapter + ",maxCross=" + maxCross);
            TextSelectionCursor cursor = TextSelectionCursor.Right;
            // The Right cursor follows the finger unless a recorded move went backward, in which
            // case the Left cursor does.
            if (!this.controllerHolder.hasMoved() || this.controllerHolder.isMovingForward()) {
                cursor = TextSelectionCursor.Right;
            } else {
                cursor = TextSelectionCursor.Left;
            }
            this.moveCursor(cursor, x, y);
            return;
        }
        if ("nextPage".equals(result)) {
            ++pageIndex;
        } else {
            --pageIndex;
        }
        // Records the target page so that hasMoved, isMovingForward and getSelectionRange can
        // compare it with the page stored at long press.
        this.controllerHolder.setTouchEnd(pageIndex);
        final DPageIndex pageIndex2 = "nextPage".equals(result) ? DPageIndex.Next : DPageIndex.Previous;
        final Point pointStart = new Point(1, 1);
        final Point pointEnd = new Point(1, 1);
        // These two flags only feed the log line; the drawSelection call works out the same
        // booleans inline.
        final boolean startVisible = "nextPage".equals(result) ? false : true;
        final boolean endVisible = "nextPage".equals(result);
        final Point point = new Point(x, y);
        // Row 0 is the x,y anchor for the selection start on a forward move, and row 1 is the
        // anchor for the end on a backward move.
        final int[][] cornerPoint = this.controllerHolder.getCornerPoints();
        // Moving forward, the finger drags the end (Right) and the start is pinned at corner 0.
        // Moving backward mirrors this, with the end pinned at corner 1.
        if ("nextPage".equals(result)) {
            this.activeCursor = TextSelectionCursor.Right;
            pointStart.x = cornerPoint[0][0];
            pointStart.y = cornerPoint[0][1];
            pointEnd.x = x;
            pointEnd.y = y;
            this.updateCursorPoint(TextSelectionCursor.Left, pointStart.x, pointStart.y);
        } else {
            this.activeCursor = TextSelectionCursor.Left;
            pointStart.x = x;
            pointStart.y = y;
            pointEnd.x = cornerPoint[1][0];
            pointEnd.y = cornerPoint[1][1];
            this.updateCursorPoint(TextSelectionCursor.Right, pointEnd.x, pointEnd.y);
        }
        // The rects are computed for the neighbouring page index, not the current one, because the
        // selection is drawn on the page being turned to.
        final Rect[] highlightRect = this.getChapterRects(this.pageAdapter.getCurrentChapter(), pageIndex, pointStart, pointEnd);

        // Only the handle under the finger is drawn: the start handle when going back, the end
        // handle when going forward.
        this.drawSelection(pageIndex2, drawType, pointStart, !"nextPage".equals(result), pointEnd, "nextPage".equals(result), point, highlightRect);
        this.log(" onFingerMoveAfterLongPress cross " + result + ", isDrawStart=" + startVisible + ",isDrawEnd=" + endVisible);
        // Passes the finger position and true with the page-turn code so the function manager
        // performs the turn for this selection drag.
        callFunction(result, x, y, true);
    }

    /* 增加划线，回调给阅读器 */
    private void addNoteToReader(final int startIndex, final int endIndex, String selectedText, String noteText) {
        final BaseChapter chapter = this.pageAdapter.getCurrentChapter();
        final int chapterIndex = chapter.getIndex();
        final IReaderEventListener l = DDReadApp.getInstance().getEventListener();
        if (null == l) {
            this.log(" onAddNote l == null ");
        } else {
            l.onChapterEvent(chapterIndex, (startIndex < endIndex) ? startIndex : endIndex, (endIndex > startIndex) ? endIndex : startIndex, selectedText, noteText);
        }
    }

    /* 刷新游标位置 */
    private void refreshDrawPoint(final Point point) {
        final IReadLayout.DrawPoint drawPoint = new IReadLayout.DrawPoint(false, point);
        this.readLayout.getCurrentPage();
    }

    /* 更新划线区域位置 */
    private void drawSelection(final DPageIndex pageIndex, final DrawingType drawType, final Point p0, final boolean isDrawStart, final Point p1, final boolean isDrawEnd, final Point p2, final Rect[] rectList) {
        final IReadLayout.DrawPoint aPoint = new IReadLayout.DrawPoint(isDrawStart, p0);
        final IReadLayout.DrawPoint bPoint = new IReadLayout.DrawPoint(isDrawEnd, p1);
        final IReadLayout.DrawPoint leftPoint = new IReadLayout.DrawPoint(true, p2);
        this.readLayout.layoutPage(pageIndex, drawType, aPoint, bPoint, leftPoint, rectList);
    }

    /* 删除划线 */
    protected static void deleteNote(final BookNote note) {
        final long modifyTime = new Date().getTime();
        note.setNoteTime(modifyTime);
        note.setModifyTime(String.valueOf(modifyTime));
        note.setStatus(String.valueOf(3));
        note.setCloudStatus(String.valueOf(-1));
        DDReadApp.getInstance().getMarkNoteManager().operateNote(note, OperateType.DELETE);
    }

    /* 更新划线 */
    private static void updateNote(final BookNote note) {
        final long modifyTime = new Date().getTime();
        note.setNoteTime(modifyTime);
        note.setModifyTime(String.valueOf(modifyTime));
        note.setStatus(String.valueOf(2));
        note.setCloudStatus(String.valueOf(-1));
        DDReadApp.getInstance().getMarkNoteManager().operateNote(note, OperateType.UPDATE);
    }

    /* 更新游标点 */
    private void moveCursor(TextSelectionCursor textSelectionCursor, int x, int y) {
        this.activeCursor = textSelectionCursor;
        this.updateCursorPoint(textSelectionCursor, x, y);
    }

    /**
     * Shortcut for drawing the selection on the current page.
     */
    private void drawCurrentSelection(final DrawingType drawType, final Point point1, final boolean point1Visible, final Point point2, final boolean point2Visible, final Point lastPoint, final Rect[] list) {
        this.drawSelection(DPageIndex.Current, drawType, point1, point1Visible, point2, point2Visible, lastPoint, list);
    }

    /* 设置屏幕滚动状态 */
    private void refreshLayoutState(final boolean enabled, final boolean redraw) {
        this.readLayout.setScrollEnabled(enabled, redraw);
    }

    /**
     * Dispatches a function code string and its arguments through DDFunctionManager and returns
     * its boolean result.
     */
    private static boolean callFunction(String code, Object... args) {
        return DDFunctionManager.getInstance().execute(code, args);
    }

    /* 获取当前页上要划过背景的区域 */
    private Rect[] getSelectionRects(final Point point1, final Point point2) {
        final BaseChapter chapter = this.pageAdapter.getCurrentChapter();
        final int pageIndex = this.pageAdapter.getPageCount();
        return this.getChapterRects(chapter, pageIndex, point1, point2);
    }
    /* 根据划线区域获取背景区域 */
    private Rect[] getChapterRects(final BaseChapter chapter, final int pageIndex, final Point point1, final Point point2) {
        return this.pageAdapter.getHighlightRects(chapter, pageIndex, point1, point2);
    }

    /* 开始划线时显示相应模式的浮动框 */
    private void showCursorWindow(final int startX, final int startY, final boolean left) {
        int minY = startY;
        int maxY = startY;
        if (this.leftCursor != null) {
            minY = maxY;
            if (this.rightCursor != null) {
                minY = Math.min(this.leftCursor.y, this.rightCursor.y);
                maxY = Math.max(this.leftCursor.y, this.rightCursor.y);
            }
        }
        final int fontSize = ReadConfig.getInstance().getFontSize();
        int topOffset = minY - fontSize;
        if (topOffset < 0) {
            topOffset = 0;
        }
        int bottomOffset = maxY + fontSize;
        if (bottomOffset > this.screenHeight) {
            bottomOffset = this.screenHeight;
        }
        DDWindowManager.getInstance().showFloatingWindow(startX, startY, topOffset, bottomOffset, left);
    }

    /* 左右游标拖动时相应游标位置更新 */
    private void updateCursorPoint(final TextSelectionCursor textSelectionCursor, final int x, final int y) {
        // Any value other than Left, including None, moves the right cursor. The Point objects are
        // changed in place, so every reference to them, including cursorPoints, sees the new
        // position.
        if (textSelectionCursor == TextSelectionCursor.Left) {
            this.leftCursor.x = x;
            this.leftCursor.y = y;
        } else {
            this.rightCursor.x = x;
            this.rightCursor.y = y;
        }
    }

    /* 获取划线区域的起始结束字节位置 */
    private int[] getSelectionIndexes(final Point aPoint, final Point bPoint) {
        final BaseChapter chapter = this.pageAdapter.getCurrentChapter();
        final int pageCount = this.pageAdapter.getPageCount();
        return this.pageAdapter.getSelectionIndices(chapter, pageCount, aPoint, bPoint);
    }

    /* 根据翻页方式（水平翻页或垂直翻页）获取点击位置对应的操作 */
    private String getPageTurnAction(final int x, final int y) {
        if (ReadConfig.PageTurnMode.isVertical(ReadConfig.getInstance().getPageTurnMode())) {
            return (y < this.screenHeight * 2 / 3) ? this.getTapZone(x) : "nextPage";
        }
        return this.getTapZone(x);
    }

    /**
     * Orders the two indexes before asking pageAdapter for the text, so callers may pass them
     * either way round; equal indexes are passed as they are.
     */
    final String getSelectedText(final int aIndex, final int bIndex) {
        final BaseChapter chapter = this.pageAdapter.getCurrentChapter();
        final int startIndex = (aIndex > bIndex) ? bIndex : aIndex;
        final int endIndex = (bIndex >= aIndex) ? bIndex : aIndex;
        return this.pageAdapter.getPageContent(chapter, startIndex, endIndex);
    }

    /**
     * Static helper that closes whatever window DDWindowManager shows. The instance
     * dismissWindow(boolean) adds the selection handling.
     */
    private static void dismissWindow() {
        DDWindowManager.getInstance().dismiss();
    }

    /* 单击时判断是否点到了已有的划线或批注图标，点到则显示相应的浮动框 */
    private boolean handleNoteClick(final int x, final int y) {
        BarrageWindow barrageWindow = BarrageWindow.getInstance();
        if (barrageWindow.isAnyShowing()) {
            return false;
        }
        final int chapterIndex = this.pageAdapter.getCurrentChapter().getIndex();
        final IndexRange indexRange = this.pageAdapter.getChapterRange(pageAdapter.getCurrentChapter(), this.pageAdapter.getPageCount());
        final List<BookNote> noteList = DDReadApp.getInstance().getMarkNoteManager().getBookNotes(chapterIndex, indexRange.getStartIndex(), indexRange.getEndIndex());
        if (noteList == null || noteList.size() == 0) {
            return false;
        }
        int state = -1; /* 0 - 字节点击， 1 - 图片点击， -1 - 没有点击到数据 */
        final BaseChapter chapter = this.pageAdapter.getCurrentChapter();
        final int pageIndex = this.pageAdapter.getPageCount();
        final int charIndex = this.pageAdapter.getCharIndexAt(chapter, pageIndex, new Point(x, y));
        final NoteHolder holder = NoteHolder.getHolder();
        final int chapterIndex2 = this.pageAdapter.getCurrentChapter().getIndex();
        final int pageCount = this.pageAdapter.getPageCount();
        // Null unless the tap is on a note icon; in that case every note is tested only against
        // its character range.
        final NotePicRect note = holder.isClickNoteBitmap(chapterIndex2, pageCount, x, y);
        for (final BookNote currentNote : noteList) {
            boolean click = false;
            if(note != null){
                final NoteFlag flag = note.getFlag();
                // The icon belongs to a note only if its chapter and exact start and end indexes
                // all match.
                click = flag.getChapterIndex() == currentNote.getChapterIndex() && flag.getStartIndex() == currentNote.getNoteStart() && flag.getEndIndex() == currentNote.getNoteEnd();
            }
            if(click){
                this.currentNote = currentNote;
                this.selectedText = currentNote.getSourceText();
                state = 1;
                break;
            }else {
                // Both ends are inclusive, so a tap on the note's last character still selects it.
                if (charIndex >= currentNote.noteStart && charIndex <= currentNote.noteEnd) {
                    this.currentNote = currentNote;
                    this.selectedText = currentNote.getSourceText();
                    state = 0;
                    break;
                }
            }
        }
        switch (state){
            case 0:{
                this.showCursorWindow(x, y, false);
                break;
            }
            case 1:{
                final Rect rect = note.getRect();
                final String noteText = this.currentNote.getNoteText();
                // Anchors the note window one third of the way across the icon and at its vertical
                // centre. Example: left 900, right 960, top 100, bottom 140 give (920,120).
                final int bitmapX = (rect.right - rect.left) / 3 + rect.left;
                final int bitmapY = (rect.bottom + rect.top) / 2;
                DDWindowManager.getInstance().showNoteWindow(bitmapX, bitmapY, noteText);
                break;
            }
        }
        return (state == -1) ? false : true;
    }

    /* 获取划线起始结束位置 */
    private int[] getSelectionRange() {
        final Point[] orderedPoints = this.getOrderedCursors();
        final int[] markArray = this.getSelectionIndexes(orderedPoints[0], orderedPoints[1]);

        if(this.controllerHolder.hasMoved()) {
            final int index1 = markArray[0];
            final int index2 = markArray[1];
            if (this.controllerHolder.isMovingForward()) {
                markArray[1] = Math.max(index1, index2);
            } else {
                markArray[1] = Math.min(index1, index2);
            }
            int[] points = controllerHolder.getPoints();
            markArray[0] = this.controllerHolder.isMovingForward() ? points[0] : points[1];
        }
        return markArray;
    }

    /* 划线结束，重置游标点 */
    private void clearCursors() {
        this.leftCursor = null;
        this.rightCursor = null;
    }

    /* 获取按照顺序(从上到下，从左到右)排列的游标点位置 */
    private Point[] getOrderedCursors() {
        Point first = this.leftCursor;
        Point second = this.rightCursor;
        if (this.leftCursor.y > this.rightCursor.y) {
            second = this.leftCursor;
            first = this.rightCursor;
        }
        else {
            if (this.leftCursor.y == this.rightCursor.y) {
                first = ((this.leftCursor.x < this.rightCursor.x) ? this.leftCursor : this.rightCursor);
                second = ((this.leftCursor.x < this.rightCursor.x) ? this.rightCursor : this.leftCursor);
            }
        }
        return new Point[] { first, second };
    }

    /* 当前页是否可以操作，主要由当前章是否存在做判断 */
    private boolean canOperate() {
        final boolean canOperate = this.pageAdapter.getCurrentChapter() != null;
        if (!canOperate) {
            this.log(" isCurrentPageCanOption == false !!! ");
        }
        return canOperate;
    }

    /**
     * Callbacks for the floating selection window. They act on noteStart, noteEnd, selectedText
     * and currentNote as set by the last release or note tap.
     */
    private FloatingWindow.IFloatingOperation floatingOperation = new FloatingWindow.IFloatingOperation() {
        @Override
        public void onHighlight(final boolean addOrEdit) {
            DDGestureDectetorListener.dismissWindow();

            final DDReadApp app = DDReadApp.getInstance();
            final BaseReadBook book = app.getBook();
            final String bookId = book.getMediaId();
            final String bookPath = book.getBookPath();
            final String title = book.getTitle();

            final BookNote note = !addOrEdit ? currentNote : new BookNote();
            if (addOrEdit) {
                note.setBookId(bookId);
                note.setBookPath(bookPath);
                note.setSourceText(selectedText);
                note.setChapterName(pageAdapter.getCurrentChapter().getTitle());
                note.setChapterIndex(pageAdapter.getCurrentChapter().getIndex());
                note.setNoteStart(noteStart);
                note.setNoteEnd(noteEnd);
            }

            final Intent intent = new Intent(app.getContext(), BookNoteActivity.class);
            intent.putExtra("book_name", title);
            intent.putExtra("book_note_save_or_update", addOrEdit);
            intent.putExtra("book_note_author", "TODO" + "\u4f5c\u8005");
            intent.putExtra("book_note_object", note);
            final Activity activity = app.getActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onUnderline(final boolean addOrEdit) {
            dismissWindow();
            BaseReadBook book = DDReadApp.getInstance().getBook();
            String bookName = book.getTitle();
            String selectedText = "";
            String noteText = "";
            if (addOrEdit) {
                UmengStatistics.recordEvent(context, "dd_reader_note_trigger");
                selectedText = DDGestureDectetorListener.this.selectedText;
                refreshLayoutState(true, true);
            }
            else {
                if (currentNote != null) {
                    selectedText = currentNote.getSourceText();
                    noteText = currentNote.getNoteText();
                }
            }
            UmengStatistics.recordEvent(context, "dd_reader_line_share");
            // onAddNote also clears the selection, so the share data built below must not depend
            // on the cursor state.
            onAddNote(addOrEdit, noteText);
            OriginalShareData shareData = new OriginalShareData();
            if (TextUtils.isEmpty(noteText)) {
                shareData.setShareType(1);
            }
            else {
                shareData.setShareType(2);
            }
            shareData.setSaleId(book.getSaleId());
            shareData.setMediaId(book.getMediaId());
            shareData.setAuthor(book.getAuthorPenname());
            shareData.setBookName(bookName);
            shareData.setPicUrl(book.getCoverPic());
            shareData.setLineationContent(selectedText);
            shareData.setNote(noteText);
            shareData.setWxType(2);
            ShareUtil.showShareDialog(context, shareData, new SimpleShareListener() {
                @Override
                public void onShareComplete(Object source, ShareData shareData) {
                    UmengStatistics.recordEvent(context, "dd_reader_line_share_success");
                }
            });
            DDGestureDectetorListener.this.dismissWindow(true);
        }

        @Override
        public void onAddNote(final boolean addOrEdit, String noteText) {
            dismissWindow();
            if (addOrEdit) {
                UmengStatistics.recordEvent(context, "dd_reader_note_trigger");
                log(" onMarkSelected " + noteStart + ", " + noteEnd);
                final int startIndex = noteStart;
                final int endIndex = noteEnd;
                final String selectedText = getSelectedText(startIndex, endIndex);
                addNoteToReader(startIndex, endIndex, selectedText, noteText);
            }
            else if (currentNote != null) {
                currentNote.setNoteText(noteText);
                updateNote(currentNote);
            }
            clearSelection();
            final DrawingType drawType = DrawingType.Line;
            refreshDrawPoint(new Point(0, 0));
        }

        @Override
        public void onBookmark() {
            dismissWindow();
            final BookNote note = currentNote;
            if (note != null) {
                deleteNote(note);
                refreshLayoutState(true, true);
                if (!TextUtils.isEmpty(note.getNoteText())) {
                    final int chapterIndex = note.getChapterIndex();
                    final int pageIndex = pageAdapter.getPageCount();
                    final NoteHolder.NoteFlag refreshFlag = new NoteHolder.NoteFlag();
                    refreshFlag.setChapterIndex(chapterIndex);
                    refreshFlag.setStartIndex(note.getNoteStart());
                    refreshFlag.setEndIndex(note.getNoteEnd());
                    NoteHolder.getHolder().deleteNoteRect(chapterIndex, pageIndex, refreshFlag);
                }
            }
            else {
                DDGestureDectetorListener.this.log(" delete booknote is null ...");
            }
        }

        @Override
        public void onSearch() {
        }

        @Override
        public void onDictLookup() {
        }

        @Override
        public void onCopy() {
            ((ClipboardManager) context.getSystemService("clipboard")).setText(selectedText);
            DDFunctionManager.getInstance().execute("function.code.showtoast", R.string.statu_reader_copy_tips_copy);
            clearSelection();
        }
    };

    /**
     * Callback for the note window shown over a note icon. Action type 1 opens the note editor for
     * currentNote in update mode with request code 1; other action types do nothing.
     */
    private NoteWindow.INoteWindowOperation noteWindowOperation = new NoteWindow.INoteWindowOperation() {
        @Override
        public void onNoteAction(final int nType) {
            if (nType == 1) {
                final DDReadApp app = DDReadApp.getInstance();
                final BaseReadBook book = app.getBook();
                final String bookId = book.getMediaId();
                final String bookPath = book.getBookPath();
                final String title = book.getTitle();

                final boolean addOrEdit = false;
                final BookNote note = !addOrEdit ? currentNote : new BookNote();
                if (addOrEdit) {
                    note.setBookId(bookId);
                    note.setBookPath(bookPath);
                    note.setSourceText(selectedText);
                    note.setChapterName(pageAdapter.getCurrentChapter().getTitle());
                    note.setChapterIndex(pageAdapter.getCurrentChapter().getIndex());
                    note.setNoteStart(noteStart);
                    note.setNoteEnd(noteEnd);
                }

                final Intent intent = new Intent(app.getContext(), BookNoteActivity.class);
                intent.putExtra("book_name", title);
                intent.putExtra("book_note_save_or_update", addOrEdit);
                intent.putExtra("book_note_author", "TODO" + "\u4f5c\u8005");
                intent.putExtra("book_note_object", note);
                final Activity activity = app.getActivity();
                if (activity != null) {
                    activity.startActivityForResult(intent, 1);
                }
            }
        }
    };

    @Override
    public final FloatingWindow.IFloatingOperation getFloatingOperation() {
        return this.floatingOperation;
    }

    public final void log(String log) {
        LogM.d(this.getClass().getSimpleName(), log);
    }

    @Override
    public final void dismissWindow(boolean isLongPressedEvent) {
        if (DDWindowManager.getInstance().isWindowShowing()) {
            dismissWindow();
        }
        if (isLongPressedEvent) {
            if (this.hasSelection()) {
                this.clearSelection();
            }
            else {
                this.refreshLayoutState(false, false);
            }
        }
    }

    /* 触屏点下时，判断是否要开启划线功能 */
    @Override
    public final boolean onFingerPress(final int x, final int y) {
        this.log(" onFingerPress " + x + ", " + y);
        TextSelectionCursor textSelectionCursor = TextSelectionCursor.None;

        final int xyTh = (int)(25.0f * this.density);
        if (this.leftCursor != null && this.rightCursor != null) {
            final float radius = ReadConfig.getInstance().getFontSize();
            final Point point_1 = new Point(this.leftCursor);
            point_1.y += radius / 2.0f;
            final Point point_2 = new Point(this.rightCursor);
            point_2.x += radius;
            point_2.y += radius / 2.0f;
            final int distPre = getCursorDistance(x, y, point_1);
            final int distPost = getCursorDistance(x, y, point_2);
            final TextSelectionCursor textSelectionCursor_1 = TextSelectionCursor.None;
            if (distPost < distPre) {
                if (distPost <= xyTh) {
                    textSelectionCursor = TextSelectionCursor.Right;
                }
            }
            else {
                if (distPre <= xyTh) {
                    textSelectionCursor = TextSelectionCursor.Left;
                }
            }
        }
        else{
            textSelectionCursor = TextSelectionCursor.None;
        }
        if (textSelectionCursor != TextSelectionCursor.None) {
            this.moveCursor(textSelectionCursor, x, y);
            dismissWindow();
        }
        else if (!this.hasSelection() && !DDWindowManager.getInstance().isWindowShowing()) {
            final DDirection direction = DDirection.LeftToRight;
            this.readLayout.scrollToPoint(x, y);
        }
        return true;
    }

    /* 触屏单击时，判断单击事件所做的操作 */
    @Override
    public final boolean onFingerSingleTap(int x, final int y, final long clickTime) {
        this.log(" onFingerSingleTap " + x + ", " + y);

        if (DDWindowManager.getInstance().isWindowShowing()) {
            this.clearSelection();
            dismissWindow();
        } else if (this.canOperate()) {

            final BaseChapter currentChapter = this.pageAdapter.getCurrentChapter();
            final int pageCount = this.pageAdapter.getPageCount();
            final Point point = new Point(x, y);
            final ClickResult clickResult = this.pageAdapter.resolveClick(currentChapter, pageCount, point);
            if (clickResult.isImageClick()) {
                /* 图片单击 */
                final long lastTime = this.lastTapTime;
                this.lastTapTime = clickTime;
                final long timed = clickTime - lastTime;
                if (timed < DDGestureDectetorListener.doubleTapTimeout) {
                    return true;
                }
                final ClickResult.ImageClickResult clickResult2 = (ClickResult.ImageClickResult) clickResult;
                clickResult2.getImageSrc();
                clickResult2.getImageRect();
                clickResult2.getImageIndex();
                return true;
            }
            else if (clickResult.isInnerLabelClick()) {
                /* 标签单击 */
                final ClickResult.InnerLabelClickResult innerLabelClickResult = (ClickResult.InnerLabelClickResult)clickResult;
                innerLabelClickResult.getLabelRect();
                innerLabelClickResult.getLabelText();
                return true;
            }
            else if (clickResult.isInnerGotoClick()) {
                /* 内部页跳转单击 */
                final ClickResult.InnerGotoClickResult clickResult2 = (ClickResult.InnerGotoClickResult)clickResult;
                if (clickResult2.gotoTarget()) {
                    return true;
                }
            }
            else if (clickResult.isToBrowserClick()) {
                /* 浏览器跳转单击 */
                final ClickResult.ToBrowserClickResult clickResult2 = (ClickResult.ToBrowserClickResult)clickResult;
                final String url = clickResult2.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    clickResult2.getUrl();
                    return true;
                }
            }

            /* 判断单击事件是不是
                1：查看划线、 2：页翻动
             */
            if (!this.handleNoteClick(x, y)) {
                final long lastTime = this.lastTapTime;
                // lastTapTime changes only on image taps, so this blocks a page turn shortly after
                // an image tap. Example with a 300 ms timeout: an image tap at 1000 and another
                // tap at 1200 give 200 < 300, so no turn.
                if (clickTime - lastTime >= DDGestureDectetorListener.doubleTapTimeout) {
                    final String action = this.getPageTurnAction(x, y);
                    callFunction(action, new Object[0]);
                }
            }
        }
        return true;
    }

    /* 触屏松开的情况下，判断要做的操作 */
    @Override
    public final boolean onFingerRelease(int x, int y,
                                         boolean fling) {
        this.log(" onFingerRelease " + x + ", " + y + "," + fling);
        if (this.activeCursor != TextSelectionCursor.None) {
            // 游标拖动已经结束
            this.activeCursor = TextSelectionCursor.None;
            final DrawingType drawType = DrawingType.Shadow;
            this.refreshDrawPoint(new Point(x, y));
            int[] indexes = this.getSelectionRange();
            final int startIndex = indexes[0];
            final int endIndex = indexes[1];
            this.noteStart = ((startIndex > endIndex) ? endIndex : startIndex);
            this.noteEnd = ((endIndex >= startIndex) ? endIndex : startIndex);
            this.selectedText = this.getSelectedText(this.noteStart, this.noteEnd);
            this.showCursorWindow(x, y, true);
        } else {
            // 没有在拖动游标
            if (this.hasSelection()) {
                this.refreshLayoutState(true, true);
            }
            this.clearCursors();
            if (DDWindowManager.getInstance().isWindowShowing()) {
                dismissWindow();
            } else {
                this.readLayout.snapToPage(x, fling);
            }
        }
        this.controllerHolder.resetTimer();
        return true;
    }

    @Override
    public final NoteWindow.INoteWindowOperation getNoteWindowOperation() {
        return this.noteWindowOperation;
    }

    /* 划线时用于设置左右游标位置 */
    @Override
    public final boolean onFingerMove(final int x, final int y) {
        boolean flag = false;
        final TextSelectionCursor textSelectionCursor = this.activeCursor;
        if (textSelectionCursor != TextSelectionCursor.None) {
            if (this.controllerHolder.isInCorner(x, y)) {
                this.handleMoveAfterLongPress(x, y, DrawingType.Shadow);
            } else {
                // Leaving the corner resets the timer, so dwell time must build up again on the
                // next corner entry.
                this.controllerHolder.resetTimer();
                this.moveCursor(textSelectionCursor, x, y);
                final Rect[] selectionRects = this.getSelectionRects(this.leftCursor, this.rightCursor);
                if (selectionRects == null || selectionRects.length == 0) {
                    flag = false;
                } else {
                    boolean point1Visible = true;
                    boolean point2Visible = true;
                    if (this.controllerHolder.hasMoved()) {
                        point1Visible = !this.controllerHolder.isMovingForward();
                        point2Visible = !point1Visible;
                    }
                    this.drawCurrentSelection(DrawingType.Shadow, this.leftCursor, point1Visible, this.rightCursor, point2Visible, new Point(x, y), selectionRects);
                    flag = false;
                }
            }
        } else if (!this.hasSelection() && !DDWindowManager.getInstance().isWindowShowing()) {
            this.readLayout.isPointInPage(x, y);
            flag = true;
        }
        return flag;
    }

    /* 获取划线区域的文本 */
    @Override
    public final String getSelectionText() {
        final IndexRange range = this.pageAdapter.getCurrentRange();
        String selectedText = "";
        if (null != range && !range.hasInValid()) {
            selectedText = this.getSelectedText(range.getStartIndex(), range.getEndIndex());
        }
        return selectedText;
    }

    @Override
    public final boolean onFingerLongPress(final int x, final int y) {
        this.log(" onFingerLongPress " + x + ", " + y);
        if (!this.canOperate()) {
            return false;
        }
        if (BarrageWindow.getInstance().isAnyShowing()) {
            return false;
        }
        if (this.activeCursor != TextSelectionCursor.None) {
            return false;
        }
        dismissWindow();
        final Point point1 = new Point(x, y);
        final Point point2 = new Point(x, y);
        final Rect[] selectionRects = this.getSelectionRects(point1, point2);
        if (selectionRects == null || selectionRects.length == 0) {
            return false;
        }
        final Rect firstRect = selectionRects[0];
        final Rect lastRect = selectionRects[selectionRects.length - 1];
        this.leftCursor = new Point(firstRect.left + 1, firstRect.top);
        this.rightCursor = new Point(lastRect.right - 1, lastRect.top);
        this.cursorPoints[0] = this.leftCursor;
        this.cursorPoints[1] = this.rightCursor;
        final Point lastPoint = new Point(x, y);
        this.drawCurrentSelection(DrawingType.Shadow, this.leftCursor, true, this.rightCursor, true, lastPoint, selectionRects);
        this.controllerHolder.resetTouch();
        final int[] points = this.getSelectionIndexes(this.leftCursor, this.rightCursor);
        this.controllerHolder.setPoints(points);
        this.controllerHolder.setTouchStart(this.pageAdapter.getPageCount());
        this.moveAfterLongPress = false;
        if (DDReadApp.getInstance().getEventListener() != null) {
            DDReadApp.getInstance().getEventListener().onPageChanged(y);
        }
        else {
            this.log(" callBackLongPress l == null ");
        }
        return true;
    }

    @Override
    public final boolean hasSelection() {
        final boolean isSelect = this.leftCursor != null || this.rightCursor != null;
        return isSelect;
    }

    /* 划线拖动结束时 增加划线 */
    @Override
    public final boolean onFingerReleaseAfterLongPress(final int x, final int y) {
        this.log(" onFingerReleaseAfterLongPress " + x + ", " + y);
        final int[] selectionRange = this.getSelectionRange();
        this.noteStart = selectionRange[0];
        this.noteEnd = selectionRange[1];
        this.selectedText = this.getSelectedText(selectionRange[0], selectionRange[1]);
        if (this.moveAfterLongPress) {
            UmengStatistics.recordEvent(context, "dd_reader_line");
            this.addNoteToReader(selectionRange[0], selectionRange[1], this.selectedText, "");
            this.refreshLayoutState(true, true);
            this.clearCursors();
            this.activeCursor = TextSelectionCursor.None;
        }
        else {
            this.showCursorWindow(x, y, true);
        }
        final DrawingType drawType = DrawingType.Line;
        this.refreshDrawPoint(new Point(x, y));
        this.controllerHolder.resetTimer();
        return true;
    }

    @Override
    public final void clearSelection() {
        this.clearCursors();
        this.activeCursor = TextSelectionCursor.None;
        this.refreshLayoutState(true, true);
    }

    @Override
    public final boolean onFingerMoveAfterLongPress(final int x, final int y) {
        boolean isInCorner = this.controllerHolder.isInCorner(x, y);
        this.log(" testcrosspage onFingerMoveAfterLongPress " + x + ", " + y + ", left = " + this.leftCursor + ", right = " + this.rightCursor + ", " + isInCorner);
        if (isInCorner) {
            this.handleMoveAfterLongPress(x, y, DrawingType.Line);
        } else {
            this.controllerHolder.resetTimer();

            boolean isMoved = controllerHolder.hasMoved() && !controllerHolder.isMovingForward();
            final TextSelectionCursor cursor = isMoved ? TextSelectionCursor.Left : TextSelectionCursor.Right;
            this.moveCursor(cursor, x, y);
            final Point[] orderedCursors = this.getOrderedCursors();
            final Rect[] selectionRects = this.getSelectionRects(orderedCursors[0], orderedCursors[1]);
            if (selectionRects == null || selectionRects.length == 0) {
                return false;
            }
            this.drawCurrentSelection(DrawingType.Line, orderedCursors[0], true, orderedCursors[1], true, new Point(x, y), selectionRects);
        }
        this.moveAfterLongPress = true;
        return true;
    }

    @Override
    public final void onConfigChanged() {
        this.controllerHolder.refreshRects();
        this.screenWidth = ReadConfig.getInstance().getScreenWidth();
        this.screenHeight = ReadConfig.getInstance().getScreenHeight();
        if (DDWindowManager.getInstance().isWindowShowing()) {
            DDWindowManager.getInstance().dismiss();
        }
    }
}

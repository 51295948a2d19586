/*
 * Shows a list of chapter titles for previewing a reading position, plus a page counter.
 * setChapters installs an adapter that pads the list with a placeholder row at each end, so
 * chapter i sits at list position i + 1. scrollToChapter jumps to a chapter, while showChapter
 * scrolls smoothly to it and updates the counter. The list, the counter and the scroll offset are
 * set in onFinishInflate, so the other methods need inflation to have finished.
 */
package com.dangdang.original.reader.view.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.zframework.view.DDTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DirPreviewToolbar extends RelativeLayout {
    /**
     * Holds the last non-empty list passed to setChapters; the adapter reads it directly.
     */
    List<? extends BaseChapter> chapters;
    private int currentIndex;
    /**
     * Pixel distance from the list top at which the target row is placed when scrolling.
     */
    private int topOffset;
    private ListView chapterList;
    private TextView pageIndicator;
    private DirPreviewAdapter chapterAdapter;
    Context context;
    LayoutInflater inflater;

    public DirPreviewToolbar(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public DirPreviewToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Feeds only the second number of the page counter in showChapter.
     */
    public final void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public final void scrollToChapter(BaseChapter chapter) {
        if ((chapters == null) || (chapters.size() == 0)) {
            return;
        }
        if (chapter == null) {
            return;
        }
        // A chapter missing from the list gives indexOf -1, so the jump goes to the leading
        // placeholder at position 0.
        int index = chapters.indexOf(chapter) + 1; // 首尾各一个空数据
        chapterList.setSelectionFromTop(index, topOffset);
    }

    @SuppressLint("NewApi")
    public final void showChapter(BaseChapter chapter, int position) {
        // Set before the empty checks, so the counter updates even when no scroll follows;
        // position 4 with currentIndex 9 shows 5/10.
        pageIndicator.setText((position + 1) + "/" + (currentIndex + 1));
        if ((chapters == null) || (chapters.size() == 0)) {
            return;
        }
        if (chapter == null) {
            return;
        }
        int index = chapters.indexOf(chapter) + 1; // 首尾各一个空数据

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Looked up and called by reflection. On any of the caught exceptions the trace is
                // printed and the list stays where it is.
                Method method = AbsListView.class.getDeclaredMethod("smoothScrollToPositionFromTop", new Class[] { int.class, int.class });
                method.setAccessible(true);
                method.invoke((AbsListView) chapterList, index, topOffset);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // Older versions jump to the row without animation.
            chapterList.setSelectionFromTop(index, topOffset);
        }
    }

    public final void setChapters(List<? extends BaseChapter> data) {
        // A null or empty list hides the view but keeps the previous chapters and adapter.
        if ((data == null) || (data.size() == 0)) {
            chapterList.setVisibility(View.GONE);
        } else {
            chapterList.setVisibility(View.VISIBLE);
            chapters = data;
            // A new adapter is built on each call so the list rebinds to the new data.
            chapterAdapter = new DirPreviewAdapter();
            chapterList.setAdapter(chapterAdapter);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        chapterList = (ListView) findViewById(R.id.preview_chapters);
        pageIndicator = (TextView) findViewById(R.id.preview_page);
        topOffset = getResources().getDimensionPixelSize(R.dimen.reader_cached_chapters_padding);
    }

    private class DirPreviewAdapter extends BaseAdapter {
        private BaseChapter placeholderChapter = new BaseChapter(); // 首尾占位用的空章节

        /**
         * Example: with 3 chapters the count is 5; positions 0 and 4 are placeholders, and
         * positions 1 to 3 map to chapters 0 to 2.
         */
        private BaseChapter getChapterAt(int position) {
            // 首尾两项为占位的空数据
            if ((position == 0) || (position == chapters.size() + 1)) {
                return placeholderChapter;
            }
            return chapters.get(position - 1);
        }

        @Override
        public int getCount() {
            // 首尾各多一个空数据
            return chapters.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            return getChapterAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= getCount()) {
                notifyDataSetChanged();
                return 0;
            }
            // 判断：有标题则 1，否则 0
            return getChapterAt(position).getTitle() == null ? 0 : 1;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getCount()) {
                notifyDataSetChanged();
                return new View(context);
            }
            int type = getItemViewType(position);
            View view = convertView;
            switch (type) {
                case 0:
                    // ListView passes a convertView only of the same view type, so reusing it as
                    // is never mixes the two layouts.
                    view = (convertView == null) ? inflater.inflate(R.layout.list_item_empty, null) : convertView;
                    break;
                case 1:
                    view = (convertView == null) ? inflater.inflate(R.layout.list_item_chapter, null) : convertView;
                    break;
                default:
                    view = null;
                    break;
            }
            if (view != null) {
                // Both layouts need a preview_chapter_title view, because the title is set for
                // either type.
                DDTextView titleText = (DDTextView) view.findViewById(R.id.preview_chapter_title);
                titleText.setText(getChapterAt(position).getTitle());
            }
            return view;
        }

    }
}

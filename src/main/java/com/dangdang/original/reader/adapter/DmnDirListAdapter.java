/*
 * Supplies the rows of a reader's table of contents, where items is a mixed list of BaseVolume
 * headers and BaseChapter entries passed in through setData. Each kind has its own layout and view
 * type, so a recycled row always matches its item. Volume rows are shown but cannot be selected.
 * Chapter rows show a buy tag or a free tag depending on showLabel. The chapter the reader is on,
 * looked up through DDReadApp's page adapter, is drawn in a highlight color, and text colors
 * follow ReadConfig's night mode at bind time.
 */
package com.dangdang.original.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dangdang.original.R;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.domain.BaseVolume;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDTextView;

import java.util.List;

public class DmnDirListAdapter extends BaseAdapter {
    /**
     * These fields are static, so each new adapter overwrites the colors that every instance
     * reads.
     */
    protected static int volumeTextColor;
    protected static int chapterTextColor;

    protected String logTag;
    protected Context context;
    protected int normalColor = Color.BLACK;
    private LayoutInflater inflater;
    protected int currentChapterColor = Color.BLACK;
    protected int secondaryColor = Color.BLACK;
    protected float fontScale = 1.0f;
    private boolean showLabel;
    private List<Object> items;
    private int paddingHorizontal = 0;
    private int spacing = 0;
    private int paddingVertical = 0;

    static class ViewHolder {

        DDTextView title;
        public DDTextView freeTag;
        public DDTextView buyTag;

    }

    /**
     * Resolves colors and paddings once from the context's resources. logTag is stored in its
     * string form for debug logging.
     */
    public DmnDirListAdapter(Context context, Object logTag) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.paddingHorizontal = UiUtil.dip2px(context, 10);
        this.paddingVertical = UiUtil.dip2px(context, 5);
        this.currentChapterColor = this.context.getResources().getColor(
                R.color.ebook_color_chapter_current);
        this.secondaryColor = this.context.getResources().getColor(
                R.color.topbar_bg_lightgrey);
        this.volumeTextColor = this.context.getResources().getColor(
                R.color.catalog_color_volumn_text);
        this.chapterTextColor = this.context.getResources().getColor(
                R.color.dmn_dir_chaptertext);

        this.logTag = logTag.toString();
    }

    /**
     * The list is held by reference and nothing here notifies the list view. The caller must call
     * notifyDataSetChanged after changing the data or the label mode.
     */
    public final void setData(List<Object> items, boolean showLabel) {
        this.items = items;
        this.showLabel = showLabel;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 1 is a chapter and 0 is any other item, which getView treats as a volume.
     * getViewTypeCount must stay at 2 to match these values.
     */
    @Override
    public int getItemViewType(int position) {
        return (getItem(position) instanceof BaseChapter ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int viewType = getItemViewType(position);
        // Volume rows inflate a layout whose holder has no tag views, so only chapter rows may use
        // freeTag and buyTag.
        if (convertView == null) {
            holder = new ViewHolder();
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.dmn_cataolog_volume,
                        null);
                holder = new ViewHolder();
                holder.title = (DDTextView) convertView
                        .findViewById(R.id.dmn_catalog_title);
            } else if (viewType == 1) {
                convertView = inflater.inflate(R.layout.dmn_cataolog_chapter,
                        null);
                holder = new ViewHolder();
                holder.title = (DDTextView) convertView
                        .findViewById(R.id.dmn_catalog_title);
                holder.freeTag = (DDTextView) convertView
                        .findViewById(R.id.dmn_catalog_free_tag);
                holder.buyTag = (DDTextView) convertView
                        .findViewById(R.id.dmn_catalog_buy_tag);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置目录颜色
        if (ReadConfig.getInstance().isNightMode()) {
            holder.title.setTextColor(Color.WHITE);
        } else {
            holder.title.setTextColor(chapterTextColor);
        }
        Object item = items.get(position);
        if (item instanceof BaseChapter) {
            BaseChapter chapter = (BaseChapter) item;
            String chapterTitle = chapter.getTitle();
            boolean isCurrentChapter = false;
            holder.title.setText(chapterTitle);
            // With showLabel, every chapter shows the buy tag. Otherwise the free tag appears only
            // when getIsFree() is 1. INVISIBLE keeps each tag's layout space while hiding it.
            if (showLabel) {
                holder.buyTag.setVisibility(View.VISIBLE);
                holder.freeTag.setVisibility(View.INVISIBLE);
            } else {
                holder.buyTag.setVisibility(View.INVISIBLE);
                holder.freeTag.setVisibility(chapter.getIsFree() == 1 ? View.VISIBLE
                        : View.INVISIBLE);
            }
            // Any exception while reaching the current chapter, for example when no chapter is
            // loaded, is logged and the row is treated as not current.
            try {
                isCurrentChapter = DDReadApp.getInstance().getPageAdapter()
                        .getCurrentChapter().getIndex() == chapter.getIndex();
            } catch (Exception ex) {
                LogM.d(logTag, ex.toString());
            }
            // Example: if the reader is on chapter index 5, the row whose chapter index is 5 gets
            // currentChapterColor in either mode. Other rows stay white at night, or take
            // catalog_color_chapter_text by day.
            if (isCurrentChapter) {
                holder.title.setTextColor(currentChapterColor);
            } else if (!ReadConfig.getInstance().isNightMode()) {
                holder.title.setTextColor(context.getResources().getColor(
                        R.color.catalog_color_chapter_text));
            }
        } else {
            BaseVolume volume = (BaseVolume) item;
            // 阅读页目录卷名为空的时候显示第一卷
            String volumeTitle = volume.getTitle();
            if(TextUtils.isEmpty(volumeTitle)){
                volumeTitle = "第一卷";
            }
            holder.title.setText(volumeTitle);
        }
        return convertView;
    }

    /**
     * Volume headers return false, so they cannot be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return (getItem(position) instanceof BaseChapter);
    }
}

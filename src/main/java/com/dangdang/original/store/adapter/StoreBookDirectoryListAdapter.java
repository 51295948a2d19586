/*
 * Feeds a book's table of contents to a ListView as one flat list that mixes volume headers with
 * chapter rows. getItemViewType sorts each item into chapter (1) or anything else (0, treated as
 * BaseVolume). getView inflates and fills the matching layout, reusing rows through ViewHolder
 * tags. The purchase flag given with the list decides whether chapter rows show the bought marker
 * or the free marker.
 */
package com.dangdang.original.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.domain.BaseVolume;
import com.dangdang.zframework.utils.UiUtil;

import java.util.List;

public class StoreBookDirectoryListAdapter extends BaseAdapter {
    private Context context;
    private List<Object> items;
    private boolean isBought;
    private int padding = 0;
    public StoreBookDirectoryListAdapter(Context context) {
        this.context = context;
        padding = UiUtil.dip2px(this.context, 5.0F);
    }
    /**
     * A null list is ignored, leaving the previous items and purchase flag in place; no change
     * notification is sent here.
     */
    public final void setItems(List<Object> items,boolean isBought) {
        if (items != null) {
            this.items = items;
           this.isBought=isBought;
        }
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Any item that isn't a BaseChapter gets type 0 and is later cast to BaseVolume, so the
        // list may hold only these two kinds.
        boolean isChapter = getItem(position) instanceof BaseChapter;
        return isChapter ? 1 : 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder = null;
        // Because getViewTypeCount returns 2, ListView hands back only a convertView inflated for
        // the same type, so the tagged holder has the fields this type needs; volume holders leave
        // freeView and stateView null.
        if (convertView == null) {
            holder = new ViewHolder(this);
            if (viewType == 0) {//volume
                convertView = LayoutInflater.from(context).inflate(R.layout.store_book_directory_item1, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.catalog_chapter_title);
            } else if (viewType == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.store_book_directory_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.catalog_chapter_title);
                holder.freeView = (TextView) convertView.findViewById(R.id.catalog_chapter_is_free);
                holder.stateView = (TextView) convertView.findViewById(R.id.catalog_chapter_state);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // refresh view
        if (viewType == 1) {
            //chapter
            BaseChapter chapter = (BaseChapter) getItem(position);
            holder.titleView.setText(chapter.getTitle());
            // When bought, the state marker is shown. When not bought, the state marker is hidden
            // and the free marker follows getIsFree, visible only for the value 1.
            if (isBought) {
                holder.stateView.setVisibility(View.VISIBLE);
            }else{
                holder.stateView.setVisibility(View.INVISIBLE);
                holder.freeView.setVisibility(chapter.getIsFree()==1?View.VISIBLE:View.INVISIBLE);
            }
        } else if (viewType == 0) {
            //volume
            BaseVolume volume = (BaseVolume) getItem(position);
            String title = volume.getTitle();
            // An empty or null volume title is replaced with a fixed first-volume label.
            if (TextUtils.isEmpty(title)) {
                title = "第一卷";
            }
            holder.titleView.setText(title);
        }
        return convertView;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public boolean isEnabled(int position) {
        // Volume headers are not clickable; only chapter rows are enabled.
        boolean isChapter = getItem(position) instanceof BaseChapter;
        return isChapter;
    }

    static class ViewHolder {
        final com.dangdang.original.store.adapter.StoreBookDirectoryListAdapter adapter ;
        TextView freeView;// 免费章节标识
        TextView titleView;
        TextView stateView;// 已购买时显示
    
        ViewHolder (StoreBookDirectoryListAdapter listadapter){
            super();
            this.adapter = listadapter;
        }
    }
}

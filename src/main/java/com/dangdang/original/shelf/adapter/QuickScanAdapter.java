/*
 * Feeds scanned files and folders to an adapter view. Each row shows a type icon and the file
 * name, and files also show a selected or unselected mark. getItem returns null and getItemId
 * returns 0, so callers must read entries by position from the list they passed in. The list is
 * kept by reference, so later changes to it show up after notifyDataSetChanged.
 */
package com.dangdang.original.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.shelf.domain.ScanItem;
import com.dangdang.zframework.view.DDImageView;

import java.util.List;
import java.util.Locale;

public class QuickScanAdapter extends BaseAdapter {
    private Context context;
    private List<ScanItem> items;
    private LayoutInflater inflater;

    public QuickScanAdapter(Context context, List<ScanItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // For a position past the end it asks for a refresh and returns an empty placeholder view
        // instead of indexing the list.
        if (position >= getCount()) {
            notifyDataSetChanged();
            return new View(context); // 返回空视图
        }
        // A new holder is built on every call, but for a recycled view it is replaced by the one
        // stored in the view's tag.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            view = inflater.inflate(R.layout.item_local_book, null);
            holder.icon = (DDImageView) view.findViewById(R.id.book_thumb);
            holder.checkBox = (DDImageView) view.findViewById(R.id.book_status);
            holder.nameText = (TextView) view.findViewById(R.id.book_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ScanItem item = items.get(position);
        String name = item.file.getName();
        // The extension test comes first and uses a US-locale lower-case name, so "A.TXT"-style
        // names match too. A directory whose name ends with that extension therefore also gets the
        // text icon. Any other file gets the zip icon.
        if (name.toLowerCase(Locale.US).endsWith(DDFileManager.textExtensions[0])) {
            holder.icon.setBackgroundResource(R.drawable.icon_ic_file_txt);
        } else if (item.file.isDirectory()) {
            holder.icon.setBackgroundResource(R.drawable.itemdrawable_folder);
        } else {
            holder.icon.setBackgroundResource(R.drawable.zip);
        }

        // Directories never show a selection mark; files show one that follows item.select.
        if (item.file.isDirectory()) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (item.select) {
                holder.checkBox.setBackgroundResource(R.drawable.epub_ico_yixuanze);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.epub_ico_weixuanze_n);
            }
        }
        holder.nameText.setText(name);
        return view;
    }

    class ViewHolder {
        DDImageView icon;
        DDImageView checkBox;
        TextView nameText;
    }
}

/*
 * Feeds a grid with one tile per group and one extra tile at the end for creating a new group.
 * getCount adds one to the group count and getItemViewType marks only the last position as type 1,
 * so createItemView and getItem both branch on that type: the add tile is inflated once and
 * returned unchanged, and getItem gives null for it. Each group tile shows up to four covers of
 * the group's books, the group's name and a formatted book count, with its child views cached in a
 * ViewHolder tag.
 */
package com.dangdang.original.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.ShelfGridView;
import com.dangdang.original.shelf.domain.GroupItem;

import java.util.List;

/**
 * The groups a selection can move to, in list order, with the covers of their first books. The
 * last tile creates a new group.
 */
public class ShelfSelectAdapter extends ShelfBaseAdapter {
    /**
     * May be null, which still yields a single tile, the add tile.
     */
    private List<GroupItem> groups;
    private Context context;
    private LayoutInflater inflater;

    public ShelfSelectAdapter(Context context, List<GroupItem> groups, ShelfGridView gridView, Object loadTag) {
        super.init(context, gridView, loadTag);
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected final View createItemView(int position, View convertView) {
        View view = convertView;
        // A recycled view here is always an add tile, since getViewTypeCount declares two types
        // and views are reused only within their own type.
        if (getItemViewType(position) == 1) {
            if (view == null) {
                view = inflater.inflate(R.layout.shelf_add_group_item, null);
                setBookLayoutParams(view);
            }
            return view;
        }
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.shelf_group_item, null);
            holder = new ViewHolder();
            holder.covers[0] = (ImageView) view.findViewById(R.id.cover1);
            holder.covers[1] = (ImageView) view.findViewById(R.id.cover2);
            holder.covers[2] = (ImageView) view.findViewById(R.id.cover3);
            holder.covers[3] = (ImageView) view.findViewById(R.id.cover4);
            holder.typeName = (TextView) view.findViewById(R.id.label);
            holder.countText = (TextView) view.findViewById(R.id.count);
            // The group tile's edit, selection and update marks have no use when picking a group.
            view.findViewById(R.id.edit_button).setVisibility(View.GONE);
            view.findViewById(R.id.select_count).setVisibility(View.GONE);
            view.findViewById(R.id.book_status_layout).setVisibility(View.GONE);
            view.findViewById(R.id.badge).setVisibility(View.INVISIBLE);
            view.setTag(holder);
            setCoverLayoutParams(view, holder.covers);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        GroupItem item = groups.get(position);
        // Covers fill in order, so for a group of 2 books covers 0 and 1 are shown and loaded,
        // while covers 2 and 3 are hidden and their tags reset to null.
        int i = 0;
        for (; i < holder.covers.length && i < item.list.size(); i++) {
            holder.covers[i].setVisibility(View.VISIBLE);
            loadCover(holder.covers[i], item.list.get(i).getCoverPic(), "168*224");
        }
        for (; i < holder.covers.length; i++) {
            holder.covers[i].setVisibility(View.GONE);
            holder.covers[i].setTag(null);
        }
        holder.typeName.setText(item.type.getName());
        // book_count is a format string that takes the number of books in the group.
        holder.countText.setText(String.format(context.getString(R.string.book_count), item.list.size()));
        return view;
    }

    @Override
    public int getCount() {
        // One more than the group count, so a null or empty list still gives 1 and shows the add
        // tile.
        return (groups == null ? 0 : groups.size()) + 1;
    }

    @Override
    public Object getItem(int position) {
        if (getItemViewType(position) == 1) {
            return null;
        }
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 groups getCount is 4, so position 3 is type 1 and positions 0 to 2 are type 0.
        return position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    class ViewHolder {
        /**
         * Four slots matching cover1 to cover4 in the layout; the fill loop stops at this length,
         * so a group's fifth and later books show no cover.
         */
        ImageView[] covers = new ImageView[4];
        TextView typeName;
        TextView countText;
    }
}

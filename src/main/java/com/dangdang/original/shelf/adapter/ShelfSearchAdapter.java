/*
 * Fills a list with one row per book from a list the caller owns, showing each book's cover,
 * title, author and file state. The constructor hands the context, list view and load tag to the
 * base class's init, and createItemView then uses the base class's loadCover and bindFileState for
 * each row. Rows are recycled through a ViewHolder kept in the view's tag, so the child views are
 * looked up only when a row is first inflated.
 */
package com.dangdang.original.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.ShelfListView;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.view.DDImageView;

import java.util.List;

/**
 * Search results of the shelf, one row per book. The list belongs to the caller, which refills it
 * and calls notifyDataSetChanged.
 */
public class ShelfSearchAdapter extends ShelfBaseAdapter {
    /**
     * Kept as given, not copied, so the caller's later changes show after notifyDataSetChanged;
     * getCount treats null as zero rows, but getItem and createItemView index it directly.
     */
    private List<ShelfBook> books;
    private LayoutInflater inflater;

    public ShelfSearchAdapter(Context context, List<ShelfBook> books, ShelfListView listView, Object loadTag) {
        super.init(context, listView, loadTag);
        this.books = books;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected final View createItemView(int position, View convertView) {
        View view = convertView;
        // A recycled row already carries its ViewHolder as tag; only a freshly inflated row needs
        // the findViewById lookups.
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.shelf_search_item, null);
            holder = new ViewHolder();
            holder.coverImage = (DDImageView) view.findViewById(R.id.book_cover);
            holder.titleText = (TextView) view.findViewById(R.id.book_name);
            holder.authorText = (TextView) view.findViewById(R.id.book_author);
            holder.statusIcon = view.findViewById(R.id.download_status_tag);
            holder.statusText = (TextView) view.findViewById(R.id.download_status_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // position must lie within the list, or List.get throws.
        ShelfBook book = books.get(position);
        loadCover(holder.coverImage, book.getCoverPic(), "186*248");
        // An imported file has no cover, so its name is shown on the default one.
        bindFileState(book.getMediaId(), book.getTitle(), holder.statusIcon, holder.statusText);
        holder.titleText.setText(book.getTitle());
        holder.authorText.setText(book.getAuthorPenname());
        return view;
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row's position, so it stays the same when the list is refilled with
        // other books.
        return position;
    }

    class ViewHolder {
        DDImageView coverImage;
        TextView titleText;
        TextView authorText;
        /**
         * Held as a plain View because only its visibility-type state is handed on to
         * bindFileState, with no TextView cast.
         */
        View statusIcon;
        TextView statusText;
    }
}

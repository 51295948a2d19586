/*
 * Backs the store book list. Each StoreSale row shows the first book of its media list with cover,
 * title, author, blurb and a shelf button that opens the reader. Covers load asynchronously:
 * getView tags the cover view with a prefixed, size-adjusted URL and asks ImageManager for the
 * drawable. When the drawable isn't ready, a placeholder is shown, and drawableListener later
 * posts message 1 to handler, which looks up the view still carrying that tag in listView and sets
 * the image.
 */
package com.dangdang.original.store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSale;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.util.ArrayList;
import java.util.List;

public class StoreBookListAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    private List<StoreSale> books;
    /**
     * Searched by tag when a cover finishes loading; if it is null, loaded covers are dropped.
     */
    View listView;

    public StoreBookListAdapter(Context context, View listView) {
        super();
        this.context = context;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Ignores null books and passes empty strings as the last two arguments of openReadActivity.
     */
    private void openBook(StoreBook book) {
        if (book != null) {
            StoreUtil.openReadActivity(context, book, "", "");
        }
    }

    public final List<StoreSale> getItems() {
        return books;
    }

    public final void appendItems(List<StoreSale> items) {
        if (books == null) {
            books = new ArrayList<StoreSale>();
        }
        // items must not be null, since addAll would throw; the backing list is created on the
        // first append, and each call redraws the list.
        books.addAll(items);
        notifyDataSetChanged();
    }

    public final void clearItems() {
        // Pending cover messages are removed first, so images queued for the old items are not
        // applied after the clear; no redraw is triggered here.
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (books != null) {
            books.clear();
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.store_list_item, null);
            holder = new ViewHolder();
            holder.cover = (DDImageView) convertView.findViewById(R.id.store_list_book_cover);
            holder.title = (EllipsisTextView) convertView.findViewById(R.id.store_list_book_title);
            holder.author = (DDTextView) convertView.findViewById(R.id.store_list_book_author);
            holder.description = (EllipsisTextView) convertView.findViewById(R.id.store_list_book_description);
            holder.shelfButton = (DDTextView) convertView.findViewById(R.id.store_list_book_shelf_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StoreSale sale = books.get(position);
        List<StoreBook> list = sale.getMediaList();
        if (list.size() > 0) {
            final StoreBook book = list.get(0);
            holder.author.setText(book.getAuthorPenname());
            // Recommendation words are preferred; the general description is shown only when they
            // are empty.
            if (!TextUtils.isEmpty(book.getRecommandWords())) {
                holder.description.setText(book.getRecommandWords());
            } else {
                holder.description.setText(book.getDescs());
            }
            holder.title.setText(book.getTitle());
            holder.title.setMaxLines(1);
            holder.description.setMaxLines(2);
            ImageManager imageManager = ImageManager.getInstance();
            String url = book.getCoverPic();
            // The cover URL is adjusted for size "186*248". That adjusted string, not the raw URL,
            // is both the tag suffix and the key given to the image request, so handler can match
            // a finished load to its view.
            String adjusted = ImageManager.adjustUrlForSize(url, "186*248");
            if (!TextUtils.isEmpty(adjusted)) {
                holder.cover.setTag("StoreBookListAdapter" + adjusted);
                Drawable drawable = imageManager.getImageDrawable(adjusted, drawableListener, adjusted);
                if (drawable != null) {
                    holder.cover.setImageDrawable(drawable);
                } else {
                    holder.cover.setImageResource(R.drawable.book_default_180_237);
                }
            } else {
                // Clearing the tag keeps a late load for the row's previous book from matching
                // this recycled view.
                holder.cover.setTag(null);
                holder.cover.setImageResource(R.drawable.book_default_180_237);
            }
            // The button shows read_book when the media id is on the shelf and shelf_dot
            // otherwise; in both cases a click opens the reader.
            if (ShelfUtil.getInstance(context).containsMediaId(book.getMediaId())) {
                holder.shelfButton.setText(R.string.read_book);
            } else {
                holder.shelfButton.setText(R.string.shelf_dot);
            }
            holder.shelfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBook(book);
                }
            });
        }
        return convertView;
    }

    final ImageManager.DrawableListener drawableListener = new ImageManager.DrawableListener() {

        @Override
        public final void onImageLoaded(String url, Drawable drawable) {
            // Null drawables are ignored. The result is posted to handler so that the view update
            // runs on the handler's thread, not on the thread that delivered the image.
            if (drawable != null) {
                ImageHolder holder = new ImageHolder();
                holder.tag = url;
                holder.drawable = drawable;
                Message message = handler.obtainMessage(1);
                message.obj = holder;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Built by the no-argument Handler constructor during adapter construction, so it runs on that
     * thread's Looper. A row recycled to another URL no longer carries the matching tag and is
     * skipped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 1:
                if (listView != null) {
                    ImageHolder holder = (ImageHolder) message.obj;
                    if (holder != null) {
                        DDImageView imageView = (DDImageView) listView.findViewWithTag("StoreBookListAdapter" + holder.tag);
                        if (imageView != null) {
                            imageView.setImageDrawable(holder.drawable);
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Carries a loaded URL and its drawable from drawableListener to handler.
     */
    static class ImageHolder {
        String tag;
        Drawable drawable;
    }

    static class ViewHolder {
        DDImageView cover;
        EllipsisTextView title;
        DDTextView author;
        EllipsisTextView description;
        DDTextView shelfButton;
    }
}

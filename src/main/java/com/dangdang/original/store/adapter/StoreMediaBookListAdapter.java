/*
 * Binds StoreBook entries to rows with a cover, title, author, description and a shelf button, and
 * loads covers through ImageManager. getView shows a cached drawable at once, or a default cover,
 * and tags the cover with IMAGE_HEAD plus the URL. When a load finishes, imageListener sends a
 * message, and handler searches parentView for that tag to set the drawable. The button label
 * depends on whether ShelfUtil already holds the book's media id, and a click opens the reading
 * activity through StoreUtil.
 */
package com.dangdang.original.store.adapter;

import android.annotation.SuppressLint;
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
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书列表 适配器
 * 
 */
public class StoreMediaBookListAdapter extends BaseAdapter {
    /**
     * Null until the first addBooks call; getCount reports zero rows in that state.
     */
    private List<StoreBook> books;
    private LayoutInflater inflater;
    Context context;
    /**
     * The view tree that handler searches for cover views by tag; if it is null, finished images
     * are discarded.
     */
    View parentView;

    public StoreMediaBookListAdapter(Context context, View parentView) {
        this.context = context;
        this.parentView = parentView;

        inflater = LayoutInflater.from(context);
    }

    public final List<StoreBook> getBooks() {
        return books;
    }

    /**
     * Appends the new books to the existing list, so successive pages add up, then redraws the
     * list.
     */
    public final void addBooks(List<StoreBook> newList) {
        if (books == null) {
            books = new ArrayList<StoreBook>();
        }
        books.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Removes queued image messages before emptying the list, so a finished load cannot update a
     * row after the data is gone.
     */
    public final void clear() {
        if (handler != null)
            handler.removeMessages(MESSAGE_SET_IMAGE);
        if (books != null)
            books.clear();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each row is inflated once, and its child views are cached in a ViewHolder kept as the
        // row's tag for reuse when convertView is recycled.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // 子项布局
            convertView = inflater.inflate(R.layout.store_history_book_item, null);
            viewHolder = new ViewHolder();

            viewHolder.cover = (DDImageView) convertView.findViewById(R.id.cover);
            viewHolder.title = (EllipsisTextView) convertView.findViewById(R.id.title);
            viewHolder.author = (DDTextView) convertView.findViewById(R.id.author);
            viewHolder.description = (EllipsisTextView) convertView.findViewById(R.id.description);
            viewHolder.shelfButton = (DDTextView) convertView.findViewById(R.id.store_media_book_shelf);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final StoreBook book = books.get(position);

        // 作者、简介、标题
        viewHolder.author.setText(book.getAuthorPenname());
        // Recommendation words are shown when present; otherwise the description text is used.
        if (!TextUtils.isEmpty(book.getRecommandWords())) {
            viewHolder.description.setText(book.getRecommandWords());
        } else {
            viewHolder.description.setText(book.getDescs());
        }
        viewHolder.title.setText(book.getTitle());
        // Both line limits are set on every bind, so recycled rows always show at most 2 lines of
        // title and description.
        viewHolder.title.setMaxLines(2);
        viewHolder.description.setMaxLines(2);

        // 封面图片
        ImageManager imageManager = ImageManager.getInstance();
        // The URL is adjusted before the empty check, so that check applies to the adjusted value.
        // The adjusted URL is both the request key and the tag suffix that handler later looks
        // for.
        String pic = ImageManager.adjustUrlForSize(book.getCoverPic(), "186*248");
        if (!TextUtils.isEmpty(pic)) {
            viewHolder.cover.setTag(IMAGE_HEAD + pic);
            Drawable d = imageManager.getImageDrawable(pic, imageListener, pic);
            if (d != null)
                viewHolder.cover.setImageDrawable(d);
            else
                viewHolder.cover.setImageResource(R.drawable.store_book_cover_default);
        } else {
            // Clearing the tag stops a still-pending load for this reused view from matching it.
            viewHolder.cover.setTag(null);
            viewHolder.cover.setImageResource(R.drawable.store_book_cover_default);
        }

        // The label is chosen on every bind because the shelf contents may change between
        // bindings. A media id already on the shelf gets one string, and any other id gets the
        // other.
        if (ShelfUtil.getInstance(context).containsMediaId(book.getMediaId())) {
            viewHolder.shelfButton.setText(R.string.str_store_read_this_book);
        }else {
            viewHolder.shelfButton.setText(R.string.str_store_read_media_book);
        }
        // A new listener is attached on each bind so that a recycled row opens the book it now
        // shows, not the one it showed before.
        viewHolder.shelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book != null) {
                    // The last two arguments are passed as empty strings.
                    StoreUtil.openReadActivity(context, book, "", "");
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        DDImageView cover;
        EllipsisTextView title;
        DDTextView author;
        EllipsisTextView description;
        DDTextView shelfButton;
    }

    /**
     * Carries a load key and its drawable together in one Message.obj.
     */
    static class ImageHolder {
        String key;
        Drawable drawable;
    }

    static final int MESSAGE_SET_IMAGE = 1;
    private static final String IMAGE_HEAD = "StoreMediaBookListAdapter";
    /**
     * A null drawable is ignored and the default cover stays. A non-null result is posted to
     * handler instead of touching views here, so the view work runs on the thread that built the
     * adapter.
     */
    final ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
        @Override
        public final void onImageLoaded(String key, Drawable drawable) {
            if (drawable != null) {
                ImageHolder imageHolder = new ImageHolder();
                imageHolder.key = key;
                imageHolder.drawable = drawable;
                Message message = handler.obtainMessage(MESSAGE_SET_IMAGE);
                message.obj = imageHolder;
                handler.sendMessage(message);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_SET_IMAGE:
                if (parentView != null) {
                    ImageHolder holder = (ImageHolder) msg.obj;
                    if (holder != null) {
                        // Matching by tag means a cover view reused for a different URL is not
                        // found, so a late image never lands on the wrong book.
                        DDImageView image = (DDImageView) parentView.findViewWithTag(IMAGE_HEAD + holder.key);
                        if (image != null) {
                            image.setImageDrawable(holder.drawable);
                        }
                    }
                }
                break;

            default:
                break;
            }
        }
    };
}

/*
 * Binds a list of search results to book rows that show a cover, title, author, description and a
 * read button, and loads covers asynchronously. getView inflates a row or reuses a recycled one
 * through a ViewHolder, then tags the cover view with a fixed prefix plus the cover URL. When a
 * cover finishes loading, the listener posts it to the handler, which searches rootView for the
 * view carrying that tag and sets the image. Pressing the button copies the result's fields into a
 * StoreBook and opens the reader through StoreUtil.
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
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSearchListHolder;
import com.dangdang.original.store.domain.StoreSearchListHolder.SearchResult;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.view.DDImageView;

import java.util.List;

public class StoreSearchListAdapter extends BaseAdapter{
	/**
	 * Container searched by tag when a cover arrives late; if it is null, late covers are dropped
	 * and rows keep the placeholder.
	 */
	View rootView;
	Context context;
	/**
	 * May be null, in which case getCount reports 0 rows; getView, getItem and the click handler
	 * index it directly.
	 */
	List<StoreSearchListHolder.SearchResult> results;

	public StoreSearchListAdapter(Context context, View rootView, List<StoreSearchListHolder.SearchResult> results) {
		this.context = context;
		this.rootView = rootView;
		this.results = results;
	}

	@Override
	public int getCount() {
		return results == null ? 0 : results.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects a non-null list and an in-range position; List.get throws
		// IndexOutOfBoundsException otherwise.
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when items are inserted or removed.
		return position;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child views are looked up once.
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.im_origin_store_book_list_item, null);
        	holder = new ViewHolder();
            holder.cover = (DDImageView) convertView.findViewById(R.id.book_detail_cover);
            holder.title = (EllipsisTextView) convertView.findViewById(R.id.book_detail_title);
            holder.author = (TextView) convertView.findViewById(R.id.book_detail_author);
            holder.description = (EllipsisTextView) convertView.findViewById(R.id.book_detail_description);
            holder.buyButton = (TextView) convertView.findViewById(R.id.book_detail_buy_button);
        	// Storing the holder in the row's tag lets later binds of a recycled row skip
        	// findViewById.
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        SearchResult sr = results.get(position);
        holder.author.setText(sr.getAuthor());
        holder.description.setText(sr.getDescription());
        // Both text views get their two-line limit on every bind, recycled rows included.
        holder.description.setMaxLines(2);
        holder.title.setText(sr.getTitle());
        holder.title.setMaxLines(2);
        //封面
        ImageManager imager = ImageManager.getInstance();
        // Requests the cover URL adjusted for the size string 186*248; an empty result falls
        // through to the no-cover branch.
        String coverPath = ImageManager.adjustUrlForSize(sr.getMediaPic(), "186*248");
        if(!TextUtils.isEmpty(coverPath)){
        	// The prefix plus URL is the key the handler passes to findViewWithTag. Retagging on
        	// every bind replaces the tag left by a recycled row, so a cover that arrives late for
        	// an earlier URL no longer matches this view.
        	holder.cover.setTag("StoreSearchListAdapter" + coverPath);
        	// The URL is passed both as the key and as the last argument, and listener is passed
        	// so a later load can report back. A non-null drawable is shown at once; otherwise the
        	// placeholder stays until the handler sets the cover.
        	Drawable bookdraw = imager.getImageDrawable(coverPath, listener, coverPath);
        	if (bookdraw != null) {
                holder.cover.setImageDrawable(bookdraw);
            } else {
                holder.cover.setImageResource(R.drawable.im_store_list_item_default_cover);
            }
        } else {
        	//没有封面
        	holder.cover.setTag(null);
        	holder.cover.setImageResource(R.drawable.im_store_list_item_default_cover);
        }
        //阅读按钮
        if(sr.isBookOnShelf()){
        	holder.buyButton.setText(R.string.im_origin_store_book_list_item_buybutton_mybook);
        } else {
        	holder.buyButton.setText(R.string.im_origin_store_book_list_item_buybutton_read);
        }
        // Each bind installs a new listener that replaces the old one. The final position is read
        // again at click time, so the click uses whatever item is then at that index.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SearchResult searchR = results.get(position);
        		StoreBook storeBook = new StoreBook();
        		storeBook.setSaleId(searchR.getSaleId());
        		storeBook.setMediaId(searchR.getMediaId());
        		storeBook.setTitle(searchR.getTitle());
        		storeBook.setCoverPic(searchR.getMediaPic());
        		storeBook.setAuthorPenname(searchR.getAuthor());
        		storeBook.setCategorys(searchR.getCategory());
        		storeBook.setIsFull(searchR.getIsFull());
        		storeBook.setDescs(searchR.getDescription());
        		// Opens the reader with the assembled book and two empty strings as the remaining
        		// arguments.
        		StoreUtil.openReadActivity(context, storeBook, "", "");
			}
		});
        return convertView;
    }
    /**
     * Caches a row's child views so that rebinding does not search the view tree again.
     */
    private static class ViewHolder {
    	DDImageView cover;
    	EllipsisTextView title;
    	TextView author;
    	EllipsisTextView description;
    	TextView buyButton;
    }
    
    /**
     * Carries a loaded cover and its URL inside one Message, so the handler can rebuild the tag
     * key.
     */
    private static class ImageHolder {
        String tag;
        Drawable drawable;
    }

    /**
     * Views are not touched here. Each non-null drawable is wrapped and sent to the handler, so
     * the view update runs on the handler's thread. A null drawable is ignored and the placeholder
     * stays.
     */
    private final ImageManager.DrawableListener listener = new ImageManager.DrawableListener() {
        @Override
        public void onImageLoaded(final String imageUrl, final Drawable drawable) {
            if (drawable != null) {
                final ImageHolder holder = new ImageHolder();
                holder.tag = imageUrl;
                holder.drawable = drawable;
                final Message msg = handler.obtainMessage(MSG_LOADED_IMAGE);
                msg.obj = holder;
                handler.sendMessage(msg);
            }
        }
    };

    private static final int MSG_LOADED_IMAGE = 1;
    /**
     * Created with the no-argument constructor while the adapter is being built, so it is bound to
     * the Looper of the thread that builds the adapter.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADED_IMAGE: {
                    if (rootView != null) {
                        ImageHolder holder = (ImageHolder) msg.obj;
                        if (holder == null) {
							break;
						}
                        // Finds a match only if the row is still on screen and still tagged with
                        // this URL; otherwise the drawable is discarded.
                        DDImageView bookCover = (DDImageView) rootView.findViewWithTag("StoreSearchListAdapter" + holder.tag);
                        if (bookCover != null) {
                            bookCover.setImageDrawable(holder.drawable);
                        }
                    }
                    break;
                }
            }
        }
    };
}

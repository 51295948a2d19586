/*
 * Lists store books vertically, one inflated row per book with cover, title, author, description
 * and a shelf button. A caller sets the books, which also reads their shelf status, sets the
 * parent view used to find images, and then calls buildViews. Later, refreshShelfStatus followed
 * by updateShelfButtons relabels the buttons without rebuilding the rows. Covers come from
 * ImageManager: a drawable it returns at once is used directly; otherwise a placeholder is shown,
 * and imageListener posts the loaded drawable through imageHandler, which finds the image view by
 * its url tag under parentView.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.util.List;

public class StoreVerticalBookListView extends LinearLayout {
	
	private List<StoreBook> books;
	
	/**
	 * Root that is searched by url tag when a cover finishes loading. While it is null, loaded
	 * covers are dropped.
	 */
	View parentView;
	
	Context context;
	
	public StoreVerticalBookListView(Context context) {
		super(context);
		this.context = context;
	}
	
	public StoreVerticalBookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Only updates the flags on the book objects; call updateShelfButtons to show the change.
	 */
	public final void refreshShelfStatus() {
		if (books != null) {
			ShelfUtil shelfUtil = ShelfUtil.getInstance(context);
			for (StoreBook book : books) {
				book.setBookOnShelf(shelfUtil.containsMediaId(book.getMediaId()));
			}
		}
	}
	
	public final void setParentView(View view) {
		parentView = view;
	}
	
	public final void setBooks(List<StoreBook> books) {
		this.books = books;
		// Shelf flags are read here so that rows built next show the right label.
		refreshShelfStatus();
	}
	
	public final void buildViews() {
		if (context == null || books == null) {
			return;
		}
		// Rebuilds from scratch, so calling buildViews twice does not duplicate rows.
		removeAllViews();
		for (int i = 0; i < books.size(); i++) {
			View view = getBookView(i);
			if (view != null) {
				addView(view);
			}
		}
	}
	
	public final void updateShelfButtons() {
		for (int i = 0; i < this.getChildCount(); i++) {
			// Child i is paired with books.get(i), so this relies on the children being exactly
			// the rows buildViews added, in order.
			StoreBook book = books.get(i);
			DDTextView shelfTextView = (DDTextView) getChildAt(i).findViewById(R.id.store_book_detail_tui_left_view_choice);
			if (book.isBookOnShelf()) {
				shelfTextView.setText(R.string.store_book_on_shelf);
			} else {
				shelfTextView.setText(R.string.store_book_shelf);
			}
		}
	}
	
	/*
	* 创建单本书的列表项
	*/
	private View getBookView(int position) {
		if (context == null) {
			return null;
		}
		View leftView = LayoutInflater.from(context).inflate(R.layout.store_vertical_book_view, null);
		final StoreBook book = books.get(position);
		ImageManager imageManager = ImageManager.getInstance();
		EllipsisTextView ellipsisTextView;
		DDImageView image = (DDImageView) leftView.findViewById(R.id.store_book_detail_tui_left_view_image);
		String url = ImageManager.adjustUrlForSize(book.getCoverPic(), "186*248");
		// The url doubles as the view tag, and imageHandler later finds this view by it.
		image.setTag(url);
		// A non-null result is used at once. On null the placeholder is shown, and imageListener
		// is the path by which a loaded drawable arrives.
		Drawable imageDrawable = imageManager.getImageDrawable(url, imageListener, url);
		if (imageDrawable != null) {
			image.setImageDrawable(imageDrawable);
		} else {
			image.setImageResource(R.drawable.store_list_default_bg);
		}
		
		ellipsisTextView = (EllipsisTextView) leftView.findViewById(R.id.store_book_detail_tui_left_view_information);
		ellipsisTextView.setText(book.getTitle());  // 设置书名
		ellipsisTextView.setMaxLines(1);
		((TextView) leftView.findViewById(R.id.store_book_detail_tui_left_view_auth)).setText(book.getAuthorPenname());
		ellipsisTextView = (EllipsisTextView) leftView.findViewById(R.id.store_book_detail_tui_left_view_desc);
		ellipsisTextView.setText(book.getDescs());
		ellipsisTextView.setMaxLines(2);
		
        TextView shelfTextView = (TextView) leftView.findViewById(R.id.store_book_detail_tui_left_view_choice);
		if (book.isBookOnShelf()) {
			shelfTextView.setText(R.string.store_book_on_shelf);
		} else {
			shelfTextView.setText(R.string.store_book_shelf);
		}
        // The shelf button calls StoreUtil.openReadActivity. A tap anywhere else on the row opens
        // the book detail page with EXTRA_SALE_ID.
        shelfTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				StoreUtil.openReadActivity(context, book, "", "");
			}
		});
        
		leftView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 打开StoreBookDetail
				Intent intent = new Intent(context, StoreBookDetailActivity.class);
		        intent.putExtra("EXTRA_SALE_ID", book.getSaleId());
				context.startActivity(intent);
			}
		});
		return leftView;
	}
	
	final ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
		@Override
		public final void onImageLoaded(String url, Drawable drawable) {
			// Null drawables are ignored, leaving the placeholder. The drawable and url travel
			// together in an ImageHolder as message 1, so the view is only touched on the
			// handler's thread.
			if (drawable != null) {
				ImageHolder imageHolder = new ImageHolder();
				imageHolder.tag = url;
				imageHolder.drawable = drawable;
				Message message = imageHandler.obtainMessage(1);
				message.obj = imageHolder;
				imageHandler.sendMessage(message);
			}
		}
	};
	/**
	 * Created with the no-argument Handler constructor, so it runs messages on the Looper of the
	 * thread that builds this view.
	 */
	Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (parentView == null) {
					return;
				}

				ImageHolder imageHolder = (ImageHolder) msg.obj;
				if (imageHolder != null) {
					DDImageView image = (DDImageView) parentView.findViewWithTag(imageHolder.tag);
					if (image != null) {
						image.setImageDrawable(imageHolder.drawable);
					}
				}
				break;
			}  
		}
	};
	
	/**
	 * Pairs a drawable with the url tag of the image view it belongs to.
	 */
	private static class ImageHolder {
		Drawable drawable;
		String tag;
	}
}

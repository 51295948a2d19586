/*
 * Backs a list of StoreBook rows, each with a cover, title, author, two-line description and a
 * delete button, and reports clicks to an OnItemDeleteListener. Covers load in two steps. getView
 * asks ImageManager for the drawable and shows it at once if it is cached. Otherwise imageListener
 * receives it later, wraps it in an ImageHolder and posts it to handler. handler then finds the
 * row's image view inside parentView by the tag getView set and shows the drawable there.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonalCollectBookListAdapter extends BaseAdapter {

	/** 缓存 图书列表 **/
	private List<StoreBook> books;
	private Context context;

	/**
	 * Receives both kinds of row click and is called without a null check, so the constructor must
	 * be given a non-null listener.
	 */
	OnItemDeleteListener deleteListener;
	View parentView;

	/**
	 * Touches no views itself and only posts a what=1 message to handler. The imageKey it receives
	 * is the adjusted URL passed to getImageDrawable, which handler needs to rebuild the view tag.
	 */
	final ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
		public final void onImageLoaded(String imageKey, Drawable imageDrawable) {
			if (imageDrawable != null) {
				final ImageHolder imageHolder = new ImageHolder();
				imageHolder.imageKey = imageKey;
				imageHolder.drawable = imageDrawable;
				Message message = handler.obtainMessage(1);
				message.obj = imageHolder;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * 构造
	 * 
	 * @param context
	 *            上下文
	 */
	public PersonalCollectBookListAdapter(Context context, View parentView, OnItemDeleteListener listener) {
		this.context = context;
		this.parentView = parentView;
		this.books = new ArrayList<StoreBook>();
		deleteListener = listener;
	}

	public final List<StoreBook> getBooks() {
		return books;
	}

	/**
	 * Copies newBooks into the adapter's own list instead of keeping the caller's list. A null
	 * argument leaves the current rows and sends no change notification.
	 */
	public final void setBooks(List<StoreBook> newBooks) {
		if (newBooks != null) {
			books.clear();
			books.addAll(newBooks);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return books.size();
	}

	public Object getItem(int position) {
		return books.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_collect_book_list_item, null);

			holder = new ViewHolder();

			holder.coverImage = (DDImageView) convertView.findViewById(R.id.book_cover);
			holder.titleText = (TextView) convertView.findViewById(R.id.headline);
			holder.authorText = (TextView) convertView.findViewById(R.id.info);
			holder.descText = (TextView) convertView.findViewById(R.id.book_desc);
			holder.actionButton = (Button) convertView.findViewById(R.id.delete_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final StoreBook currentBook = books.get(position);
		ImageManager imageManager = ImageManager.getInstance();

		// The same adjusted URL serves as the load key and as part of the view tag, so the key
		// handled in handler matches the tag set here.
		final String imageUrl = ImageManager.adjustUrlForSize(currentBook.getCoverPic(), "186*248");

		// The placeholder and tag are reset on every bind, so a recycled row never keeps the
		// previous book's cover. A late load for the old URL then finds no view with its tag.
		holder.coverImage.setImageResource(R.drawable.book_cover_loading);
		// handler searches parentView for exactly this prefix plus URL, so the prefix here and in
		// handler must stay identical.
		holder.coverImage.setTag("CollectBookListAdapter" + imageUrl);
		Drawable cachedCoverImage = imageManager.getImageDrawable(imageUrl, imageListener, imageUrl);
		if (cachedCoverImage != null) {
			holder.coverImage.setImageDrawable(cachedCoverImage);
		}

		holder.titleText.setText(currentBook.getTitle());
		holder.titleText.setMaxLines(2);
		holder.authorText.setText(currentBook.getAuthorPenname());
		holder.descText.setText(currentBook.getDescs().trim());
		holder.descText.setMaxLines(2);

		holder.actionButton.setText(R.string.delete);
		// The delete button reports the book's sale id, while a tap anywhere else on the row
		// reports the row position to deleteByPosition.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteListener.deleteBySaleId(currentBook.getSaleId());
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteListener.deleteByPosition(position);
			}
		});

		return convertView;
	}

	/**
	 * 缓存池的 封面加载操作
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				if (parentView != null) {
					ImageHolder holder = (ImageHolder) message.obj;

					if (holder != null) {
						String imageKey = holder.imageKey;
						DDImageView imageView = (DDImageView) parentView.findViewWithTag("CollectBookListAdapter" + imageKey);

						if (imageView != null) {
							imageView.setImageDrawable(holder.drawable);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	static class ViewHolder {
		public DDImageView coverImage;
		public TextView titleText;
		public TextView authorText;
		public TextView descText;
		public Button actionButton;
	}

	static class ImageHolder {
		public String imageKey;
		public Drawable drawable;
	}

	public interface OnItemDeleteListener {
		void deleteBySaleId(String saleId);

		void deleteByPosition(int position);
	}
}

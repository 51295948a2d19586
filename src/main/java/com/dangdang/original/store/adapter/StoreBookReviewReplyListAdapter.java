/*
 * Binds replies to a review into list rows, showing nickname, content, date and head image, and
 * opens the replier's profile on a name or head click. setReplies fills the replies list, which
 * getView reads by position through a cached ViewHolder. Head images not returned at once by
 * ImageManager reach imageListener, which posts them to imageHandler. The handler then finds the
 * row by its prefixed tag and sets the drawable.
 */
package com.dangdang.original.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.util.ArrayList;
import java.util.List;

public class StoreBookReviewReplyListAdapter extends BaseAdapter {
	/**
	 * Null until setReplies first runs; getCount reports 0 until then.
	 */
	private List<StoreCommentListHolder.Reply> replies;

	private LayoutInflater inflater;
	AbsListView listView;
	Context context;

	public StoreBookReviewReplyListAdapter(Context ctx,
			AbsListView aListView) {
		inflater = LayoutInflater.from(ctx);
		this.listView = aListView;
		this.context = ctx;
	}

	/**
	 * Empties the list without calling notifyDataSetChanged; the size is then 0, so the next
	 * setReplies replaces instead of appending.
	 */
	public final void clearReplies() {
		if (replies != null) {
			replies.clear();
		}
	}

	/**
	 * A worked case: with 4 replies held, a page of 10 leaves 10; with 10 held, it leaves 20. A
	 * null argument does nothing.
	 */
	public final void setReplies(List<StoreCommentListHolder.Reply> aAddedReplies) {
		if (replies == null) {
			replies = new ArrayList<StoreCommentListHolder.Reply>();
		}

		if (aAddedReplies != null) {
			// fewer than one page loaded: replace instead of appending
			if (replies.size() < 10) {
				replies.clear();
			}
			replies.addAll(aAddedReplies);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return replies == null ? 0 : replies.size();
	}

	@Override
	public Object getItem(int position) {
		// Valid only below getCount(); throws before setReplies has run.
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Child views are looked up only when a row is first inflated, then kept in its tag for
		// reuse.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.store_book_packages_reply_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nickName = (TextView) convertView
					.findViewById(R.id.store_book_packages_reviews_item_username);
			viewHolder.headImage = (DDImageView) convertView
					.findViewById(R.id.store_book_packages_reviews_item_nickname_img);
			viewHolder.content = (DDTextView) convertView
					.findViewById(R.id.store_book_packages_reviews_content);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.store_book_packages_reviews_date);
			viewHolder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind since recycled rows keep their previous visibility; only the first row
		// hides its divider.
		if (position == 0) {
			viewHolder.divider.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		
		ImageManager imageManager = ImageManager.getInstance();
		final StoreCommentListHolder.Reply reply = replies.get(position);
		viewHolder.content.setText(reply.getReplyContent());
		// The create time is held as a string and is parsed to a long before formatting.
		viewHolder.date.setText(DateUtil.formatDate(StringUtil.parseLong(reply.getCreateTime()), "yyyy年MM月dd日"));
		viewHolder.nickName.setText(reply.getNickName());

		// The default icon clears any picture left by a recycled row, and the class-name prefix on
		// the tag means lookups match only this adapter's head images.
		viewHolder.headImage.setImageResource(R.drawable.default_head_icon);
		String url = ImageManager.adjustUrlForSize(reply.getHeadPic(), "");
		viewHolder.headImage.setTag("StoreBookReviewReplyListAdapter" + url);
		Drawable drawble = imageManager.getImageDrawable(url,
				this.imageListener, url);
		if (drawble != null) {
			viewHolder.headImage.setImageDrawable(drawble);
		}
		
		// Both the name and the head start the profile activity with the reply's customer id,
		// whatever its value.
		viewHolder.nickName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StorePersonalActivity.class);
				intent.putExtra("cust_id", reply.getCustId());
				context.startActivity(intent);
			}
		});
		viewHolder.headImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StorePersonalActivity.class);
				intent.putExtra("cust_id", reply.getCustId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Packs a non-null drawable with its url into message 1 for imageHandler.
	 */
	final ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
		@Override
		public final void onImageLoaded(String url, Drawable drawable) {
			if (drawable != null) {
				ImageHolder imageHolder = new ImageHolder();
				imageHolder.url = url;
				imageHolder.drawable = drawable;
				Message msg = imageHandler.obtainMessage(1);
				msg.obj = imageHolder;
				imageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Runs on the looper of the thread that built the adapter; a row recycled to another url no
	 * longer carries the tag, so its drawable is dropped.
	 */
	Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (listView != null) {
					ImageHolder h = (ImageHolder) msg.obj;
					if (h != null) {
						DDImageView imageView = (DDImageView) listView
								.findViewWithTag("StoreBookReviewReplyListAdapter" + h.url);
						if (imageView != null) {
							imageView.setImageDrawable(h.drawable);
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
		TextView nickName;
		DDImageView headImage;
		DDTextView content;
		TextView date;
		View divider;
	}

	static class ImageHolder {
		String url;
		Drawable drawable;
	}
}

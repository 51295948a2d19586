/*
 * Binds book review comments to list rows, and lets the user open a commenter's profile or praise
 * a comment. setComments and prependComment fill the shared comments list, and getView reads it by
 * position, inflating new rows or reusing them through ViewHolder. A praise click records its row
 * in selectedPosition and asks the hosting StoreMoreCommentsActivity to send the praise, so
 * onPraiseSucceeded must come after that click to update the right comment. Head images come from
 * ImageManager. When none is returned at once, imageListener receives it and posts it to
 * imageHandler, which finds the row by its tag.
 */
package com.dangdang.original.store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.StarRate;
import com.dangdang.original.store.activity.StoreMoreCommentsActivity;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StoreBookReviewListAdapter extends BaseAdapter {
	/**
	 * Created lazily by setComments and null until then, which getCount treats as empty;
	 * getComments hands out this same instance.
	 */
	private List<StoreCommentListHolder.Comment> comments;
	private LayoutInflater inflater;
	/**
	 * Searched by tag in onPraiseSucceeded and imageHandler to reach visible rows without
	 * rebinding them.
	 */
	AbsListView listView;
	/**
	 * Index of the row whose praise icon or count was clicked last; every row's listeners write
	 * this one field.
	 */
	int selectedPosition;
	private ViewGroup lastParent;
	/**
	 * Used to open profile activities, and it must be a StoreMoreCommentsActivity because praise
	 * clicks cast it to that type.
	 */
	Context context;

	public StoreBookReviewListAdapter(Context ctx, AbsListView aListView) {
		inflater = LayoutInflater.from(ctx);
		this.listView = aListView;
		this.context = ctx;
	}

	public final List<StoreCommentListHolder.Comment> getComments() {
		return comments;
	}

	/**
	 * Copies the list into a LinkedList, puts the new comment first, then refills the existing
	 * list so the instance from getComments stays the same; setComments must have run first, since
	 * comments starts null.
	 */
	public final void prependComment(StoreCommentListHolder.Comment comment) {
		final LinkedList<StoreCommentListHolder.Comment> tempList = new LinkedList<StoreCommentListHolder.Comment>();

		tempList.addAll(comments);
		tempList.addFirst(comment);

		comments.clear();
		comments.addAll(tempList);
		notifyDataSetChanged();
	}

	/**
	 * A worked case: with 7 comments held, a page of 10 leaves 10; with 10 held, the same page
	 * leaves 20. A null argument changes nothing and notifies nothing.
	 */
	public final void setComments(List<StoreCommentListHolder.Comment> aAddedComments) {
		if (comments == null) {
			comments = new ArrayList<StoreCommentListHolder.Comment>();
		}

		if (aAddedComments != null) {
			// fewer than one page loaded: replace instead of appending
			if (comments.size() < 10) {
				comments.clear();
			}
			comments.addAll(aAddedComments);
			notifyDataSetChanged();
		}

	}

	/**
	 * Updates the comment at selectedPosition, which the last praise click recorded. The count
	 * rises by one and praising is turned off. The visible views are changed in place through the
	 * tags set at bind time, without notifyDataSetChanged.
	 */
	public final void onPraiseSucceeded() {
		// Skips when nothing is loaded or the recorded index no longer fits, e.g. index 12 with 10
		// comments.
		if (comments == null || comments.size() <= selectedPosition) {
			return;
		}

		StoreCommentListHolder.Comment comment = comments.get(selectedPosition);
		comment.setPraiseCount(comment.getPraiseCount() + 1);
		comment.setCanPraise(0);
		// findViewWithTag returns null when the row is off screen; the model count was already
		// raised, so the next getView shows it.
		ImageView iv = (ImageView) listView.findViewWithTag("iv" + comment.getComment());
		if (iv != null) {
			iv.setImageResource(R.drawable.ic_praised);
		}
		
		TextView countView = (TextView) listView.findViewWithTag("count" + comment.getComment());
		if (countView != null) {
			countView.setText(comment.getPraiseCount() + "");
		}
	}
	
	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Valid only for a position below getCount(); throws if no comments were set.
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so each one shifts when prependComment inserts at the top.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Child views are looked up only when a row is first inflated; a recycled row gets its
		// ViewHolder back from the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.store_book_packages_reviews_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.store_book_packages_reviews_item_username);
			viewHolder.rating = (StarRate) convertView.findViewById(R.id.store_book_packages_reviews_item_rating);
			viewHolder.headImage = (DDImageView) convertView
					.findViewById(R.id.store_book_packages_reviews_item_nickname_img);
			viewHolder.reviewTypeIcon = (DDImageView) convertView.findViewById(R.id.store_book_packages_reviews_icon);
			viewHolder.content = (EllipsisTextView) convertView.findViewById(R.id.store_book_packages_reviews_content);
			viewHolder.date = (TextView) convertView.findViewById(R.id.store_book_packages_reviews_date);
			viewHolder.praiseCount = (TextView) convertView.findViewById(R.id.store_book_packages_reviews_praised);
			viewHolder.praiseIcon = (DDImageView) convertView.findViewById(R.id.store_book_repliesimg);
			viewHolder.replyCount = (TextView) convertView.findViewById(R.id.store_book_copyright);
			viewHolder.divider = (DDImageView)convertView.findViewById(R.id.divider);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set both ways on every bind because a recycled row keeps whatever its
		// previous position set; only the first row hides its divider.
		if (position == 0) {
			viewHolder.divider.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		
		this.lastParent = parent;
		ImageManager imageManager = ImageManager.getInstance();
		final StoreCommentListHolder.Comment comment = comments.get(position);
		viewHolder.nickName.setText(comment.getNickName());
		viewHolder.content.setText(comment.getComment());
		viewHolder.content.setMaxLines(3);
		viewHolder.date.setText(DateUtil.formatDate(comment.getCreateTime(), "yyyy年MM月dd日"));
		viewHolder.praiseCount.setText(comment.getPraiseCount() + "");
		viewHolder.replyCount.setText(comment.getReplyCount() + "");
		viewHolder.rating.hideEmptyStars();
		viewHolder.rating.setRating(comment.getScore());

		// Type 0 shows the ic_buyed icon; any other type removes the icon from layout with GONE.
		if (comment.getReviewType() == 0) {
			viewHolder.reviewTypeIcon.setVisibility(View.VISIBLE);
			viewHolder.reviewTypeIcon.setImageResource(R.drawable.ic_buyed);
		} else {
			viewHolder.reviewTypeIcon.setVisibility(View.GONE);
		}

		// The default icon is set first so a recycled row never keeps the previous commenter's
		// picture while the new one loads; the class-name prefix on the tag keeps it apart from
		// the praise tags.
		viewHolder.headImage.setImageResource(R.drawable.default_head_icon);
		String url = ImageManager.adjustUrlForSize(comment.getHeadPic(), "");
		viewHolder.headImage.setTag("StoreBookReviewListAdapter" + url);
		// A drawable returned at once replaces the default; otherwise imageListener later gets it
		// with url as key, and imageHandler matches that against this tag.
		Drawable drawble = imageManager.getImageDrawable(url, this.imageListener, url);
		if (drawble != null) {
			viewHolder.headImage.setImageDrawable(drawble);
		}

		// An empty customer id shows a toast instead of opening the profile; name and head clicks
		// behave the same.
		viewHolder.nickName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(comment.getCustId())) {
					UiUtil.showToast(R.string.cust_id_null_tip);
					return;
				}
				Intent intent = new Intent(context, StorePersonalActivity.class);
				intent.putExtra("cust_id", comment.getCustId());
				context.startActivity(intent);
			}
		});
		viewHolder.headImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(comment.getCustId())) {
					UiUtil.showToast(R.string.cust_id_null_tip);
					return;
				}
				Intent intent = new Intent(context, StorePersonalActivity.class);
				intent.putExtra("cust_id", comment.getCustId());
				context.startActivity(intent);
			}
		});
		
		if (comment.isPraised()) {
			viewHolder.praiseIcon.setImageResource(R.drawable.ic_praised);
		} else {
			viewHolder.praiseIcon.setImageResource(R.drawable.ic_praise);
		}
		// tags let onPraiseSucceeded find these views again
		viewHolder.praiseIcon.setTag("iv" + comment.getComment());
		viewHolder.praiseCount.setTag("count" + comment.getComment());
		// A final copy lets the click listeners keep this bind's position.
		final int selectedPostion = position;
		// Both praise views record the row before acting, and they request a praise only when the
		// comment is not yet praised.
		viewHolder.praiseIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = selectedPostion;
				if (!comment.isPraised()) {
					((StoreMoreCommentsActivity) StoreBookReviewListAdapter.this.context).praiseComment(comment);
				}
			}
		});
		
		viewHolder.praiseCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = selectedPostion;
				if (!comment.isPraised()) {
					((StoreMoreCommentsActivity) StoreBookReviewListAdapter.this.context).praiseComment(comment);
				}
				
			}
		});

		return convertView;
	}

	/**
	 * Wraps a loaded drawable with its url and hands it to imageHandler as message 1; null
	 * drawables are dropped.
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
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructed the adapter. If the row was recycled to another url, no view carries the tag and
	 * the drawable is discarded.
	 */
	Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (listView != null) {
					ImageHolder h = (ImageHolder) msg.obj;
					if (h != null) {
						DDImageView imageView = (DDImageView) listView.findViewWithTag("StoreBookReviewListAdapter" + h.url);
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

	/**
	 * Child views found once per inflated row and kept in that row's tag.
	 */
	static class ViewHolder {
		TextView nickName;
		StarRate rating;
		DDImageView headImage;
		DDImageView reviewTypeIcon;
		EllipsisTextView content;
		TextView date;
		TextView praiseCount;
		DDImageView praiseIcon;
		TextView replyCount;
		DDImageView divider;
	}

	static class ImageHolder {
		String url;
		Drawable drawable;
	}

}

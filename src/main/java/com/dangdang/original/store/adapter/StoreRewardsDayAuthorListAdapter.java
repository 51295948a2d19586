/*
 * Feeds an AbsListView with ranked reward users for one period, chosen by the type given at
 * construction. Callers append pages through addUsers and reset through clear, and getView binds
 * each recycled row through a ViewHolder. Cover and avatar images come from the shared
 * ImageManager. A cached drawable is shown at once; otherwise the load callback posts a message to
 * the handler, which finds the image view in listView by its URL tag and sets the drawable only if
 * some row still carries that tag. Taps on a row start login, report a worship to WorShipListener,
 * or open the book detail screen.
 */
package com.dangdang.original.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.domain.StoreRewardConsTopListHolder.StoreRewardConsTopListUser;
import com.dangdang.original.store.fragment.StoreRewardsAuthorListFragment.WorShipListener;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.network.image.ImageManager.DrawableListener;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.List;

public class StoreRewardsDayAuthorListAdapter extends BaseAdapter {

	/**
	 * Null until the first addUsers call; getCount treats null as an empty list.
	 */
	private List<StoreRewardConsTopListUser> users;

	private LayoutInflater inflater;

	/**
	 * Searched by the handler for the image view that still carries a loaded URL's tag; if null,
	 * late images are dropped.
	 */
	AbsListView listView;

	/**
	 * Receives worship taps from logged-in users; when null, the tap does nothing.
	 */
	WorShipListener worShipListener;

	Context context;

	/**
	 * Selects the contribution text: 0 uses the daily format, 1 the weekly format, and any other
	 * value the monthly format.
	 */
	private int type;

	public StoreRewardsDayAuthorListAdapter(Context context,
			AbsListView listView, WorShipListener worShipListener, int type) {
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.worShipListener = worShipListener;
		this.context = context;
		this.type = type;
	}

	/**
	 * Returns the adapter's own list rather than a copy, or null before anything was added.
	 */
	public final List<StoreRewardConsTopListUser> getUsers() {
		return users;
	}

	/**
	 * Appends after the existing rows, so repeated calls build up paged results; the list is
	 * created on first use.
	 */
	public final void addUsers(List<StoreRewardConsTopListUser> tempUsers) {
		if (users == null) {
			users = new ArrayList<StoreRewardConsTopListUser>();
		}
		users.addAll(tempUsers);
		notifyDataSetChanged();
	}

	/**
	 * Drops queued cover (1) and avatar (2) image messages so they cannot land on rows of the old
	 * data, then empties the list in place.
	 */
	public final void clear() {
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
		if (users != null) {
			users.clear();
		}
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views cached in a ViewHolder tag only when no recycled
		// view is supplied.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.store_bangdan_fragment_fanlist_item, null);

			holder = new ViewHolder();
			holder.coverImage = (DDImageView) convertView
					.findViewById(R.id.store_booklist_cellItem_coverImage);
			holder.consText = (TextView) convertView
					.findViewById(R.id.store_booklist_cellItem_consText);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.store_booklist_cellItem_nameText);
			holder.avatarImage = (DDImageView) convertView
					.findViewById(R.id.store_booklist_cellItem_avatarImage);
			holder.rankImage = (DDImageView) convertView
					.findViewById(R.id.store_booklist_cellItem_rankImage);
			holder.worshipButton = (TextView) convertView
					.findViewById(R.id.store_booklist_cellItem_worshipButton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field below is rewritten because a recycled row may have shown another user
		// before.
		final StoreRewardConsTopListUser user = users.get(position);
		if (!TextUtils.isEmpty(user.getUsername())) {
			holder.nameText.setText(user.getUsername());
		} else {
			holder.nameText.setText("");
		}
		String content = "";
		// Example: with type 1, the user's showCons value is formatted into
		// store_week_invest_format; with type 7 it goes into the monthly format.
		if (type == 0) {
			content = String
					.format(context.getResources().getString(
							R.string.store_daily_invest_format), user
							.getShowCons());
		} else if (type == 1) {
			content = String
					.format(context.getResources().getString(
							R.string.store_week_invest_format), user
							.getShowCons());
		} else {
			content = String
					.format(context.getResources().getString(
							R.string.store_month_invest_format), user
							.getShowCons());
		}
		holder.consText.setText(content);

		// Only positions 0 to 2 show a badge (gb_0, gb_1, gb_2). Later rows hide it and clear its
		// drawable so a recycled top-three badge is not kept.
		if (position < 3) {
			holder.rankImage.setVisibility(View.VISIBLE);
		} else {
			holder.rankImage.setVisibility(View.GONE);
		}
		if (position == 0) {
			holder.rankImage.setImageResource(R.drawable.gb_0);
		} else if (position == 1) {
			holder.rankImage.setImageResource(R.drawable.gb_1);
		} else if (position == 2) {
			holder.rankImage.setImageResource(R.drawable.gb_2);
		} else {
			holder.rankImage.setImageDrawable(null);
		}

		ImageManager imageManager = ImageManager.getInstance();

		String coverUrl = ImageManager.adjustUrlForSize(user.getCoverPic(),
				"168*224");
		// The placeholder is set and the tag cleared first, so a recycled row never keeps the
		// previous user's cover and a late image for that user no longer finds this view.
		holder.coverImage.setImageResource(R.drawable.store_forum_default_bg);
		holder.coverImage.setTag(null);
		if (!TextUtils.isEmpty(coverUrl)) {
			// The tag is the class name plus the URL; the handler rebuilds the same string from
			// the tag the listener receives.
			holder.coverImage.setTag(CLASS_NAME + coverUrl);
			// A non-null result is shown directly; otherwise the image arrives through
			// coverListener, whose tag the handler treats as this URL.
			Drawable coverDrawable = imageManager.getImageDrawable(coverUrl,
					coverListener, coverUrl);
			if (coverDrawable != null) {
				holder.coverImage.setImageDrawable(coverDrawable);
			}
		}

		// Uses the same reset-then-load steps as the cover, with no size argument and the default
		// avatar as placeholder.
		String avatarUrl = ImageManager.adjustUrlForSize(
				user.getUserImgUrl(), null);
		holder.avatarImage.setImageResource(R.drawable.store_default_avatar);
		holder.avatarImage.setTag(null);
		if (!TextUtils.isEmpty(avatarUrl)) {
			holder.avatarImage.setTag(CLASS_NAME + avatarUrl);
			Drawable coverDrawable = imageManager.getImageDrawable(avatarUrl,
					avatarListener, avatarUrl);

			if (coverDrawable != null) {
				holder.avatarImage.setImageDrawable(coverDrawable);
			}
		}

		// Listeners are set on every bind so that they capture this position's user, not the user
		// the recycled row showed earlier.
		holder.worshipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-out users are sent to LoginActivity instead of reaching the listener.
				if (AccountManager.getInstance().isLoggedIn()) {
					if (worShipListener != null) {
						worShipListener.onWorship(user.getCustId(),
								user.getUsername());
					}
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		holder.coverImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String bookId = user.getSaleId();
				// A row without a sale id ignores the cover tap.
				if (!TextUtils.isEmpty(bookId)) {
					Intent intent = new Intent(context,
							StoreBookDetailActivity.class);
					intent.putExtra("EXTRA_SALE_ID", bookId);
					intent.putExtra("EXTRA_COLUMN_TYPE", "");
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		DDImageView coverImage;
		TextView consText;
		TextView nameText;
		DDImageView avatarImage;
		DDImageView rankImage;
		TextView worshipButton;
	}

	final static String CLASS_NAME = "StoreRewardsDayAuthorListAdapter";

	/**
	 * Forwards only non-null cover drawables, as message 1, to the handler, which runs on the
	 * looper of the thread that created the adapter.
	 */
	final DrawableListener coverListener = new DrawableListener() {

		@Override
		public final void onImageLoaded(String tag, Drawable drawable) {
			if (drawable != null) {
				ImageHolder holder = new ImageHolder();
				holder.url = tag;
				holder.drawable = drawable;
				Message msg = handler.obtainMessage(1);
				msg.obj = holder;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Works like coverListener but posts message 2, for avatars.
	 */
	final DrawableListener avatarListener = new DrawableListener() {

		@Override
		public final void onImageLoaded(String tag, Drawable drawable) {
			if (drawable != null) {
				ImageHolder holder = new ImageHolder();
				holder.url = tag;
				holder.drawable = drawable;
				Message msg = handler.obtainMessage(2);
				msg.obj = holder;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Carries a URL and its drawable from a listener to the handler in Message.obj.
	 */
	static class ImageHolder {
		String url;

		Drawable drawable;
	}

	// Sets a loaded image on the view that is still tagged with its URL
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both cases do the same lookup; the what value only lets clear remove cover and
			// avatar messages.
			switch (msg.what) {
			case 1:
				if (listView != null) {
					ImageHolder holder = (ImageHolder) msg.obj;
					if (holder != null) {
						// Returns null once the row has been rebound to another URL or has left
						// the list, and then the image is dropped.
						DDImageView iv = (DDImageView) listView
								.findViewWithTag(CLASS_NAME + holder.url);
						if (iv != null) {
							iv.setImageDrawable(holder.drawable);
						}
					}
				}
				break;
			case 2:
				if (listView != null) {
					ImageHolder holder = (ImageHolder) msg.obj;
					if (holder != null) {
						DDImageView iv = (DDImageView) listView
								.findViewWithTag(CLASS_NAME + holder.url);
						if (iv != null) {
							iv.setImageDrawable(holder.drawable);
						}
					}
				}
				break;
			}
		}
	};

}

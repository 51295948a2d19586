/*
 * Feeds an AbsListView with the all-time reward ranking, with one row per user showing name,
 * contribution text, rank badge, avatar and a worship button. Rows are appended through addUsers
 * and recycled through a ViewHolder. An avatar missing from ImageManager's cache arrives through
 * coverListener, which posts message 1 to the handler. The handler sets it only on an image view
 * in listView that is still tagged with that URL. The worship button reports to WorShipListener
 * for logged-in users and opens LoginActivity for everyone else.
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
import com.dangdang.original.store.domain.StoreRewardConsTopListHolder.StoreRewardConsTopListUser;
import com.dangdang.original.store.fragment.StoreRewardsAuthorListFragment.WorShipListener;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.network.image.ImageManager.DrawableListener;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.List;

public class StoreRewardsTotalAuthorListAdapter extends BaseAdapter {

	/**
	 * Null until the first addUsers call; getCount treats null as zero rows.
	 */
	private List<StoreRewardConsTopListUser> users;

	private LayoutInflater inflater;

	AbsListView listView;

	Context context;

	WorShipListener worShipListener;

	public StoreRewardsTotalAuthorListAdapter(Context context,
			AbsListView listView, WorShipListener listener) {
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.context = context;
		this.worShipListener = listener;
	}

	/**
	 * Returns the adapter's own list, not a copy, or null before the first add.
	 */
	public final List<StoreRewardConsTopListUser> getUsers() {
		return users;
	}

	/**
	 * Appends to the existing rows and creates the list on first use.
	 */
	public final void addUsers(List<StoreRewardConsTopListUser> tempUsers) {
		if (users == null) {
			users = new ArrayList<StoreRewardConsTopListUser>();
		}
		users.addAll(tempUsers);
		notifyDataSetChanged();
	}

	/**
	 * Removes queued avatar messages, the only kind this adapter sends, then empties the list in
	 * place.
	 */
	public final void clear() {
		if (handler != null) {
			handler.removeMessages(1);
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
		// Views are looked up once per inflated row and kept in a ViewHolder tag for reuse.
		if (convertView == null) {
			convertView = inflater
					.inflate(
							R.layout.store_bangdan_fragment_fanlist_item_total,
							null);

			holder = new ViewHolder();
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

		// Every field is rewritten because the row may be recycled from another user.
		final StoreRewardConsTopListUser user = users.get(position);
		if (!TextUtils.isEmpty(user.getUsername())) {
			holder.nameText.setText(user.getUsername());
		} else {
			holder.nameText.setText("");
		}
		// Only store_total_invest_format is used here, filled with the user's showCons value.
		String content = String
				.format(context.getResources().getString(
						R.string.store_total_invest_format), user
						.getShowCons());
		holder.consText.setText(content);

		// Positions 0, 1 and 2 get gb_3_g, gb_3_s and gb_3_b. Later rows clear the drawable but
		// keep the visibility set by the layout.
		if (position == 0) {
			holder.rankImage.setImageResource(R.drawable.gb_3_g);
		} else if (position == 1) {
			holder.rankImage.setImageResource(R.drawable.gb_3_s);
		} else if (position == 2) {
			holder.rankImage.setImageResource(R.drawable.gb_3_b);
		} else {
			holder.rankImage.setImageDrawable(null);
		}

		ImageManager imageManager = ImageManager.getInstance();

		String avatarUrl = ImageManager.adjustUrlForSize(
				user.getUserImgUrl(), null);
		// The placeholder is set and the tag reset first, so a late image for the row's previous
		// user finds no view.
		holder.avatarImage.setImageResource(R.drawable.store_default_avatar);
		holder.avatarImage.setTag(null);
		if (!TextUtils.isEmpty(avatarUrl)) {
			// The class name plus the URL forms the tag that the handler searches for.
			holder.avatarImage.setTag(CLASS_NAME + avatarUrl);
			// Here coverListener serves the avatar; a cached drawable is shown at once.
			Drawable coverDrawable = imageManager.getImageDrawable(avatarUrl,
					coverListener, avatarUrl);

			if (coverDrawable != null) {
				holder.avatarImage.setImageDrawable(coverDrawable);
			}
		}

		// The listener is set again on each bind so that it captures this position's user.
		holder.worshipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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

		return convertView;
	}

	static class ViewHolder {
		TextView consText;
		TextView nameText;
		DDImageView avatarImage;
		DDImageView rankImage;
		TextView worshipButton;
	}

	final static String CLASS_NAME = "StoreRewardsTotalAuthorListAdapter";

	/**
	 * Forwards only non-null drawables, as message 1, to the handler, which runs on the looper of
	 * the thread that created the adapter.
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
	 * Carries a URL and its drawable from the listener to the handler in Message.obj.
	 */
	static class ImageHolder {
		String url;

		Drawable drawable;
	}

	// Sets a loaded image on the view that is still tagged with its URL
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (listView != null) {
					ImageHolder holder = (ImageHolder) msg.obj;
					if (holder != null) {
						// Returns null when the row was rebound to another URL or has left the
						// list, and then the image is dropped.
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

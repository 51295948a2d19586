/*
 * Backs a list of MessageInfo rows showing the sender's nickname and avatar, a month-day date, a
 * URL-decoded description, a title with its amount highlighted, and an optional share button. Row
 * clicks go to the OnItemListener, which is the Context given to the constructor. Avatars load in
 * two steps: getView shows a cached drawable at once, or imageListener later posts the loaded
 * drawable to handler, which finds the avatar in parentView by the tag getView set. The message
 * list is only created in addMessages, so addMessages must run before getCount is called.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.personal.domain.MessageInfo;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.view.DDButton;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class PersonalMsgListAdapter extends BaseAdapter {
	/** 缓存Message列表 **/
	private List<MessageInfo> messages;
	/**
	 * Cast from the Context in the constructor, so that Context has to implement OnItemListener or
	 * construction throws ClassCastException.
	 */
	OnItemListener listener;

	private Context context;
	View parentView;

	/**
	 * One instance is shared by every row, and onShareClick carries no row data, so the listener
	 * cannot tell which message was shared.
	 */
	private OnClickListener shareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onShareClick();
		}
	};

	private OnClickListener secondaryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onMoreClick();
		}
	};

	/**
	 * Only posts a what=1 message to handler. The key it receives is the avatar URL passed to
	 * getImageDrawable, which handler turns back into the view tag.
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
	public PersonalMsgListAdapter(Context context, View parentView) {
		this.context = context;
		listener = (OnItemListener) context;
		this.parentView = parentView;
	}

	public final List<MessageInfo> getMessages() {
		return messages;
	}

	/**
	 * Appends rather than replaces, so repeated calls accumulate rows. The list is created on the
	 * first call even when newMessages is null, but only non-null input notifies the view.
	 */
	public final void addMessages(List<MessageInfo> newMessages) {
		if (messages == null) {
			messages = new ArrayList<MessageInfo>();
		}
		if (newMessages != null) {
			messages.addAll(newMessages);
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify the view, so the removed rows stay on screen until the next addMessages call
	 * with non-null input runs notifyDataSetChanged.
	 */
	public final void clearMessages() {
		if (messages != null) {
			messages.clear();
		}
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_msg_list_item, null);

			holder = new ViewHolder();
			holder.descText = (DDTextView) convertView.findViewById(R.id.msg_desc);
			holder.nicknameText = (EllipsisTextView) convertView.findViewById(R.id.nickname);
			holder.timeText = (DDTextView) convertView.findViewById(R.id.msg_time);
			holder.contentText = (DDTextView) convertView.findViewById(R.id.msg_content);
			holder.avatarImage = (DDImageView) convertView.findViewById(R.id.avatar);
			holder.shareButton = (DDButton) convertView.findViewById(R.id.share_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageInfo messageInfo = messages.get(position);
		holder.nicknameText.setText(messageInfo.getNickname());
		// Formats the creation date as month and day only, with no year.
		holder.timeText.setText(DateUtil.formatDate(messageInfo.getCreationDate(), "MM月dd日"));
		// Multi-line mode is restored before the text is set because a recycled row may still be
		// single-line from its previous message. The resulting line count then decides whether the
		// row switches to single-line.
		holder.descText.setSingleLine(false);
		// The one-argument URLDecoder.decode uses the platform default charset, and it turns '+'
		// into a space.
		holder.descText.setText(URLDecoder.decode(messageInfo.getDescription()));
		if (holder.descText.getLineCount() == 1) {
			holder.descText.setSingleLine(true);
		} else {
			holder.descText.setSingleLine(false);
		}
		SpannableStringBuilder style = new SpannableStringBuilder();
		ForegroundColorSpan foregroundColorSpan_other = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
		// Highlights the amount inside the title. The amount's decimal text is looked up in the
		// title, and its index is where the amount starts. Example: title "送你100", amount
		// 100 gives start 2, end 5. Nothing is highlighted when the title does not contain that
		// text.
		style.append(messageInfo.getTitle());
		// 高亮标题中的金额
		String amountText = "" + messageInfo.getAmount();
		int start = style.toString().indexOf(amountText);
		int end = start + amountText.length();
		if (start >= 0) {
			style.setSpan(foregroundColorSpan_other, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.contentText.setText(style);
		// Captured per bind, so each click reports this message's sender rather than whichever
		// message the recycled row showed last.
		final String senderCustId = messageInfo.getSenderCustId();
		OnClickListener senderClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSenderClick(senderCustId);
			}
		};
		holder.avatarImage.setOnClickListener(senderClickListener);
		holder.nicknameText.setOnClickListener(senderClickListener);

		// Only openSharetype 1 shows the share button. Every other value hides it with GONE, so a
		// recycled row does not keep a previous message's button.
		switch (messageInfo.getOpenSharetype()) {
		case 1:
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.shareButton.setText(context.getString(R.string.share));
			holder.shareButton.setOnClickListener(shareClickListener);
			break;
		default:
			holder.shareButton.setVisibility(View.GONE);
			break;
		}

		String imagaeUrl = messageInfo.getImagUrl();
		ImageManager imageManager = ImageManager.getInstance();

		// The default avatar and the new tag are set on every bind. A load that finishes for this
		// recycled row's earlier URL then finds no matching tag and is dropped.
		holder.avatarImage.setImageResource(R.drawable.user_default_img);
		holder.avatarImage.setTag("PersonalMsgListAdapter" + imagaeUrl);
		Drawable cachedImage = imageManager.getImageDrawable(imagaeUrl, imageListener, imagaeUrl);
		if (cachedImage != null) {
			holder.avatarImage.setImageDrawable(cachedImage);
		}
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
						DDImageView imageView = (DDImageView) parentView.findViewWithTag("PersonalMsgListAdapter" + imageKey);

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
		public TextView descText;
		public TextView nicknameText;
		public TextView timeText;
		public TextView contentText;
		public DDImageView avatarImage;
		public DDButton shareButton;
	}

	static class ImageHolder {
		public String imageKey;
		public Drawable drawable;
	}

	public interface OnItemListener {
		void onSenderClick(String custId);

		void onShareClick();

		void onMoreClick();
	}

}

/*
 * Wires six buttons of the given content view to one click listener, which dismisses the sheet and
 * then, by view id, builds a new share handle on the stored context and passes it the share data
 * and the caller's listener. The cancel button, and any id not listed, only dismisses. All three
 * constructor arguments are kept in final fields and read on each click, so the same data goes to
 * whichever target is chosen.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.view.View;

import com.dangdang.ddsharesdk.ShareListener;
import com.dangdang.ddsharesdk.qqapi.QQShareHandle;
import com.dangdang.ddsharesdk.sinaapi.SinaShareHandle;
import com.dangdang.ddsharesdk.wxapi.WXShareHandle;
import com.dangdang.original.R;
import com.dangdang.original.common.domain.OriginalShareData;

/**
 * The bottom sheet of share targets: WeChat friends, WeChat moments, QQ, QZone and Sina Weibo. A
 * choice closes the sheet and hands the data to that platform's share handle.
 */
public class ShareDialog extends BottomDialog {

	private final Context context;
	private final OriginalShareData shareData;
	private final ShareListener shareListener;

	public ShareDialog(Context context, View content, OriginalShareData shareData, ShareListener listener) {
		super(context, content);
		this.context = context;
		this.shareData = shareData;
		this.shareListener = listener;
		content.findViewById(R.id.share_to_wx_friends).setOnClickListener(clickListener);
		content.findViewById(R.id.share_to_wx_moments).setOnClickListener(clickListener);
		content.findViewById(R.id.share_to_qq).setOnClickListener(clickListener);
		content.findViewById(R.id.share_to_qzone).setOnClickListener(clickListener);
		content.findViewById(R.id.share_to_sina).setOnClickListener(clickListener);
		content.findViewById(R.id.share_cancel).setOnClickListener(clickListener);
	}

	/**
	 * Though written after the constructor, this field initializer runs before the constructor
	 * body, so the listener exists when the buttons are wired.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissed first, so the sheet is gone whether or not the chosen handle goes on to
			// show its own screen.
			dismiss();
			switch (v.getId()) {
			case R.id.share_to_wx_friends:
				// Each choice makes a fresh handle; none is kept between clicks.
				new WXShareHandle(context).shareToSession(shareData, shareListener);
				break;
			case R.id.share_to_wx_moments:
				new WXShareHandle(context).shareToTimeline(shareData, shareListener);
				break;
			case R.id.share_to_qq:
				new QQShareHandle(context).shareToFriend(shareData, shareListener);
				break;
			case R.id.share_to_qzone:
				new QQShareHandle(context).shareToQZone(shareData, shareListener);
				break;
			case R.id.share_to_sina:
				new SinaShareHandle(context).share(shareData, shareListener);
				break;
			default:
				break;
			}
		}
	};
}

package com.dangdang.original.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dangdang.original.R;

public class DownloadWeixinDialog extends IDialog {

	public DownloadWeixinDialog(Context context) {
		super(context, R.style.NormalDialog);
	}

	@Override
	public final void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_download_weixin, null);
		this.setContentView(view);
		this.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Looks the button up in the content set by initViews.
	 */
	public final void setFirstButtonListener(View.OnClickListener listener) {
		findViewById(R.id.download_weixin_dialog_btn_ok).setOnClickListener(listener);
	}
	
	/**
	 * Looks the button up in the content set by initViews.
	 */
	public final void setSecondButtonListener(View.OnClickListener listener) {
		findViewById(R.id.download_weixin_dialog_btn_cancel).setOnClickListener(listener);
	}

}

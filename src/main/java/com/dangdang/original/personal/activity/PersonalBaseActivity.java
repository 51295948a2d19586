package com.dangdang.original.personal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.util.DDFileManager;

import java.io.File;

/**
 * 个人中心界面的基类
 *
 * The title bar's back button (btn_back) runs back(), its right icon (btn_right) runs
 * rightIconOnClick and its retry icon (btn_opt_retry) runs onRetryClick. bottomBar is the page's
 * tip view (bottom_bar); subclasses show and hide it. Its button (action_button) retries through
 * onButtonClick after showLoadFailed or showEmptyData, and runs onConfirm after a showTipView that
 * gives it a text.
 */
public abstract class PersonalBaseActivity extends OriginalBaseActivity {

	/**
	 * Subclasses create it and pass it to their requests. Replies reach onDataMessage or
	 * onUiMessage.
	 */
	protected MyHandler handler;

	/**
	 * The container the loading view covers; subclasses set it.
	 */
	protected ViewGroup rootView;

	/**
	 * Set by subclasses while a request is out; MyHandler clears it on every reply.
	 */
	protected boolean loading;

	/**
	 * 空白或错误状态的提示界面
	 */
	protected View bottomBar;

	/**
	 * 拍照和裁剪头像的目录
	 */
	protected File imageDir;

	protected String takePhotoPath;

	protected String cropPhotoPath;

	protected String logTag;

	/**
	 * true while the tip view shows a tip from showTipView, so its button confirms instead of
	 * retrying.
	 */
	private boolean tipShown;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_right:
				rightIconOnClick(v);
				break;
			case R.id.btn_opt_retry:
				onRetryClick();
				break;
			case R.id.action_button:
				if (tipShown) {
					onConfirm();
				} else {
					onButtonClick();
				}
				break;
			}
		}
	};

	/**
	 * Subclasses set their content view first; a view missing from the layout is skipped.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		logTag = getClass().getSimpleName();
		imageDir = new File(DDFileManager.getAppRootPath() + "image");
		takePhotoPath = imageDir + File.separator + "takePhoto.jpg";
		cropPhotoPath = imageDir + File.separator + "cropPhoto.jpg";
		setClickListener(findViewById(R.id.btn_back));
		setClickListener(findViewById(R.id.btn_right));
		setClickListener(findViewById(R.id.btn_opt_retry));
		bottomBar = findViewById(R.id.bottom_bar);
		if (bottomBar != null) {
			setClickListener(bottomBar.findViewById(R.id.action_button));
		}
	}

	private void setClickListener(View view) {
		if (view != null) {
			view.setOnClickListener(clickListener);
		}
	}

	/**
	 * 返回，默认关闭界面
	 */
	protected void back() {
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * 标题栏右侧按钮的点击，子类重写
	 */
	public void rightIconOnClick(View view) {
	}

	/**
	 * 标题栏重试按钮的点击，默认与提示界面的重试相同
	 */
	public void onRetryClick() {
		onButtonClick();
	}

	/**
	 * 提示界面的重试，子类重写
	 */
	protected void onButtonClick() {
	}

	/**
	 * 提示界面按钮在showTipView之后的点击，子类重写
	 */
	protected void onConfirm() {
	}

	/**
	 * Fills the tip view; a resource id of 0 hides that part. The caller shows the view.
	 */
	protected void showTipView(int iconRes, int textRes, int buttonTextRes) {
		tipShown = true;
		setEmptyView(bottomBar, iconRes, textRes, buttonTextRes);
	}

	/**
	 * 加载失败（网络错误）的提示，按钮重试
	 */
	protected void showLoadFailed() {
		tipShown = false;
		setEmptyView(bottomBar, R.drawable.empty_data, R.string.network_error_try_again, R.string.empty_data_button);
	}

	/**
	 * 数据为空的提示，按钮重试
	 */
	protected void showEmptyData() {
		tipShown = false;
		setEmptyView(bottomBar, R.drawable.empty_data, R.string.empty_data, R.string.empty_data_button);
	}

	/**
	 * 请求失败的消息
	 */
	public abstract void onUiMessage(Message msg);

	/**
	 * 请求成功的消息
	 */
	public abstract void onDataMessage(Message msg);

	public abstract int getPageType();

	/**
	 * The page type a screen last set for its pay mode; getPageType need not return it.
	 */
	protected int pageType;

	protected void setPageType(int pageType) {
		this.pageType = pageType;
	}

	/**
	 * Clears loading and hides the loading view on every reply, then passes success codes to
	 * onDataMessage and failure codes to onUiMessage. Other codes are dropped.
	 */
	static class MyHandler extends Handler {

		final PersonalBaseActivity activity;

		MyHandler(PersonalBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.loading = false;
			activity.hideLoading(activity.rootView);
			switch (msg.what) {
			case 101:
			case 120:
			case 181:
			case 183:
			case 201:
			case 223:
			case 225:
			case 229:
			case 232:
				activity.onDataMessage(msg);
				break;
			case 102:
			case 119:
			case 182:
			case 184:
			case 202:
			case 224:
			case 226:
			case 230:
			case 231:
				activity.onUiMessage(msg);
				break;
			}
			super.handleMessage(msg);
		}
	}
}

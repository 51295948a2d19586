/*
 * Shows a full-screen prompt with three choices: buy one media item, open the monthly payment
 * screen, or cancel. Every choice dismisses the prompt first, and both paid choices send a
 * logged-out user to the login screen. A logged-in buy queues a BuyMediaRequest that is given the
 * handler below. On message 175 the handler shows success and resets the shelf's monthly payment
 * for the media type; on 176 it shows an error toast. Each show call builds a new dialog and needs
 * a context plus a non-empty id and type.
 */
package com.dangdang.original.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.BuyMediaRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalMonthlyPaymentActivity;
import com.dangdang.zframework.utils.DeviceUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;

/**
 * 包月或购买提示Dialog
 */
public class BuyOrMonthlyPaymentPromptDialog {
	/**
	 * Null whenever the prompt is not showing, because dismiss clears it; this makes repeated
	 * dismiss calls harmless.
	 */
	private Dialog dialog;
	Context context;
	String mediaId;
	String mediaType;

	public BuyOrMonthlyPaymentPromptDialog(Context context, String mediaId, String mediaType) {
		this.context = context;
		this.mediaId = mediaId;
		this.mediaType = mediaType;
	}

	public final void show() {
	    if (context == null || TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(mediaType)) {
	        return;
	    }
	    
		dialog = new Dialog(context, R.style.FullScreenDialog);
		View view = View.inflate(context, R.layout.buy_or_monthly_payment_prompt_dialog, null);
		ImageView imageViewBuy = (ImageView) view.findViewById(R.id.buy_medea_iv);
		imageViewBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    dismiss();
			    
				if (AccountManager.getInstance().isLoggedIn()) {
					// The request is added to the app's queue tagged with this class's simple
					// name, and it carries the handler declared below.
					BuyMediaRequest mr = new BuyMediaRequest(1, mediaId, mediaType, "", "", handler);
	                DDOriginalApp.getApp().getRequestQueueManager().addRequest(mr, BuyOrMonthlyPaymentPromptDialog.class.getSimpleName());
				} else {
					// 跳转至登陆界面
					Intent loginIntent = new Intent(context, LoginActivity.class);
					context.startActivity(loginIntent);
				}
			}
		});

		ImageView imageViewMonth = (ImageView) view.findViewById(R.id.prepaid_medea_iv);
		imageViewMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    dismiss();
			    
				if (AccountManager.getInstance().isLoggedIn()) {
					Intent intent = new Intent(context, PersonalMonthlyPaymentActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});

		ImageView imageViewCancel = (ImageView) view.findViewById(R.id.detail_Cancel_Buy);
		imageViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// Sizes the content to the full display width and height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtil.getInstance(context).getDisplayWidth(), DeviceUtil.getInstance(context).getDisplayHeight());
		dialog.setContentView(view, lp);
		dialog.show();
	}

	public final void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Built when the object is constructed, so it runs on the looper of the thread that
	 * constructed this object.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 175:
				onPurchaseSuccess();
				break;
			case 176:
				if (msg.obj != null && msg.obj instanceof ResultExpCode) {
					ResultExpCode rec = (ResultExpCode) msg.obj;
					// Picks the error text in this order: code 18001 uses a string resource, any
					// other code uses the server message if it is non-empty, and otherwise the
					// default text stays. A null errorCode always keeps the default. A code that
					// does not parse becomes -1 and falls to the server message.
					String string = "购买失败";
					if (rec.errorCode != null) {
					    switch (StringUtil.parseInt(rec.errorCode, -1)) {
					    case 18001:
					        string = context.getString(R.string.tip_buy_add_bup_error);
					        break;
                        default:
                            if (!TextUtils.isEmpty(rec.errorMessage)) {
                                string = rec.errorMessage;
                            }
                            break;
                        }
					}
					
					UiUtil.showToast(string);
				}
				break;
		    default:
		        break;
			}
		}
	};

	/**
	 * After a buy click has already cleared dialog, this dismiss does nothing.
	 */
	protected final void onPurchaseSuccess() {
	    dismiss();
	    
		UiUtil.showToast("购买成功");
		ShelfUtil.getInstance(context).resetMonthlyPayment(mediaType);
	}
}

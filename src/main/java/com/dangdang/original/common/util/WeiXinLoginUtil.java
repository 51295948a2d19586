/*
 * Starts WeChat login. It creates an IWXAPI with the shared app id and registers it, then sends an
 * authorization request when WeChat is installed. Otherwise it shows a dialog offering to open the
 * WeChat download page.
 */
package com.dangdang.original.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dangdang.ddsharesdk.ShareConfig;
import com.dangdang.original.common.ui.DownloadWeixinDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinLoginUtil {

	/**
	 * 微信登录
	 */
	public static void loginWithWeixin(final Context context) {
		if (context == null) {
			return;
		}
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(context, ShareConfig.getWeixinAppId(), true);
		// 将应用的appid注册到微信
		api.registerApp(ShareConfig.getWeixinAppId());
		// 检查微信是否安装
		if (api.isWXAppInstalled()) {
			final SendAuth.Req req = new SendAuth.Req();
			// The scope asks for the user's profile info. The state is a fixed string that comes
			// back in the authorization response, so the receiver can match it.
			req.scope = "snsapi_userinfo";
			req.state = "ddoriginal";
			api.sendReq(req);
		} else {
			final DownloadWeixinDialog dialog = new DownloadWeixinDialog(context);
			// The second button opens the download page in a browser and closes the dialog. The
			// first button only closes it.
			dialog.setSecondButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转下载微信界面
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/"));
					context.startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.setFirstButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}

/*
 * Shares a ShareData to a chat session or to the timeline through an IWXAPI client registered with
 * the app id from ShareConfig. Both entry points run the same checks and store the data in
 * shareData, where later steps and AsynShareWX read it. They then register the listener with
 * ShareListenerManager, call onShareStart and pick a route by wxType. Type 0 sends text at once,
 * type 2 sends a webpage with the given or a fetched bitmap, and type 1 fetches a thumbnail in
 * AsynShareWX before sending an image. Each route that gets that far ends in api.sendReq with a
 * timestamped transaction id.
 */
package com.dangdang.ddsharesdk.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.dangdang.ddsharesdk.R;
import com.dangdang.ddsharesdk.ShareConfig;
import com.dangdang.ddsharesdk.ShareListener;
import com.dangdang.ddsharesdk.ShareListenerManager;
import com.dangdang.ddsharesdk.domain.ShareData;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXShareHandle {
	final private String weixinUrl = "http://weixin.qq.com/";

	/* 要分享的数据 */
	ShareData shareData;

	Context context;

	IWXAPI api;

	public WXShareHandle(Context context) {
		this.context = context;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this.context, ShareConfig.getWeixinAppId(), true);
		api.registerApp(ShareConfig.getWeixinAppId());
	}

	/**
	 * Used when the app is missing. An exception from startActivity, such as no activity for the
	 * intent, shows the no_browser toast instead.
	 */
	private void openBrowser() {
		try {
			Uri uri = Uri.parse(weixinUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, R.string.no_browser, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 分享到微信会话
	 */
	public final void shareToSession(ShareData shareData, ShareListener listener) {
		// A null context or null data returns silently, before the listener is registered or
		// onShareStart is called.
		if (context == null || shareData == null) {
			return;
		}

		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "微信尚未安装，请安装微信", Toast.LENGTH_SHORT).show();
			openBrowser();
			return;
		}

		// 最低支持的微信API版本
		if (api.getWXAppSupportAPI() < 553779201) {
			Toast.makeText(context, "微信升级咯，亲要更新了啦~", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Set only after the checks pass, so a rejected call leaves any earlier shareData in
		// place.
		this.shareData = shareData;

		ShareListenerManager shareListeners = ShareListenerManager.getInstance();
		shareListeners.setShareListener(shareData, listener);
		shareListeners.onShareStart();

		// A wxType other than 0, 1 or 2 sends nothing, although onShareStart has already run.
		switch (this.shareData.getWxType()) {
		case 0:
			sendText(SendMessageToWX.Req.WXSceneSession);
			break;
		case 2:
			shareImage(SendMessageToWX.Req.WXSceneSession);
			break;
		case 1:
			startAsyncShare(SendMessageToWX.Req.WXSceneSession);
			break;
		}
	}

	/**
	 * 分享到微信朋友圈
	 */
	public final void shareToTimeline(ShareData shareData, ShareListener listener) {
		if (context == null || shareData == null) {
			return;
		}
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "微信尚未安装，请安装微信", Toast.LENGTH_SHORT).show();
			openBrowser();
			return;
		}

		// 最低支持的微信API版本
		if (api.getWXAppSupportAPI() < 553779201) {
			Toast.makeText(context, "微信升级咯，亲要更新了啦~", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		this.shareData = shareData;

		ShareListenerManager shareListeners = ShareListenerManager.getInstance();
		shareListeners.setShareListener(shareData, listener);
		shareListeners.onShareStart();
		switch (this.shareData.getWxType()) {
		case 0:
			sendText(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case 2:
			shareImage(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case 1:
			startAsyncShare(SendMessageToWX.Req.WXSceneTimeline);
			break;
		}

	}

	static String appendTimestamp(String tip) {
		// Example: tip "text" at 1234 ms gives "text1234", and a null tip gives just "1234".
		return tip == null ? String.valueOf(System.currentTimeMillis())
				: tip + System.currentTimeMillis();
	}

	static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG ignores the quality value of 100. The input bitmap is recycled afterwards, so
		// callers must not draw it again, including a bitmap taken from ShareData.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		bitmap.recycle();
		final byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	private AsynShareWX asyncTask;

	private void startAsyncShare(int to) {
		// Each call starts a new task, and the field keeps only the latest one.
		if (asyncTask != null) {
			asyncTask = null;
		}
		asyncTask = new AsynShareWX(this, to);
		asyncTask.execute();
	}

	void sendWebpage(int to, Bitmap b) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareData.getTargetUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareData.getTitle();
			msg.description = shareData.getContent();
			msg.thumbData = bitmapToBytes(b);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = appendTimestamp("webpage");
			req.message = msg;
			req.scene = to;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareImage(int to) {
		// Both branches end in sendWebpage. A bitmap already in ShareData is used directly;
		// otherwise AsynShareWX fetches a thumbnail and, for wxType 2, calls sendWebpage itself.
		if (shareData.getBitmap() != null) {
			sendWebpage(to, shareData.getBitmap());
		} else {
			if (asyncTask != null) {
				asyncTask = null;
			}
			asyncTask = new AsynShareWX(this, to);
			asyncTask.execute();
		}
	}

	private void sendText(int to) {
		try {
			WXTextObject textObj = new WXTextObject();
			textObj.text = shareData.getContent();
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			// The content is sent both as the text object's text and as the message description.
			msg.description = shareData.getContent();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = appendTimestamp("text");
			req.message = msg;
			req.scene = to;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

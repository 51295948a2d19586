/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the incoming intent to the API
 * object, which calls back onReq or onResp. A successful auth reply is rebroadcast inside the app
 * with its code, other successful replies and send failures go to the share listener manager, and
 * the activity finishes after each response.
 */
package com.dangdang.original.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dangdang.ddsharesdk.ShareConfig;
import com.dangdang.ddsharesdk.ShareListenerManager;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.zframework.log.LogM;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends OriginalBaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;

	@Override
	protected final void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API object is created with the configured app id and registered before handleIntent,
		// so the SDK can dispatch this first intent to the handler callbacks.
		api = WXAPIFactory.createWXAPI(this, ShareConfig.getWeixinAppId(), true);
        api.registerApp(ShareConfig.getWeixinAppId());
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected final void releaseResources() {
		// do nothing
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest callback, not the one
		// that created the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req)
    {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
	public void onResp(BaseResp resp)
    {
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			if(resp instanceof SendAuth.Resp){
				SendAuth.Resp r = (SendAuth.Resp) resp;

				String code = r.code;
				Intent intent = new Intent("android.original.broadcast.get.weixincode.success");
				intent.putExtra("EXTRA_WEIXIN_CODE", code);
				// Restricting the broadcast to this package keeps the auth code from being
				// delivered to other apps.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				LogM.logWithTag("WXEntryActivity", "onResp r.code = " + r.code);
			} else {
				ShareListenerManager.getInstance().onWeixinResponse(resp);
			}
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			ShareListenerManager.getInstance().onError(new Exception("share to weixin fail"));
			break;
		default:
			break;
		}

		// Finishes for every error code; codes other than OK and sent-failed notify nobody before
		// closing.
		finish();
    }

}

/*
 * Fetches one customer's activity information and posts it as a UserActivityInfo to a Handler.
 * getParams sends only custId. Only the "userActivityInfo" child of the response is parsed.
 * Success posts 215 with the object. A parse failure, a failed status or a network error posts 216
 * with a ResultExpCode, and with a null handler nothing is posted.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreUserDetailHolder.UserActivityInfo;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 获取用户活动信息
 */

public class GetActivityUserInfoRequest extends OriginalStringRequest {
	private Handler handler;
	private String custId;

	public GetActivityUserInfoRequest(String custId, Handler handler) {
		super((byte) 0);
		this.custId = custId;
		this.handler = handler;
		setShouldCache(false);
		setCharset("utf-8");
	}

	@Override
	public String getAction() {
		return "getActivityUserInfo";
	}

	@Override
	public void appendParams(StringBuilder stringbuilder) {

	}

	@Override
	public String getParams() {
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("&custId=").append(custId);

		return stringbuilder.toString();
	}

	/**
	 * If the userActivityInfo key is missing, getJSONObject returns null and toString throws. The
	 * catch swallows that, so the method returns null, just as it does for a null input or a
	 * failed parse.
	 */
	private static UserActivityInfo parseUserActivityInfo(JSONObject jsonobject) {
		UserActivityInfo UserActivityInfo = null;
		if (jsonobject == null)
			return null;
		try {
			UserActivityInfo = JSON.parseObject(
					jsonobject.getJSONObject("userActivityInfo").toString(),
					UserActivityInfo.class);
			LogM.log("GetActivityUserInfoRequest",jsonobject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return UserActivityInfo;
	}

	private void notifyError(ResultExpCode resultExpCode) {
		if (handler != null) {
			Message msg = handler.obtainMessage(216);
			msg.obj = resultExpCode;
			handler.sendMessage(msg);
		}
	}

	/**
	 * A network failure becomes errorCode "9998" with the localized error_net message, and it is
	 * sent under 216 like every other failure.
	 */
	@Override
	protected void onNetError(NetResult netResult) {
		ResultExpCode resultExpCode = new ResultExpCode();
		resultExpCode.errorCode = "9998";
		resultExpCode.errorMessage = DDOriginalApp.getInstance().getString(
				R.string.error_net);
		notifyError(resultExpCode);
	}

	@Override
	protected void onResult(NetResult netResult, ResultExpCode expCode,
			JSONObject json) {
		if (isSuccess(expCode)) {
			UserActivityInfo userActivityInfo = parseUserActivityInfo(json);
			if (handler != null) {
				Message msg;
				// A parse that returns null counts as a failure here, with code "9998" and an
				// empty message. The receiver therefore sees 216 even though the server reported
				// success.
				if (userActivityInfo == null) {
					msg = handler.obtainMessage(216);
					ResultExpCode e = new ResultExpCode();
					e.errorCode = "9998";
					e.errorMessage = "";
					msg.obj = e;
				} else {
					msg = handler.obtainMessage(215);
					msg.obj = userActivityInfo;
				}

				handler.sendMessage(msg);
			}
		} else {
			notifyError(expCode);
		}
	}
}

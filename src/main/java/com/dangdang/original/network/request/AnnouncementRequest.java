/*
 * Fetches notices changed since the last recorded request time and reports to an optional Handler.
 * A successful reply is parsed into an AnnouncementHolder and sent as message 203. Server errors,
 * network errors and unparsable replies all arrive as message 204 with a ResultExpCode.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.domain.AnnouncementHolder;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener;

public class AnnouncementRequest extends OriginalStringRequest {

	private Handler handler;

	public AnnouncementRequest(Handler handler) {
		this.handler = handler;
		this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	@Override
	public final String getAction() {
		return "notice";
	}

	@Override
	public final void appendParams(StringBuilder sb) {

	}

	// ---------------------- handler相关 ----------------------//
	private void sendResultMessage(ResultExpCode expCode) {
		if (handler != null) {
			Message msg = handler.obtainMessage(204);
			msg.obj = expCode;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected final void onNetError(OnCommandListener.NetResult result) {
		// 网络异常
		ResultExpCode expCode = new ResultExpCode();
		expCode.errorCode = "9998";
		expCode.errorMessage = DDOriginalApp.getApp().getString(R.string.error_server_unknown);
		sendResultMessage(expCode);
	}

	@Override
	protected final void onResult(OnCommandListener.NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
		if (isSuccess(expCode)) {
			AnnouncementHolder announcementHolder = parseAnnouncement(jsonObject);
			if (handler != null) {
				Message msg;
				// A success reply that yields no holder is reported as a failure with code 9998
				// and an empty message. The empty message sets it apart from the network-error
				// case, which carries a text.
				if (null == announcementHolder) {
					msg = handler.obtainMessage(204);
					ResultExpCode expCodeTemp = new ResultExpCode();
					expCodeTemp.errorCode = "9998";
					expCodeTemp.errorMessage = "";
					msg.obj = expCodeTemp;
				} else {
					msg = handler.obtainMessage(203);
					msg.obj = announcementHolder;
				}
				handler.sendMessage(msg);
			}
		} else {
			sendResultMessage(expCode);
		}
	}

	@Override
	public final String getParams() {
		StringBuilder requestContentBuffer = new StringBuilder();
		// The time comes from the config manager; this class reads the stored time but never
		// updates it.
		requestContentBuffer.append("&lastRequestTime=").append(OriginalConfigManager.getInstance().getLastGetAnnouncementListTime());

		return requestContentBuffer.toString();
	}

	/**
	 * Re-serializes the JSON object and parses it into the holder type; null input or any parse
	 * exception returns null.
	 */
	private static AnnouncementHolder parseAnnouncement(JSONObject object) {
		try {
			return object == null ? null : JSON.parseObject(object.toString(),
					AnnouncementHolder.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

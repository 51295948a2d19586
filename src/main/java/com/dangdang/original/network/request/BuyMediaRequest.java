/*
 * Buys content, either a monthly package by id or chapters of a sale, and reports to an optional
 * Handler. getParams turns the fields set by the chosen constructor into the body. A successful
 * reply sends message 175 with the monthly end time as a Long. Any failure sends 176 with a
 * ResultExpCode, and network errors carry code 9998.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.utils.StringUtil;

/**
 * 购买媒体Request
 *
 */
public class BuyMediaRequest extends OriginalStringRequest {

	private String saleId;
	private String mediaId;
	private String chapterIds;
	private String monthlyId;
	private String luckyBagId;
	private int consumeType;

	private Handler handler;

	/** 按包月ID购买 */
	public BuyMediaRequest(String monthlyId, Handler handler) {
		// Monthly purchases use consumeType 3 with empty sale, media and chapter ids. luckyBagId
		// stays null here and so is left out of the body.
		consumeType = 3;
		saleId = "";
		mediaId = "";
		chapterIds = "";
		this.monthlyId = monthlyId;

		this.handler = handler;
		this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	/**
	 * 购买章节
	 * @param luckyBagId 福袋ID
	 */
	public BuyMediaRequest(int consumeType, String saleId, String mediaId, String chapterIds, String luckyBagId, Handler handler) {
		this.consumeType = consumeType;
		// Null or empty ids become empty strings, so the body never carries the text null.
		// monthlyId stays null in this constructor and is skipped.
		this.saleId = TextUtils.isEmpty(saleId) ? "" : saleId;
		this.mediaId = TextUtils.isEmpty(mediaId) ? "" : mediaId;
		this.chapterIds = TextUtils.isEmpty(chapterIds) ? "" : chapterIds;
		this.luckyBagId = TextUtils.isEmpty(luckyBagId) ? "" : luckyBagId;

		this.handler = handler;
		this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	@Override
	public final String getAction() {
		return "buyMedia";
	}

	@Override
	public final void appendParams(StringBuilder sb) {

	}

	// ---------------------- handler相关 ----------------------//
	private void sendResultMessage(ResultExpCode expCode) {
		if (handler != null) {
			Message msg = handler.obtainMessage(176);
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
			long endTime = parseMonthlyEndTime(jsonObject);
			if (handler != null) {
				Message msg = handler.obtainMessage(175);
				msg.obj = endTime;
				handler.sendMessage(msg);
			}
		} else {
			sendResultMessage(expCode);
		}
	}

	@Override
	public final String getParams() {
		// The platform, consumeType and three id fields are always sent, even when empty. For
		// example, monthly id M1 gives
		// &platform=1&consumeType=3&saleId=&mediaId=&chapterIds=&monthlyId=M1.
		StringBuilder requestContentBuffer = new StringBuilder();
		requestContentBuffer.append("&platform=").append("1"); // 客户端类型
		requestContentBuffer.append("&consumeType=").append(consumeType);
		requestContentBuffer.append("&saleId=").append(saleId);
		requestContentBuffer.append("&mediaId=").append(mediaId);
		requestContentBuffer.append("&chapterIds=").append(chapterIds);
		if (!StringUtil.isEmpty(monthlyId)) {
			requestContentBuffer.append("&monthlyId=").append(monthlyId);
		}

		/** 福袋不为空的时候才传Id */
		if (!TextUtils.isEmpty(luckyBagId)) {
			requestContentBuffer.append("&luckyBagId=").append(luckyBagId);
		}

		return requestContentBuffer.toString();
	}

	/**
	 * A missing field reads as 0, and a null object throws inside the try. Any failure to read
	 * therefore returns 0 and does not stop the success message.
	 */
	private static long parseMonthlyEndTime(JSONObject object) {
		try {
			return object.getLongValue("monthlyEndTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}

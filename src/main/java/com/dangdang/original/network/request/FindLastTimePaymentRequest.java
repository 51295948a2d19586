/*
 * Fetches the user's latest deposit payment records and hands them to a Handler as a list of
 * DepositActivityInfo. It adds no parameters of its own. When the status is "0", it posts 207 with
 * the list in obj and the first record's activity type id in arg2. Any other status posts 208 with
 * the server error message, and a network failure posts 208 with no payload.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.DepositActivityInfo;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.util.ArrayList;

/**
 * <p>
 * 接口名: 查询用户最后一次充值信息<br>
 * 输入：无<br>
 * 输出：payment - 付款信息(JsonArray)<br>
 * </p>
 */
public class FindLastTimePaymentRequest extends OriginalStringRequest {
	private Handler handler;

	public FindLastTimePaymentRequest(Handler handler) {
		super((byte) 0);
		this.handler = handler;
	}

	@Override
	public String getAction() {
		return "findLastTimePayment";
	}

	@Override
	public void appendParams(StringBuilder builder) {

	}

	@Override
	protected void onResult(NetResult netResult, ResultExpCode code, JSONObject json) {
		Message msg = new Message();
		// A null statusCode sends no message at all, so the receiver gets no reply for that
		// response.
		if (code.statusCode != null) {
			if (code.statusCode.equals("0")) {
				msg.what = 207;
				JSONArray array = json.getJSONArray("payment");
				// If the payment array is absent, 207 is still posted, but obj is null and arg2 is
				// 0.
				if (array != null) {
					ArrayList<DepositActivityInfo> payments = new ArrayList<DepositActivityInfo>();
					for (int i = 0; i < array.size(); i++) {
						DepositActivityInfo payment = (DepositActivityInfo) array.getObject(i, DepositActivityInfo.class);
						payments.add(payment);
					}
					// An empty array leaves arg2 at 0. If the first record has activityTypeId 3,
					// arg2 becomes 3.
					int activityTypeIdPosition = 0;
					if (payments.size() > 0) {
						activityTypeIdPosition = payments.get(0).getActivityTypeId();
					}
					msg.obj = payments;
					msg.arg2 = activityTypeIdPosition;
				}
			}else{
				// 获取失败
				msg.what = 208;
				msg.obj = code.getErrorMessage();
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onNetError(NetResult netResult) {
		Message msg = new Message();
		// Here obj stays null, whereas a server-side 208 carries the error message string.
		msg.what = 208;
		handler.sendMessage(msg);
	}
}

/*
 * Sends one deposit payment call for a deposit order and reports the outcome to a Handler. The
 * constructor keeps the order id, related product id and payment id, and getParams turns them into
 * query text with payTime added. onResult and onNetError each post one Message to the stored
 * handler: balances go in arg1 and arg2 on success, and no payload is sent on failure.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.RequestConstant.HttpType;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * <p>
 * 接口名: 支付接口 <br>
 * 输入：depositOrderNo - 充值订单号<br>
 * relationProductId - 关联商品ID<br>
 * paymentId - 支付ID<br>
 * payTime - 支付时间<br>
 * </p>
 */
public class ConsumerDepositRequest extends OriginalStringRequest {
	private Handler handler;
	private String depositOrderNo;
	private String relationProductId;
	private int paymentId;
	public ConsumerDepositRequest(Handler handler, String depositOrderNo, String relationProductId, int paymentId) {
		super((byte) 0);
		this.handler = handler;
		this.depositOrderNo = depositOrderNo;
		this.relationProductId = relationProductId;
		this.paymentId = paymentId;
	}
	
	@Override
	public String getAction() {
		return "consumerDeposit";
	}

	@Override
	public void appendParams(StringBuilder builder) {
		
	}
	
	@Override
	public String getParams() {
		StringBuilder builder = new StringBuilder();
		builder.append("&depositOrderNo=").append(depositOrderNo);
		builder.append("&relationProductId=").append(relationProductId);
		builder.append("&paymentId=").append(paymentId);
		// payTime is read when getParams runs, not when the request is built, so it holds the
		// client clock in epoch milliseconds at that moment.
		builder.append("&payTime=").append(System.currentTimeMillis());
		return builder.toString();
	}

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP;
    }

	@Override
	protected void onResult(NetResult netResult, ResultExpCode code, JSONObject json) {
		Message msg = new Message();
		// Only statusCode "0" counts as success. For example, {"mainBalance":120,"subBalance":30}
		// posts what 149 with arg1 120 and arg2 30, and a missing key reads as 0 through
		// getIntValue.
		if (code.statusCode.equals("0")) {
			int mainBalance = json.getIntValue("mainBalance");
			int subBalance = json.getIntValue("subBalance");
			msg.arg1 = mainBalance;
			msg.arg2 = subBalance;
			msg.what = 149;
		}else {
			// 其他错误
			msg.what = 150;
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void onNetError(NetResult netResult) {
		Message msg = new Message();
		// A network failure posts the same 150 as a server-side failure, so the receiver cannot
		// tell the two apart by the message.
		msg.what = 150;
		handler.sendMessage(msg);
	}

}

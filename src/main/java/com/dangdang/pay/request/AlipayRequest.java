/*
 * Builds the body for the "alipay" action from an order id, total price and test flag, which must
 * be set through setAlipayParams before the request is sent.
 */
package com.dangdang.pay.request;

import com.dangdang.zframework.network.command.OnCommandListener;

public class AlipayRequest extends BasePayRequest {

	public AlipayRequest(OnCommandListener<String> listener) {
		super(listener);
	}

	private String orderId;
	private String totalPrice;
	private String isTest;
	
	public final void setAlipayParams(String orderId, String totalPrice, String isTest) {
		this.orderId = orderId;
		this.totalPrice = totalPrice;
		this.isTest = isTest;
	}

	@Override
	protected final String getAction() {
		return "alipay";
	}
	
	@Override
	public final String getParams() {
		// Values are appended without URL encoding, and a field never set appears as the text
		// null.
		String body = "&orderId=" + this.orderId
			+ "&totalPrice=" + this.totalPrice
			+ "&isTest=" + this.isTest;
		
		return body;
	}
}

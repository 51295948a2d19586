/*
 * Builds the body for the "tenPay" action from the description, bill number, fee and attach value
 * set through setTenpayParams. It adds a fixed sale_plat code and the current user token taken
 * from DDPayApp.
 */
package com.dangdang.pay.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.dangdang.pay.DDPayApp;
import com.dangdang.zframework.network.command.OnCommandListener;

public class TenpayRequest extends BasePayRequest {
	public TenpayRequest(OnCommandListener<String> listener) {
		super(listener);
	}

    private String desc;
    private String spBillNo;
    private String totalFee;
    private String attach;
	
	public final void setTenpayParams(String desc, String spBillNo, String totalFee, String attach) {
		this.desc = desc;
		this.spBillNo = spBillNo;
		this.totalFee = totalFee;
		this.attach = attach;
		
	}

	@Override
	protected final String getAction() {
		return "tenPay";
	}
	
	@Override
	public final String getParams() {
		// Only desc and attach are URL-encoded. total_fee, sp_billno and the user token go in
		// exactly as given.
		String body = "&desc=" + encode(this.desc)
			+ "&total_fee=" + this.totalFee
			+ "&sp_billno=" + this.spBillNo
			+ "&sale_plat=" + "110001"
			+ "&userId=" + DDPayApp.getInstance().getUserToken()
			+ "&attach=" + encode(this.attach);
		
		return body;
	}

	/**
	 * String.valueOf turns null into the text null before encoding. If UTF-8 is reported
	 * unsupported, the raw text is returned instead.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}

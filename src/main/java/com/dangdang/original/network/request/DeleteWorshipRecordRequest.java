/*
 * Deletes one worship record for a customer through a POST request and tells an optional Handler
 * the result. The constructor stores the record id, the customer id and type, and getParams joins
 * them into form parameters. Success posts 229 with no payload. A failed status or a network error
 * posts 230 whose obj is a ResultExpCode, and a network error gets the code "9998" with localized
 * text. With a null handler, nothing is posted.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.net.URLEncoder;

/**
 * 接口描述：删除点赞记录
 */
public class DeleteWorshipRecordRequest extends OriginalStringRequest {
    private long wsRecordId;
    private Handler handler;
    private String custId;
    private int type;
    
    public DeleteWorshipRecordRequest(long wsRecordId,Handler handler,String custId,int type){
        super((byte) 0);
        this.wsRecordId = wsRecordId;
        this.handler = handler;
        // custId is URL-encoded once here, so getParams appends it as is. Encoding it again
        // there would double-escape it. A null custId throws here.
        this.custId = URLEncoder.encode(custId);
        this.type = type;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public String getAction() {
        return "deleteWorshipRecord";
    }

    @Override
    public void appendParams(StringBuilder stringbuilder) {

    }

    @Override
    public String getParams() {
        StringBuilder stringbuilder = new StringBuilder();
        // For example, wsRecordId 55, custId "a b" and type 1 give
        // "&wsRecordId=55&custId=a+b&type=1", because URLEncoder turns the space into "+".
        stringbuilder.append("&wsRecordId=").append(wsRecordId);
        stringbuilder.append("&custId=").append(custId);
        stringbuilder.append("&type=").append(type);
        return stringbuilder.toString();
    }

    @Override
    public HttpMode getHttpMode() {
    		return HttpMode.POST;
    }

    /**
     * This is the single error path for both a server-side failure and a network failure; obj
     * carries the ResultExpCode, so the receiver reads errorCode and errorMessage from it.
     */
    private void notifyError(ResultExpCode resultExpCode)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage(230);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onNetError(NetResult netResult)
    {
        // Code "9998" marks a network failure that the client made up itself. Its message comes
        // from the error_net resource and not from the server.
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getInstance().getString(R.string.error_net);
        notifyError(resultExpCode);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode expCode, JSONObject json)
    {
        // isSuccess from the base class decides the branch. The success message carries nothing in
        // obj, so the receiver only learns that the deletion went through.
        if (isSuccess(expCode)) {
        	if (handler != null) {
		        Message msg = handler.obtainMessage(229);
		        handler.sendMessage(msg);
        	}
        }else {
        	notifyError(expCode);
        }
    }
}

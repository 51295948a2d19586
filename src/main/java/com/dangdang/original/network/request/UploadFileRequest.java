/*
 * Uploads a named file, given as string data and tagged "imghead", by HTTP POST to the
 * "uploadFile" action, and reports the result to an Android Handler. The constructor URL-encodes
 * the data once and stores it. buildUrl carries only the action, and getParams supplies fileName,
 * fileType and the pre-encoded data. Success sends an empty what-181 message. Server errors and
 * network failures send a ResultExpCode under what 182.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.net.URLEncoder;

public class UploadFileRequest extends OriginalStringRequest {
    private String fileName;
    /**
     * No constructor changes this value, so every upload is tagged "imghead".
     */
    private String fileType = "imghead";
    private String fileStr;
    private Handler handler;

    /**
     * 创建请求对象
     * @param fileName 文件名
     * @param fileStr  文件数据
     */
    public UploadFileRequest(String fileName, String fileStr,
            Handler handler) {
        super((byte) 0);
        // A null or empty name becomes "", so getParams always encodes a non-null string.
        this.fileName = TextUtils.isEmpty(fileName) ? "" : fileName;
        LogM.log("UploadFileRequest", fileStr);
        // Encoded once here, so getParams appends it unchanged. A null fileStr makes
        // URLEncoder.encode throw NullPointerException.
        this.fileStr = URLEncoder.encode(fileStr);
        LogM.log("UploadFileRequest", fileStr);
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * 发送数据结果
     */
    private void deliverResult(ResultExpCode obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(182);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    @Override
    public final RequestConstant.HttpMode getHttpMode() {
        // Overrides the base class's mode, so this request is sent as POST.
        return RequestConstant.HttpMode.POST;
    }

    @Override
    protected final void onNetError(NetResult result) {
        ResultExpCode tmp = new ResultExpCode();
        tmp.errorCode = "9998";
        tmp.errorMessage = DDOriginalApp.getApp().getString(
                R.string.toast_net_error);
        deliverResult(tmp);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        if (isSuccess(expCode)) {
            if (handler != null) {
                // No payload is attached; the receiver only learns that the upload was accepted.
                Message msg = handler.obtainMessage(181);
                handler.sendMessage(msg);
            }
        } else {
            // The server's error code and message are forwarded unchanged under what 182.
            deliverResult(expCode);
        }
    }

    @Override
    public final String getAction() {
        return "uploadFile";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
    }

    /**
     * The URL holds only the action; the file name, type and data travel in getParams.
     */
    @Override
    public final String buildUrl() {
        StringBuilder sBuilder = new StringBuilder(OriginalConfig.mobileApiUrl);
        sBuilder.append("action=" + getAction());
        return sBuilder.toString();
    }

    @Override
    public final String getParams() {
        // fileName is encoded here with the default charset, fileStr was already encoded in the
        // constructor, and fileType is sent as it is. For example, the name "a b.jpg" gives
        // "&fileName=a+b.jpg&fileType=imghead&fileStr=" followed by the encoded data.
        return "&fileName=" + URLEncoder.encode(fileName) + "&fileType=" + fileType + "&fileStr=" + fileStr;
    }
}

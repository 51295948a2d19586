/*
 * Asks the server for the current boot-page info and reports it to a Handler as message 401 with a
 * Bundle. buildUrl builds the POST URL from the mobile API base and the action name. onResult
 * reads the image path, image version and end time from a response whose status is "0". Every
 * other outcome posts -1 for the version and the end time, so receivers can treat -1 as the
 * no-data marker.
 */
package com.dangdang.original.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetBootVersonRequest extends OriginalStringRequest {

    private Handler handler;

    private String action = "getDeviceStartPageInfo";

    /**
     * <功能描述> 获取开机版本号request
     */
    public GetBootVersonRequest(Handler handler) {
        super((byte) 0);
        this.handler = handler;
    }

    /**
     * 向前台传递开机数据
     */
    private void sendBootInfo(int versionCode, long endTime, String imagePath) {
        // All three values go into the same Bundle keys on success and on failure, so the receiver
        // reads them the same way in both cases.
        Message msg = Message.obtain();
        msg.what = 401;
        Bundle bundle = new Bundle();
        bundle.putInt("msg_bundle_key_versioncode", versionCode);
        bundle.putLong("msg_bundle_key_endtime", endTime);
        bundle.putString("msg_bundle_key_imagepath", imagePath);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void logMessage(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }

    @Override
    public final String getAction() {
        return action;
    }

    @Override
    public final void appendParams(StringBuilder data) {

    }

    @Override
    public final HttpMode getHttpMode() {
        return HttpMode.POST;
    }

    @Override
    protected final void onNetError(NetResult result) {
        logMessage("url=" + result.url);
        logMessage("code=" + result.code);
        // A network error sends an empty path, while a non-"0" status in onResult sends a null
        // path. Receivers should treat both as "no image".
        sendBootInfo(-1, -1, "");
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        logMessage("url=" + result.url);
        logMessage("code=" + result.code);
        logMessage("expCode=" + expCode);
        logMessage("jsonObject=" + jsonObject);

        // These defaults are kept when the status is not "0".
        int versionCode = -1;
        long endTime = -1;
        String imagePath = null;

        if ("0".equals(expCode.statusCode)) {
            imagePath = jsonObject.getString("imagePath");
            // getIntValue and getLongValue return 0 for a missing field. A "0" response without
            // these fields therefore reports 0, not -1.
            versionCode = jsonObject.getIntValue("newImageVersion");
            endTime = jsonObject.getLongValue("endTime");
            logMessage("imagePath=" + imagePath);
            logMessage("versionCode=" + versionCode);
            logMessage("endTime=" + endTime);
        }
        sendBootInfo(versionCode, endTime, imagePath);
    }

    @Override
    public final String buildUrl() {
        // The base URL is used as-is with "action=" appended directly, so it must already end
        // where a query parameter can start. The result is also stored through setUrl before it is
        // returned.
        StringBuilder sb = new StringBuilder(OriginalConfig.mobileApiUrl);
        sb.append("action=");
        sb.append(getAction());
        setUrl(sb.toString());
        return sb.toString();
    }

}

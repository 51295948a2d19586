/*
 * Places a one-key e-book purchase as a single "multiActionV2" HTTPS POST whose four actions
 * depend on each other: appendCart, getEbookOrderFlow, saveEbookPayment and submitEbookOrder, in
 * that order. buildUrl fixes the URL to the mobile API plus the action name, and getParams writes
 * the chained action list into the field parameter. onResult reports only the last step: what 131
 * carrying submitEbookOrder's data object, or what 132 on any failure. Every outcome is posted to
 * the handler, so it must be non-null.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.RequestConstant.HttpType;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.utils.CommonUtil;
import com.dangdang.zframework.utils.DangDangParams;

/**
 * <p/>
 * 组合接口：appendCart saveEbookPayment submitEbookOrder getEbookOrderFlow
 * <p/>
 */
public class MultiRechargeRequest extends OriginalStringRequest {

    private Handler handler;
    /**
     * Inserted verbatim as a JSON value in two actions, so it must already be valid JSON, such as
     * a quoted string or an array.
     */
    private String productIds;

    public MultiRechargeRequest(Handler handler, String productIds) {
        this.handler = handler;
        this.productIds = productIds;
    }

    @Override
    public String getAction() {
        return "multiActionV2";
    }


    @Override
    public HttpType getHttpType() {
        return HttpType.HTTPS;
    }

    @Override
    public String buildUrl() {
        // Builds the URL from OriginalConfig.mobileApiUrl plus action=multiActionV2, stores it
        // with setUrl and returns the same string.
        StringBuilder sb = new StringBuilder(OriginalConfig.mobileApiUrl);
        sb.append("action=").append("multiActionV2");
        setUrl(sb.toString());
        return sb.toString();
    }

    @Override
    public HttpMode getHttpMode() {
        return HttpMode.POST;
    }


    @Override
    public void appendParams(StringBuilder sb) {

    }

    @Override
    public String getParams() {
        StringBuilder sb = new StringBuilder();
        // Starts with field= rather than &field=, and the JSON is passed as-is without URL
        // encoding.
        sb.append("field=");
        sb.append("{\"dependActions\":[");

        //[0]保存到购物车
        sb.append("{");
        sb.append("\"action\":\"appendCart\",");
        // from_url is fixed at 120 and the channel id is written unquoted as orderSource in every
        // action; only appendCart adds oneKeyBuy true.
        sb.append("\"params\":{\"productIds\":")
                .append(productIds)
                .append(",\"orderSource\":")
                .append(DangDangParams.getChannelId())
                .append(",\"from_url\":120")
                .append(",\"permanentId\":\"")
                .append(CommonUtil.getPermanentId(DDOriginalApp.getInstance()))
                .append("\",\"oneKeyBuy\":true},");
        sb.append("\"parseParams\":{\"cartId\":\"cartId\"}");
        sb.append("},");
        //[1]进入订单（产生orderID）
        sb.append("{");
        sb.append("\"action\":\"getEbookOrderFlow\",");
        sb.append("\"params\":{\"productIds\":")
                .append(productIds).append(",\"orderSource\":")
                .append(DangDangParams.getChannelId())
                .append(",\"from_url\":120")
                .append(",\"permanentId\":\"")
                .append(CommonUtil.getPermanentId(DDOriginalApp.getInstance()))
                .append("\"},");
        sb.append("\"parseParams\":{\"cartId\":\"cartId\"}");
        sb.append("},");
        //[2]请求订单支付摘要
        sb.append("{");
        sb.append("\"action\":\"saveEbookPayment\",");
        sb.append("\"params\":{\"orderSource\":").append(DangDangParams.getChannelId())
                .append(",\"from_url\":120")
                .append("},");
        sb.append("\"parseParams\":{\"cartId\":\"cartId\"}");
        sb.append("},");
        //[3]提交订单
        sb.append("{");
        sb.append("\"action\":\"submitEbookOrder\",");
        // The last action has no parseParams and no trailing comma, which closes the dependActions
        // array.
        sb.append("\"params\":{\"orderSource\":")
                .append(DangDangParams.getChannelId())
                .append(",\"from_url\":120");
        sb.append("}");
        sb.append("}");

        sb.append("]}");
        return sb.toString();
    }

    @Override
    protected void onNetError(NetResult netResult) {
        Message msg = handler.obtainMessage(132);
        handler.sendMessage(msg);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode resultExpCode, JSONObject jsonObject) {
        // Success is judged only by whether result contains a submitEbookOrder entry;
        // resultExpCode is not consulted.
        JSONObject result = jsonObject.getJSONObject("result");
        if (result == null || !result.containsKey("submitEbookOrder")) {
            //step2 充值失败
            handler.sendEmptyMessage(132);
        } else {
            JSONObject submitEbookOrderJson = result.getJSONObject("submitEbookOrder");
            try {
                // A missing data key yields null, which is still sent as what 131; a JSONException
                // while reading it becomes what 132.
                JSONObject data = submitEbookOrderJson.getJSONObject("data");
                //step2 充值订单返回
                Message msg = handler.obtainMessage(131);
                msg.obj = data;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                handler.sendEmptyMessage(132);
                e.printStackTrace();
            }

        }
    }
}

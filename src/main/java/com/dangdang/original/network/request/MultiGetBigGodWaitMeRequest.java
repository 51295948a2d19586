/*
 * Sends one POST multiAction call that bundles two independent actions: a getBigGodWaitMe page
 * bounded by start and end, and a content block looked up by blockCode. The result is handed to a
 * Handler. getParams and buildAction build the field parameter. When the response arrives,
 * onResult checks the envelope status, and parseHolder splits the result object into its block and
 * getBigGodWaitMe sections. Success is posted as message 189 with a
 * MultiStoreGetBigGodWaitMeHolder, and every failure, including onNetError, goes out through
 * sendError as message 190 with a ResultExpCode.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.MultiStoreGetBigGodWaitMeHolder;
import com.dangdang.original.store.domain.MultiStoreGetBigGodWaitMeHolder.Block;
import com.dangdang.original.store.domain.StoreGetBigGodWaitMeHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.network.command.OnCommandListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MultiGetBigGodWaitMeRequest extends OriginalStringRequest {

    /**
     * Never null: the constructor turns a null or empty code into an empty string, which is then
     * sent as the block code.
     */
    private String blockCode;
    /**
     * start and end are sent unchanged as the getBigGodWaitMe paging params; no range check is
     * made here.
     */
    private int start;
    private int end;
    /**
     * May be null, in which case the response is still parsed but no message is posted.
     */
    private Handler handler;

    public MultiGetBigGodWaitMeRequest(String blockCode, int start, int end, Handler handler) {
        super((byte) 0);
        this.blockCode = TextUtils.isEmpty(blockCode) ? "" : blockCode;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    protected final void onResult(OnCommandListener.NetResult netResult, ResultExpCode result, JSONObject json) {
        // Only the envelope status is checked here; each section's own status is checked in
        // parseHolder, where a failing section just leaves its part of the holder unset instead of
        // turning the whole call into an error.
        if (isSuccess(result)) {
            MultiStoreGetBigGodWaitMeHolder holder = parseHolder(json);
            if (handler != null) {
                Message msg;
                // A null holder means the JSON was null or parsing threw. It is reported as
                // message 190 with code 9998 and the localized unknown-JSON text, the same form
                // onNetError produces.
                if (holder == null) {
                    msg = handler.obtainMessage(190);
                    ResultExpCode resultEx = new ResultExpCode();
                    resultEx.errorCode = "9998";
                    resultEx.errorMessage = DDOriginalApp.getInstance().getString(R.string.json_unkown_exception);
                    msg.obj = resultEx;
                } else {
                    LogM.d("parser", holder.toString());
                    msg = handler.obtainMessage(189);
                    msg.obj = holder;
                }
                handler.sendMessage(msg);
            }
        } else {
            sendError(result);
        }
    }

    /**
     * Reads result.block and result.getBigGodWaitMe, either of which may be absent and leave its
     * fields unset. A missing result object throws on the next line's caller path, and that or any
     * other exception yields null.
     */
    private MultiStoreGetBigGodWaitMeHolder parseHolder(JSONObject json) {
        if (json == null) {
            return null;
        }
        LogM.d("parser", json.toString());
        MultiStoreGetBigGodWaitMeHolder temp = null;
        try {
            JSONObject result = json.getJSONObject("result");
            temp = new MultiStoreGetBigGodWaitMeHolder();
            JSONObject blockJson = result.getJSONObject("block");
            if (blockJson != null) {
                // parseResponse writes into the shared result field, so isSuccess has to be
                // read right after each call, before the next section overwrites it.
                JSONObject blockResult = (JSONObject) parseResponse(blockJson.toString(), this.result);
                if (isSuccess(this.result)) {
                    Block block = new Block();
                    // Each field is copied as a string; fastjson's getString gives null for a
                    // missing key, so a sparse block still parses.
                    block.setMainImg(blockResult.getString("mainImg"));
                    block.setSystemDate(blockResult.getString("systemDate"));
                    block.setCurrentDate(blockResult.getString("currentDate"));
                    block.setContent(blockResult.getString("block"));
                    temp.setBlock(block);
                }
            }
            JSONObject getBigGodWaitMeJson = result.getJSONObject("getBigGodWaitMe");
            if (getBigGodWaitMeJson != null) {
                JSONObject getBigGodWaitMeResult = (JSONObject) parseResponse(getBigGodWaitMeJson.toString(), this.result);
                if (isSuccess(this.result)) {
                    List<StoreGetBigGodWaitMeHolder.BigGodUser> list = new ArrayList<>();
                    JSONArray array = getBigGodWaitMeResult.getJSONArray("bigGodList");
                    // When bigGodList is absent or empty, the list, both dates and the total all
                    // stay unset, so an empty page looks the same as a failed section.
                    if (array != null && array.size() > 0) {
                        temp.setCurrentDate(getBigGodWaitMeResult.getString("currentDate"));
                        temp.setSystemDate(getBigGodWaitMeResult.getString("systemDate"));
                        // getIntValue gives 0 when total is missing.
                        temp.setTotal(getBigGodWaitMeResult.getIntValue("total"));
                        // Each element is re-serialized and bound to BigGodUser one at a time;
                        // null results are skipped, so the list can be shorter than the array.
                        for (int i = 0; i < array.size(); i++) {
                            String resultEx = array.get(i).toString();
                            StoreGetBigGodWaitMeHolder.BigGodUser user = JSON.parseObject(resultEx, StoreGetBigGodWaitMeHolder.BigGodUser.class);
                            if (user != null) {
                                list.add(user);
                            }
                        }
                        temp.setBigGodList(list);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A holder partly filled before the exception is discarded, and onResult then reports
            // the 190 error.
            temp = null;
        }

        return temp;
    }

    /**
     * Posts message 190 with the given ResultExpCode as obj; without a handler nothing is sent.
     */
    private void sendError(ResultExpCode result) {
        if (handler != null) {
            Message msg = handler.obtainMessage(190);
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public final RequestConstant.HttpMode getHttpMode() {
        return RequestConstant.HttpMode.POST;
    }

    /**
     * Adds nothing; every parameter comes from getParams.
     */
    @Override
    public final void appendParams(StringBuilder urlBuilder) {
    }

    @Override
    public final String getParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("?&");
        sb.append("field").append("=");
        StringBuilder temp = new StringBuilder();
        temp.append("{\"").append("noDependActions").append("\"").append(":[");
        // The order matters because only the getBigGodWaitMe fragment ends with a comma. With
        // start 0 and end 9, the decoded array reads
        // [{"action":"getBigGodWaitMe","params":{"start":0,"end":9}},{"action":"block",...}] with
        // no trailing comma.
        temp.append(buildAction("getBigGodWaitMe")).append(buildAction("block"));
        temp.append("]}");
        sb.append(temp.toString());

        return sb.toString();
    }

    @Override
    public final String getAction() {
        // Always multiAction; the real actions are named inside the field parameter.
        StringBuilder sb = new StringBuilder();
        sb.append("multiAction");
        return sb.toString();
    }

    /**
     * Returns one URL-encoded JSON object for a known actionType, and an empty string for any
     * other value.
     */
    private String buildAction(String actionType) {
        StringBuilder tempSb = new StringBuilder();
        if ("getBigGodWaitMe".equals(actionType)) {
            tempSb.append("{");
            tempSb.append("\"").append("action").append("\"").append(":").append("\"").append("getBigGodWaitMe").append("\"").append(",");
            tempSb.append("\"").append("params").append("\"").append(":");
            tempSb.append("{");
            // start and end are written as bare JSON numbers.
            tempSb.append("\"").append("start").append("\"").append(":").append(start).append(",");
            tempSb.append("\"").append("end").append("\"").append(":").append(end);
            tempSb.append("}");
            tempSb.append("}");
            tempSb.append(",");
        } else if ("block".equals(actionType)) {
            tempSb.append("{");
            tempSb.append("\"").append("action").append("\"").append(":").append("\"").append("block").append("\"").append(",");
            tempSb.append("\"").append("params").append("\"").append(":");
            tempSb.append("{");
            // blockCode goes inside quotes as a JSON string, empty when none was given.
            tempSb.append("\"").append("code").append("\"").append(":").append("\"").append(blockCode).append("\"");
            tempSb.append("}");
            tempSb.append("}");
        }
        String temp = tempSb.toString();
        // Each action is URL-encoded on its own, including its trailing comma; the braces and
        // brackets that getParams wraps around them are not encoded.
        try {
            // For example, {"action" becomes %7B%22action%22. If the charset were rejected, the
            // raw JSON would be returned unencoded.
            temp = URLEncoder.encode(temp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    protected final void onNetError(OnCommandListener.NetResult netResult) {
        ResultExpCode result = new ResultExpCode();
        result.errorCode = "9998";
        result.errorMessage = DDOriginalApp.getInstance().getString(R.string.json_unkown_exception);
        sendError(result);
    }

}

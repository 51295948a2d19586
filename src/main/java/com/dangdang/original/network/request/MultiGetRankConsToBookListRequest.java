/*
 * Sends one POST multiAction call that combines a rankConsToBookList page, selected by rankCode
 * with start and end, and a content block selected by blockCode. It reports the parsed outcome to
 * a Handler. getParams joins the two URL-encoded action fragments from buildAction. onResult
 * checks the envelope, and parseHolder reads the block and rankConsToBookList sections into a
 * MutilStoreRewardConsTopListHolder. Success is posted as message 191 and every failure as message
 * 192, whose ResultExpCode carries code 9998 with an empty message when the request itself
 * produced it.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.MultiStoreGetBigGodWaitMeHolder.Block;
import com.dangdang.original.store.domain.MutilStoreRewardConsTopListHolder;
import com.dangdang.original.store.domain.StoreRewardConsTopListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.network.command.OnCommandListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MultiGetRankConsToBookListRequest extends OriginalStringRequest {

    private Handler handler;
    /**
     * Stored as given, with no null check; a null rankCode or blockCode would be appended as the
     * text null inside the quotes.
     */
    private String rankCode;
    private String blockCode;
    /**
     * Sent unchanged as the start and end params of rankConsToBookList.
     */
    private int start, end;

    public MultiGetRankConsToBookListRequest(String rankCode, String blockCode, int start, int end, Handler handler) {
        super((byte) 0);
        this.rankCode = rankCode;
        this.blockCode = blockCode;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    protected final void onResult(OnCommandListener.NetResult netResult, ResultExpCode result, JSONObject json) {
        // A failed envelope goes straight to sendError; section-level failures are handled inside
        // parseHolder and only leave parts of the holder unset.
        if (isSuccess(result)) {
            MutilStoreRewardConsTopListHolder holder;
            holder = parseHolder(json);
            if (handler != null) {
                Message msg;
                // A null holder comes from null JSON or an exception while parsing, and it becomes
                // message 192 with code 9998 and an empty message.
                if (holder == null) {
                    msg = handler.obtainMessage(192);
                    ResultExpCode resultEx = new ResultExpCode();
                    resultEx.errorCode = "9998";
                    resultEx.errorMessage = "";
                    msg.obj = resultEx;
                } else {
                    LogM.d("parser", holder.toString());
                    msg = handler.obtainMessage(191);
                    msg.obj = holder;
                }
                handler.sendMessage(msg);
            }
        } else {
            sendError(result);
        }
    }

    /**
     * Reads the optional block and rankConsToBookList sections under result. A missing result
     * object, or any exception, discards the holder and returns null.
     */
    private MutilStoreRewardConsTopListHolder parseHolder(JSONObject json) {
        if (json == null) {
            return null;
        }

        LogM.d("parser", json.toString());
        MutilStoreRewardConsTopListHolder temp = null;
        try {
            JSONObject result = json.getJSONObject("result");
            temp = new MutilStoreRewardConsTopListHolder();
            JSONObject blockJson = result.getJSONObject("block");
            if (blockJson != null) {
                // Every parseResponse call rewrites the shared result field, so each status check
                // must follow its own call directly.
                JSONObject blockResult = (JSONObject) parseResponse(blockJson.toString(), this.result);
                if (isSuccess(this.result)) {
                    Block block = new Block();
                    // Each field is read with getString, so a missing key becomes null rather than
                    // an error.
                    block.setMainImg(blockResult.getString("mainImg"));
                    block.setSystemDate(blockResult.getString("systemDate"));
                    block.setCurrentDate(blockResult.getString("currentDate"));
                    block.setContent(blockResult.getString("block"));
                    temp.setBlock(block);
                }
            }
            JSONObject getBigGodWaitMeJson = result.getJSONObject("rankConsToBookList");
            if (getBigGodWaitMeJson != null) {
                JSONObject getBigGodWaitMeResult = (JSONObject) parseResponse(getBigGodWaitMeJson.toString(), this.result);
                if (isSuccess(this.result)) {
                    List<StoreRewardConsTopListHolder.StoreRewardConsTopListUser> list = new ArrayList<StoreRewardConsTopListHolder.StoreRewardConsTopListUser>();
                    JSONArray array = getBigGodWaitMeResult.getJSONArray("consRankList");
                    // An absent or empty consRankList leaves the list, both dates and
                    // consRankListTotal unset, the same as a failed section.
                    if (array != null && array.size() > 0) {
                        temp.setCurrentDate(getBigGodWaitMeResult.getString("currentDate"));
                        temp.setSystemDate(getBigGodWaitMeResult.getString("systemDate"));
                        // getIntValue gives 0 when consRankListTotal is missing.
                        temp.setConsRankListTotal(getBigGodWaitMeResult.getIntValue("consRankListTotal"));
                        // Elements are bound one by one to StoreRewardConsTopListUser; a null
                        // binding is skipped, so the list may be shorter than the array.
                        for (int i = 0; i < array.size(); i++) {
                            String resultEx = array.get(i).toString();
                            StoreRewardConsTopListHolder.StoreRewardConsTopListUser user = JSON.parseObject(resultEx, StoreRewardConsTopListHolder.StoreRewardConsTopListUser.class);
                            if (user != null) {
                                list.add(user);
                            }
                        }
                        temp.setRewardConsTopList(list);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            temp = null;
        }
        return temp;
    }

    /**
     * Posts message 192 with the ResultExpCode as obj, and only when a handler was given.
     */
    private void sendError(ResultExpCode result) {
        if (handler != null) {
            Message msg = handler.obtainMessage(192);
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public final RequestConstant.HttpMode getHttpMode() {
        return RequestConstant.HttpMode.POST;
    }

    @Override
    public final String getParams() {
        StringBuilder sb = new StringBuilder();
        // Unlike MultiGetBigGodWaitMeRequest, this string starts with & only.
        sb.append("&");
        sb.append("field").append("=");
        StringBuilder temp = new StringBuilder();
        temp.append("{\"").append("noDependActions").append("\"").append(":[");
        // rankConsToBookList must come first because its fragment ends with a comma and block's
        // does not, which keeps the decoded array free of a trailing comma.
        temp.append(buildAction("rankConsToBookList")).append(buildAction("block"));
        temp.append("]}");
        sb.append(temp.toString());

        return sb.toString();
    }

    @Override
    public final String getAction() {
        // Always multiAction; the actual action names are inside the field parameter.
        StringBuilder sb = new StringBuilder();
        sb.append("multiAction");
        return sb.toString();
    }

    /**
     * Returns the URL-encoded JSON object for one action type, and an empty string for anything
     * else.
     */
    private String buildAction(String actionType) {//拼接组合参数
        StringBuilder tempSb = new StringBuilder();
        if ("rankConsToBookList".equals(actionType)) {
            tempSb.append("{");
            tempSb.append("\"").append("action").append("\"").append(":").append("\"").append("rankConsToBookList").append("\"").append(",");
            tempSb.append("\"").append("params").append("\"").append(":{");
            // With rankCode "r1", start 0 and end 19, the decoded params read
            // {"code":"r1","start":0,"end":19}; the code is quoted and the bounds are bare
            // numbers.
            tempSb.append("\"").append("code").append("\"").append(":").append("\"").append(rankCode).append("\"").append(",");
            tempSb.append("\"").append("start").append("\"").append(":").append(start).append(",");
            tempSb.append("\"").append("end").append("\"").append(":").append(end);
            tempSb.append("}");
            tempSb.append("}");
            tempSb.append(",");
        } else if ("block".equals(actionType)) {
            tempSb.append("{");
            tempSb.append("\"").append("action").append("\"").append(":").append("\"").append("block").append("\"").append(",");
            tempSb.append("\"").append("params").append("\"").append(":{");
            // blockCode goes in as a quoted JSON string.
            tempSb.append("\"").append("code").append("\"").append(":").append("\"").append(blockCode).append("\"");
            tempSb.append("}");
            tempSb.append("}");
        }
        String temp = tempSb.toString();
        try {
            // Encodes the whole fragment, trailing comma included; on an
            // UnsupportedEncodingException the unencoded JSON is returned instead.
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
        result.errorMessage = "";
        sendError(result);
    }

    @Override
    public final void appendParams(StringBuilder urlBuilder) {
    }
}

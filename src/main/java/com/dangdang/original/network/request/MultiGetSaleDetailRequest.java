/*
 * Loads a sale's detail page in one POST multiAction call that bundles four independent actions:
 * the sale's media, its rewarded users, its reviews and the author's other books. The combined
 * response becomes one StoreSaleDetail for a Handler. getParams and buildAction build the request.
 * onResult checks the envelope, and parseDetail parses the sections in a fixed order, relying on
 * the shared result field and the overridden isSuccess, which also records a status in
 * downStatusCode. A detail is posted as message 125, and errors are posted as message 126 with a
 * ResultExpCode.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreBookListHolder;
import com.dangdang.original.store.domain.StoreBookRewardUserListHolder;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.original.store.domain.StoreSaleDetail;
import com.dangdang.zframework.network.command.OnCommandListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MultiGetSaleDetailRequest extends OriginalStringRequest {
    /**
     * saleId, columnType and authorId are never null; the constructor replaces null or empty
     * values with empty strings.
     */
    private String saleId;
    private String columnType;
    private String authorId;
    /**
     * Written only by isSuccess as a side effect, then copied onto the detail by parseDetail; its
     * value depends on which isSuccess call succeeded last.
     */
    private String downStatusCode;
    /**
     * start and end are fixed at 0 and 1 in the constructor and used only by the
     * getMediasByAuthorExceptThis action.
     */
    private int start;
    private int end;

    private Handler handler;

    public MultiGetSaleDetailRequest(String saleId, String columnType, String authorId, Handler handler) {
        super((byte) 0);
        this.saleId = TextUtils.isEmpty(saleId) ? "" : saleId;
        this.columnType = TextUtils.isEmpty(columnType) ? "" : columnType;
        this.authorId = TextUtils.isEmpty(authorId) ? "" : authorId;
        start = 0;
        end = 1;

        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    protected final void onResult(OnCommandListener.NetResult netResult, ResultExpCode result, JSONObject json) {
        // This calls the override below, so an envelope status of 10010 also counts as success and
        // is recorded in downStatusCode first.
        if (isSuccess(result) ) {
            StoreSaleDetail detail = parseDetail(json);
            if (handler != null) {
                if (detail == null) {
                    // The shared result field holds the state left by the last parseResponse call
                    // rather than the envelope's result; a "0" status there is replaced by a parse
                    // error, while 10010 (off shelf) is kept for the caller.
                    ResultExpCode error = this.result;
                    if ("0".equals(error.statusCode)) {
                        error = new ResultExpCode();
                        error.errorCode = "9998";
                        error.errorMessage = DDOriginalApp.getInstance().getString(R.string.json_unkown_exception);
                    }
                    sendError(error);
                } else {
                    // Message 125 carries the finished StoreSaleDetail.
                    Message msg = handler.obtainMessage(125);
                    msg.obj = detail;

                    handler.sendMessage(msg);
                }
            }
        } else {
            sendError(result);
        }
    }

    /**
     * getMediasBySaleId decides the outcome: a failed status there, or a null binding, returns
     * null before the other sections are read. The other three sections only add optional holders.
     * Any missing section object makes toString throw, which the catch turns into null, so all
     * four keys must exist even when their status is a failure.
     */
    private StoreSaleDetail parseDetail(JSONObject json) {
        if (json == null) {
            return null;
        }
        StoreSaleDetail detail = null;
        try {
            JSONObject result = json.getJSONObject("result");
            JSONObject getMediaJson = result.getJSONObject("getMediasBySaleId");
            JSONObject getMediaResult = (JSONObject) parseResponse(getMediaJson.toString(), this.result);
            if (isSuccess(this.result)) {
                JSONObject json1 = getMediaResult.getJSONObject("mediaSale");
                // If mediaSale is missing, json1 is null and the toString call throws, which ends
                // up as a null detail.
                detail = JSON.parseObject(json1.toString(), StoreSaleDetail.class);
            }
            if (detail == null) {
                return null;
            }
            // downStatusCode now holds the getMediasBySaleId status (0 or 10010) from the
            // isSuccess call above. It must be copied here, before the later isSuccess calls
            // overwrite it with other sections' statuses.
            detail.setDownStatusCode(downStatusCode);

            if (detail.getMediaList() != null && detail.getMediaList().size() > 0) {
                StoreBook book = detail.getMediaList().get(0);
                // Only the first media's shelf status is checked; a value of 0 makes ShelfUtil
                // mark this saleId as down.
                if (book.getShelfStatus() == 0) {
                    ShelfUtil.getInstance(DDOriginalApp.getInstance()).markBookDown(this.saleId);
                }
            }

            JSONObject getBookReviewJson = result.getJSONObject("getBookReviewBySale");
            // A failed review status only leaves the comment holder unset, and the same applies to
            // the two sections after it.
            JSONObject rewardResult = (JSONObject) parseResponse(getBookReviewJson.toString(), this.result);
            if (isSuccess(this.result)) {
                // The whole section result is bound into StoreCommentListHolder, not a single
                // nested key.
                StoreCommentListHolder temp = JSON.parseObject(rewardResult.toString(), StoreCommentListHolder.class);
                if (temp != null) {
                    detail.setCommentListHolder(temp);
                }
            }

            JSONObject getRewardedUsersJson = result.getJSONObject("getEbookRewardedUsers");
            JSONObject getRewardedUsersResult = (JSONObject) parseResponse(getRewardedUsersJson.toString(), this.result);
            if (isSuccess(this.result)) {
                StoreBookRewardUserListHolder temp = JSON.parseObject(getRewardedUsersResult.toString(),
                        StoreBookRewardUserListHolder.class);
                if (temp != null) {
                    detail.setRewardUserListHolder(temp);
                }
            }

            JSONObject getMediasByAuthorExceptThisJson = result.getJSONObject("getMediasByAuthorExceptThis");
            JSONObject getMediasByAuthorExceptThisResult = (JSONObject) parseResponse(
                    getMediasByAuthorExceptThisJson.toString(), this.result);
            if (isSuccess(this.result)) {
                StoreBookListHolder temp = JSON.parseObject(getMediasByAuthorExceptThisResult.toString(),
                        StoreBookListHolder.class);
                if (temp != null) {
                    detail.setAuthorOtherTwoBooksHolder(temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception in any section, including the optional ones, discards the detail, so
            // onResult then reports an error from whatever status the shared result last held.
            detail = null;
        }

        return detail;
    }

    /**
     * Posts message 126 with the ResultExpCode as obj; nothing is sent without a handler.
     */
    private void sendError(ResultExpCode result) {
        if (handler != null) {
            Message msg = handler.obtainMessage(126);
            msg.obj = result;

            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onNetError(OnCommandListener.NetResult netResult) {
        ResultExpCode result = new ResultExpCode();
        result.errorCode = "9998";
        result.errorMessage = DDOriginalApp.getInstance().getString(R.string.json_unkown_exception);
        sendError(result);
    }

    @Override
    public final void appendParams(StringBuilder urlBuilder) {
    }

    @Override
    protected final boolean isSuccess(ResultExpCode result) {
        boolean ret = false;
        if (result != null && ("0".equals(result.statusCode) || "10010".equals(result.statusCode))) {
            downStatusCode = result.statusCode;
            ret = true;
        }

        return ret;
    }

    @Override
    public final String getParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("&");
        sb.append("field").append("=");
        StringBuilder temp = new StringBuilder();
        temp.append("{\"").append("noDependActions").append("\"").append(":[");
        // getMediasByAuthorExceptThis must stay last because it is the only fragment without a
        // trailing comma; the send order differs from the order parseDetail reads, which goes by
        // key.
        temp.append(buildAction("getMediasBySaleId")).append(buildAction("getEbookRewardedUsers")).append(
                buildAction("getBookReviewBySale")).append(
                buildAction("getMediasByAuthorExceptThis"));
        temp.append("]}");
        sb.append(temp.toString());

        return sb.toString();
    }

    @Override
    public final String getAction() {
        StringBuilder sb = new StringBuilder();
        // Always multiAction; the four real actions are named inside the field parameter.
        sb.append("multiAction");
        return sb.toString();
    }

    /**
     * Returns one URL-encoded action object per known type, and an empty string for any other
     * type.
     */
    private String buildAction(String actionType) {
        StringBuilder tempSb = new StringBuilder();
        if ("getMediasBySaleId".equals(actionType)) {
            tempSb.append("{");
            tempSb.append("\"").append("action").append("\"").append(":").append("\"").append("getMediasBySaleId").append("\"").append(",");
            tempSb.append("\"").append("params").append("\"").append(":");
            tempSb.append("{");
            // saleId is written unquoted, as a JSON number, while columnType is quoted as a
            // string; refAction is always browse.
            tempSb.append("\"").append("saleId").append("\"").append(":").append(saleId).append(",");
            tempSb.append("\"").append("columnType").append("\"").append(":").append("\"").append(columnType).append("\"").append(",");
            tempSb.append("\"").append("refAction").append("\"").append(":").append("\"").append("browse").append("\"");
            tempSb.append("}");
            tempSb.append("}");
            tempSb.append(",");
        } else if ("getEbookRewardedUsers".equals(actionType)) {
            tempSb.append("{");
            tempSb.append("\"").append("action").append("\"").append(":").append("\"").append("getEbookRewardedUsers").append("\"").append(",");
            tempSb.append("\"").append("params").append("\"").append(":");
            tempSb.append("{");
            tempSb.append("\"").append("saleId").append("\"").append(":").append(saleId).append(",");
            // Rewarded users and reviews use literal bounds 0 and 2, not the start and end fields.
            tempSb.append("\"").append("start").append("\"").append(":").append(0).append(",");
            tempSb.append("\"").append("end").append("\"").append(":").append(2);
            tempSb.append("}");
            tempSb.append("}");
            tempSb.append(",");
        } else if ("getBookReviewBySale".equals(actionType)) {
            tempSb.append("{");
            tempSb.append("\"").append("action").append("\"").append(":").append("\"").append("getBookReviewBySale").append("\"").append(",");
            tempSb.append("\"").append("params").append("\"").append(":");
            tempSb.append("{");
            tempSb.append("\"").append("saleId").append("\"").append(":").append(saleId).append(",");
            tempSb.append("\"").append("type").append("\"").append(":").append(0).append(",");
            tempSb.append("\"").append("start").append("\"").append(":").append(0).append(",");
            tempSb.append("\"").append("end").append("\"").append(":").append(2);
            tempSb.append("}");
            tempSb.append("}");
            tempSb.append(",");
        } else if ("getMediasByAuthorExceptThis".equals(actionType)) {
            tempSb.append("{");
            tempSb.append("\"").append("action").append("\"").append(":").append("\"").append("getMediasByAuthorExceptThis").append("\"").append(",");
            tempSb.append("\"").append("params").append("\"").append(":");
            tempSb.append("{");
            tempSb.append("\"").append("saleId").append("\"").append(":").append(saleId).append(",");
            // authorId is included only when non-empty and, like saleId, is unquoted. It sits
            // before start, so the commas stay valid with or without it.
            if (!TextUtils.isEmpty(authorId)) {
                tempSb.append("\"").append("authorId").append("\"").append(":").append(authorId).append(",");
            }
            tempSb.append("\"").append("start").append("\"").append(":").append(start).append(",");
            tempSb.append("\"").append("end").append("\"").append(":").append(end);
            tempSb.append("}");
            tempSb.append("}");
        }
        String temp = tempSb.toString();
        // Each action is URL-encoded on its own, including its trailing comma; the wrapper that
        // getParams adds is left unencoded.
        try {
            // Encodes the fragment including its comma; if utf-8 were rejected, the raw JSON would
            // be returned unchanged.
            temp = URLEncoder.encode(temp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }
}

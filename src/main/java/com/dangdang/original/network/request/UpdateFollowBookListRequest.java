/*
 * Sends updateFollowBookList with the follow flag and a bracketed list of media ids, with caching
 * off and UTF-8 replies. There is no handler or callback, so callers never learn the outcome. A
 * network error or a failure code only reaches the log, and a success does nothing.
 */
package com.dangdang.original.network.request;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.util.List;

/**
 * 关注（follow 1）或取消关注（follow 0）一组书的更新；不回报结果，失败只记日志
 */
public class UpdateFollowBookListRequest extends OriginalStringRequest {

    private int follow;
    private List<String> mediaIds;

    public UpdateFollowBookListRequest(int follow, List<String> mediaIds) {
        super((byte) 0);
        this.follow = follow;
        this.mediaIds = mediaIds;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "updateFollowBookList";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
    }

    /**
     * 例如 "&follow=1&mediaIds=[7,8]"
     */
    @Override
    public final String getParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("&follow=").append(follow);
        sb.append("&mediaIds=[");
        // The null check sits in the loop condition, so a null or empty list still sends
        // "&mediaIds=[]". Ids are written as given and unquoted, e.g. "7" and "8" become "[7,8]".
        for (int i = 0; mediaIds != null && i < mediaIds.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(mediaIds.get(i));
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    protected final void onNetError(NetResult netResult) {
        LogM.log("UpdateFollowBookListRequest", "network error, code=" + netResult.code);
    }

    @Override
    protected final void onResult(NetResult netResult, ResultExpCode resultExpCode, JSONObject jsonObject) {
        // A success is ignored. Only a failure code is logged, with the ResultExpCode's string
        // form.
        if (!isSuccess(resultExpCode)) {
            LogM.log("UpdateFollowBookListRequest", "failed: " + resultExpCode);
        }
    }
}

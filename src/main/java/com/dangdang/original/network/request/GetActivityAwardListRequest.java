/*
 * Fetches a page of the user's activity award records and posts the parsed AwardListHolder to a
 * Handler. One constructor takes any type. The other fixes type to 1 and stores prizeType.
 * getParams sends type, start and end every time, and adds prizeType only when type is 1. Success
 * posts 120 with the holder. A parse failure, a failed status or a network error posts 119 with a
 * ResultExpCode.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.personal.domain.AwardListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 接口描述：获取用户活动获奖记录列表<br>
 * <p>
 * 参数 ：<br>
 * <br>
 * type 必选<br>
 * start：起始位置 必选<br>
 * end：结束位置 必选<br>
 * prizeType：type 为 1 时附带
 * </p>
 *
 * <br>
 * 返回值 ：AwardListHolder<br>
 */

public class GetActivityAwardListRequest extends OriginalStringRequest {

    private int type;
    private int start;
    private int end;
    private Handler handler;
    private int prizeType;

    /**
     * prizeType stays 0 here, so passing type 1 through this constructor still sends prizeType=0.
     */
    public GetActivityAwardListRequest(int type, int start, int end, Handler handler) {
        super((byte) 0);
        this.type = type;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * The trailing byte only gives this overload a different signature from the other constructor,
     * which has the same leading parameter types.
     */
    public GetActivityAwardListRequest(int prizeType, int start, int end, Handler handler, byte repair) {
        super((byte) 0);
        type = 1;
        this.prizeType = prizeType;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public String getAction() {
        return "getUserActivityRecord";
    }

    @Override
    public void appendParams(StringBuilder stringbuilder) {

    }

    @Override
    public String getParams() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("&type=").append(type);
        stringbuilder.append("&start=").append(start);
        stringbuilder.append("&end=").append(end);
        // For example, type 1, start 0, end 9 and prizeType 2 give
        // "&type=1&start=0&end=9&prizeType=2". Any other type stops after end.
        switch (type) {
            case 1:
                stringbuilder.append("&prizeType=" + prizeType);
                break;
        }

        return stringbuilder.toString();
    }

    /**
     * Turns the response back into text and parses all of it into an AwardListHolder. It returns
     * null for null input and also when parsing throws, because the exception is printed and
     * swallowed. onResult then reports that null as error 119. The log line runs only after a
     * parse succeeds.
     */
    private static AwardListHolder parseAwardList(JSONObject jsonobject) {
        AwardListHolder awardListHolder = null;
        if (jsonobject == null)
            return null;
        try {
            awardListHolder = JSON.parseObject(jsonobject.toString(), AwardListHolder.class);
            LogM.log("GetActivityAwardListRequest",jsonobject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return awardListHolder;
    }

    /**
     * Failures all share the code 119 and differ only in the ResultExpCode they carry in obj.
     */
    private void notifyError(ResultExpCode resultExpCode) {
        if (handler != null) {
            Message msg = handler.obtainMessage(119);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onNetError(NetResult netResult) {
        // A network failure gets errorCode "9998" with the localized error_net text.
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getInstance().getString(R.string.error_net);
        notifyError(resultExpCode);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode expCode, JSONObject json) {
        if (isSuccess(expCode)) {
            AwardListHolder awardListHolder = parseAwardList(json);
            if (handler != null) {
                Message msg;
                // A parse that returns null is reported with errorCode "9998" and an empty
                // message, unlike a network error, which has localized text.
                if (awardListHolder == null) {
                    msg = handler.obtainMessage(119);
                    ResultExpCode e = new ResultExpCode();
                    e.errorCode = "9998";
                    e.errorMessage = "";
                    msg.obj = e;
                } else {
                    msg = handler.obtainMessage(120);
                    msg.obj = awardListHolder;
                }

                handler.sendMessage(msg);
            }
        } else {
            notifyError(expCode);
        }
    }

}

/*
 * Asks the server to delete a group of barrage comments by id and reports the result to an
 * optional Handler. The id list is flattened to text once in the constructor, and getParams sends
 * that text as a single barrageCommentIdList parameter. Success posts 183 with no payload. A
 * server error or a network failure goes through notifyError, which posts 184 carrying a
 * ResultExpCode.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.util.ArrayList;

// 接口:根据id删除弹幕
public class DeleteBarrageCommentByIdsRequest extends OriginalStringRequest
{
    private Handler handler;

    String barrageCommentIdList;

    public DeleteBarrageCommentByIdsRequest(ArrayList<String> barrageCommentIdList, Handler handler)
    {
        super((byte) 0);
        this.handler = handler;
        // ArrayList.toString turns the ids ["12","34"] into "[12, 34]", with the brackets, comma
        // and space included. Changes made to the list later are not seen, and a null list throws
        // here.
        this.barrageCommentIdList = barrageCommentIdList.toString();
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public String getAction()
    {
        return "deleteBarrageCommentByIds";
    }

    @Override
    public void appendParams(StringBuilder stringbuilder)
    {
    }

    @Override
    public String getParams()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("&barrageCommentIdList=").append(barrageCommentIdList);
        return stringbuilder.toString();
    }

    private void notifyError(ResultExpCode resultExpCode)
    {
        // With a null handler, both results are dropped without any signal.
        if (handler != null)
        {
            Message msg = handler.obtainMessage(184);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onNetError(NetResult netResult)
    {
        // A network failure is turned into errorCode "9998" with the localized error_net text, so
        // the receiver handles it like a server error.
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getInstance().getString(R.string.error_net);
        notifyError(resultExpCode);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode expCode, JSONObject json)
    {
        if (isSuccess(expCode)) {
        		if (handler != null) {
        		        Message msg = handler.obtainMessage(183);
        		        handler.sendMessage(msg);
        		}
        }else {
        		notifyError(expCode);
		}
    }

}

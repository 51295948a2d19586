/*
 * Fetches a store user's detail page in one batched "multiAction" POST and delivers it to a
 * Handler. getParams strings five independent actions (activity info, book reviews, replies,
 * praises, reward books) into one field parameter, each built and URL-encoded by buildActionJson
 * from the shared custId, start and end. When the response arrives, onResult checks the overall
 * status and parseUserDetail maps each action's sub-result into a single StoreUserDetailHolder.
 * The outcome is posted as what 169 with the holder, or what 170 with a ResultExpCode; network
 * errors and non-success statuses also end in what 170 through sendError.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.original.store.domain.StoreSale;
import com.dangdang.original.store.domain.StoreUserDetailHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MultiGetStoreUserDetailRequest extends OriginalStringRequest
{
    /**
     * Customer id sent in every action; the constructor replaces a null or empty value with an
     * empty string, so it is never null afterwards.
     */
    private String custId;
    /**
     * start and end are copied into the four list actions only; getActivityUserInfo sends custId
     * alone.
     */
    private int start;
    private int end;
    /**
     * Receives all result messages; when null, every outcome is silently dropped.
     */
    private Handler handler;

    public MultiGetStoreUserDetailRequest(String custId, int start, int end, Handler handler)
    {
        super((byte) 0);
        this.custId = TextUtils.isEmpty(custId) ? "" : custId;
        this.start = start;
        this.end = end;
        this.handler = handler;

        // 关闭基类请求错误处理
        setHandleError(false);
        // 设置编码
        setCharset("utf-8");
    }

    /**
     * 某些参数需要非dd自定义的方式拼接到URL之中
     */
    @Override
    public void appendParams(StringBuilder builder)
    {
    }
    
    @Override
    public String getAction()
    {
        return "multiAction";
    }

    /**
     * 填充extra参数
     */
    @Override
    public String getParams()
    {
        // Only each action object is URL-encoded; the surrounding &field={"noDependActions":[ ...
        // ]} wrapper is appended as plain text. The calls must keep this order because every
        // action except getUserRewardBooks ends with its own comma, so that one must come last to
        // close the array.
        StringBuilder builder = new StringBuilder();
        builder.append("&field={\"noDependActions\":[");
        builder.append(buildActionJson("getActivityUserInfo"));
        builder.append(buildActionJson("getUserBookViewList"));
        builder.append(buildActionJson("getUserReplyList"));
        builder.append(buildActionJson("getUserPriaseList"));
        builder.append(buildActionJson("getUserRewardBooks"));
        builder.append("]}");

        return builder.toString();
    }

    /**
     * Returns one action object for the given name, URL-encoded as UTF-8. For custId "42", start
     * 0, end 10 and getUserReplyList, the raw text before encoding is
     * {"action":"getUserReplyList","params":{"custId":"42","start":0,"end":10}} followed by a
     * comma.
     */
    private String buildActionJson(String actionName)
    {
        StringBuilder builder = new StringBuilder();
        if("getActivityUserInfo".equals(actionName))
        {
            builder.append("{");
            builder.append("\"action\":\"getActivityUserInfo\",");
            //params
            builder.append("\"params\":{");
            builder.append("\"custId\":\"").append(custId).append("\"");
            builder.append("}");
            builder.append("},");
        }
        else if("getUserBookViewList".equals(actionName))
        {
            builder.append("{");
            builder.append("\"action\":\"getUserBookViewList\",");
            //params
            builder.append("\"params\":{");
            builder.append("\"custId\":\"").append(custId).append("\",");
            builder.append("\"start\":").append(start).append(",");
            builder.append("\"end\":").append(end);
            builder.append("}");
            builder.append("},");
        }
        else if("getUserReplyList".equals(actionName))
        {
            builder.append("{");
            builder.append("\"action\":\"getUserReplyList\",");
            //params
            builder.append("\"params\":{");
            builder.append("\"custId\":\"").append(custId).append("\",");
            builder.append("\"start\":").append(start).append(",");
            builder.append("\"end\":").append(end);
            builder.append("}");
            builder.append("},");
        }
        else if("getUserPriaseList".equals(actionName))
        {
            builder.append("{");
            builder.append("\"action\":\"getUserPriaseList\",");
            //params
            builder.append("\"params\":{");
            builder.append("\"custId\":\"").append(custId).append("\",");
            builder.append("\"start\":").append(start).append(",");
            builder.append("\"end\":").append(end);
            builder.append("}");
            builder.append("},");
        }
        else if("getUserRewardBooks".equals(actionName))
        {
            builder.append("{");
            builder.append("\"action\":\"getUserRewardBooks\",");
            //params
            builder.append("\"params\":{");
            builder.append("\"custId\":\"").append(custId).append("\",");
            builder.append("\"start\":").append(start).append(",");
            builder.append("\"end\":").append(end);
            builder.append("}");
            // No trailing comma here, because this action is the last element of the array in
            // getParams.
            builder.append("}");
        }

        String result = builder.toString();
        try
        {
            //对field参数进行URL编码
            result = URLEncoder.encode(result, "utf-8");
        } catch (UnsupportedEncodingException e)
        {
            // If UTF-8 encoding fails, the stack trace is printed and the raw, unencoded JSON is
            // returned instead.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public HttpMode getHttpMode()
    {
        return HttpMode.POST;
    }

    @Override
    protected void onNetError(NetResult netResult)
    {
        // Network failures are reported as error code 9998 with a message read from the app's
        // string resources, through the same what 170 path as server errors.
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp().getString(2131231289);
        sendError(resultExpCode);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode resultExpCode, JSONObject jsonObject)
    {
        // isSuccess judges the top-level status of the whole batch; the five sections are judged
        // separately later in parseUserDetail.
        if (isSuccess(resultExpCode))
        {
            //解析
            StoreUserDetailHolder parseResult = parseUserDetail(jsonObject);
            if (handler != null)
            {
                Message msg;
                // A successful response that could not be mapped still goes out as what 170, with
                // code 9998 and an empty message, so the receiver gets the same what as for a
                // server error.
                if (parseResult == null)
                {
                    //处理成功，但是解析失败的情况
                    msg = handler.obtainMessage(170);
                    ResultExpCode exp = new ResultExpCode();
                    exp.errorCode = "9998";
                    exp.errorMessage = "";
                    msg.obj = exp;
                }
                else
                {
                    LogM.d("parser", parseResult.toString());
                    //成功
                    msg = handler.obtainMessage(169);
                    msg.obj = parseResult;
                }
                handler.sendMessage(msg);
            }
        }
        else
        {
            sendError(resultExpCode);
        }
    }

    /**
     * Builds the holder section by section from result.<actionName>. A section that is absent,
     * unsuccessful or has an empty list is skipped and leaves that part of the holder unset. Any
     * exception, including the NullPointerException when the response has no result object,
     * discards the whole holder and returns null; a null jsonObject also yields null.
     */
    private StoreUserDetailHolder parseUserDetail(JSONObject jsonObject)
    {
        StoreUserDetailHolder result = null;
        if(jsonObject != null)
        {
            LogM.d("parser", jsonObject.toString());
            try
            {
                JSONObject resultJsonObj = jsonObject.getJSONObject("result");
                //全部解析
                result = new StoreUserDetailHolder();
                //1、解析用户活动信息
                JSONObject activityInfoJsonObj = resultJsonObj.getJSONObject("getActivityUserInfo");
                // parseResponse receives the inherited result field, and isSuccess then reads that
                // same field to judge this one section.
                if(activityInfoJsonObj != null)
                {
                    // The result field is shared by all five sections. Keep
                    // each isSuccess directly after its own parseResponse call.
                    JSONObject activityInfoObj = (JSONObject) parseResponse(activityInfoJsonObj.toString(), this.result);
                    if(isSuccess(this.result))
                    {
                        //解析
                        StoreUserDetailHolder.UserActivityInfo userActivityInfo = JSON.parseObject(activityInfoObj.getJSONObject("userActivityInfo").toString(),
                                StoreUserDetailHolder.UserActivityInfo.class);
                        if(userActivityInfo != null)
                        {
                            result.setUserActivityInfo(userActivityInfo);
                        }
                    }
                }
                //2、解析用户书评数据
                JSONObject commentListJsonObj = resultJsonObj.getJSONObject("getUserBookViewList");
                if(commentListJsonObj != null)
                {
                    JSONObject commentObj = (JSONObject) parseResponse(commentListJsonObj.toString(), this.result);
                    if(isSuccess(this.result))
                    {
                        //解析
                        List<StoreCommentListHolder.Comment> comments = new ArrayList<StoreCommentListHolder.Comment>();
                        JSONArray bookViewListArray = commentObj.getJSONArray("bookReviewList");
                        // An empty or missing bookReviewList leaves both the list and its total
                        // unset, rather than set to an empty list and zero.
                        if(bookViewListArray != null && bookViewListArray.size() > 0)
                        {
                            for (int index=0; index< bookViewListArray.size(); index++)
                            {
                                // Entries that map to null are dropped, so the list can be shorter
                                // than the array, while the total still comes from the server's
                                // total field.
                                StoreCommentListHolder.Comment oneComment = JSON.parseObject(
                                        bookViewListArray.get(index).toString(), StoreCommentListHolder.Comment.class);
                                if(oneComment != null)
                                {
                                    comments.add(oneComment);
                                }
                            }
                            result.setCommentList(comments);
                            result.setCommentTotal(commentObj.getIntValue("total"));
                        }
                    }
                }
                //3、解析用户评论数据
                JSONObject replyListJsonObj = resultJsonObj.getJSONObject("getUserReplyList");
                if(replyListJsonObj != null)
                {
                    JSONObject replyObj = (JSONObject) parseResponse(replyListJsonObj.toString(), this.result);
                    if(isSuccess(this.result))
                    {
                        //解析
                        List<StoreCommentListHolder.Comment> replys = new ArrayList<StoreCommentListHolder.Comment>();
                        // Replies are read from the same bookReviewList key as book reviews, but
                        // inside their own section object.
                        JSONArray bookViewListArray = replyObj.getJSONArray("bookReviewList");
                        if(bookViewListArray != null && bookViewListArray.size() > 0)
                        {
                            for (int index=0; index< bookViewListArray.size(); index++)
                            {
                                StoreCommentListHolder.Comment oneReply = JSON.parseObject(
                                        bookViewListArray.get(index).toString(), StoreCommentListHolder.Comment.class);
                                if(oneReply != null)
                                {
                                    replys.add(oneReply);
                                }
                            }
                            result.setReplyList(replys);
                            result.setReplyTotal(replyObj.getIntValue("total"));
                        }
                    }
                }
                //4、解析用户赞数据
                JSONObject praiseListJsonObj = resultJsonObj.getJSONObject("getUserPriaseList");
                if(praiseListJsonObj != null)
                {
                    JSONObject practiseObj = (JSONObject) parseResponse(praiseListJsonObj.toString(), this.result);
                    if(isSuccess(this.result))
                    {
                        //解析
                        List<StoreCommentListHolder.Comment> practises = new ArrayList<StoreCommentListHolder.Comment>();
                        // Praises also use the bookReviewList key and the Comment type.
                        JSONArray bookViewListArray = practiseObj.getJSONArray("bookReviewList");
                        if(bookViewListArray != null && bookViewListArray.size() > 0)
                        {
                            for (int index=0; index< bookViewListArray.size(); index++)
                            {
                                StoreCommentListHolder.Comment onePractise = JSON.parseObject(
                                        bookViewListArray.get(index).toString(), StoreCommentListHolder.Comment.class);
                                if(onePractise != null)
                                {
                                    practises.add(onePractise);
                                }
                            }
                            result.setPraiseList(practises);
                            result.setPraiseTotal(practiseObj.getIntValue("total"));
                        }
                    }
                }
                //5、解析用户打赏数据
                JSONObject rewardListJsonObj = resultJsonObj.getJSONObject("getUserRewardBooks");
                if(rewardListJsonObj != null)
                {
                    JSONObject rewardListObj = (JSONObject) parseResponse(rewardListJsonObj.toString(), this.result);
                    if(isSuccess(this.result))
                    {
                        //解析
                        List<StoreSale> rewardSales = new ArrayList<StoreSale>();
                        // Rewards use a different key, saleList, and map to StoreSale entries
                        // instead of comments.
                        JSONArray saleListArray = rewardListObj.getJSONArray("saleList");
                        if(saleListArray != null && saleListArray.size() > 0)
                        {
                            for (int index=0; index< saleListArray.size(); index++)
                            {
                                StoreSale oneSale = JSON.parseObject(saleListArray.get(index).toString(), StoreSale.class);
                                if(oneSale != null)
                                {
                                    rewardSales.add(oneSale);
                                }
                            }
                            result.setRewardsList(rewardSales);
                            result.setRewardsTotal(rewardListObj.getIntValue("total"));
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A failure in any section replaces the partly filled holder with null, so
                // onResult reports a parse failure.
                result = null;
            }
        }
        return result;
    }

    /**
     * Posts what 170 carrying the given code; does nothing when handler is null.
     */
    private void sendError(ResultExpCode resultCode)
    {
        if(handler != null)
        {
            Message msg = handler.obtainMessage(170);
            msg.obj = resultCode;
            handler.sendMessage(msg);
        }
    }
}

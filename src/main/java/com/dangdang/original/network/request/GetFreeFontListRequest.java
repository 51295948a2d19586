/*
 * Fetches the free font list by posting a batched "multiActionV2" call that wraps one "block"
 * action keyed by the font directory name, and hands the result to a Handler. buildUrl fixes the
 * URL to the mobile API address plus the action, and getParams builds the POST body. onResult
 * takes result.block from the reply and passes it to parseFontList, which turns each product into
 * a FontDomain. A list goes out as message 187. A reply without "result", or a network error, goes
 * out as 188. An optional product name is dropped from the list.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.FontDomain;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.RequestConstant.HttpType;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.utils.MD5Util;
import com.dangdang.zframework.utils.StringUtil;

import java.util.ArrayList;

/**
 * <p>
 * 获取免费字体接口
 * </p>
 * 
 */
public class GetFreeFontListRequest extends OriginalStringRequest
{

    /**
     * Must be non-null: onResult and onNetError call it without a check.
     */
    private Handler             handler;

    /**
     * Product name to leave out of the list. A null or empty value keeps every font.
     */
    private String              excludedName;

    public GetFreeFontListRequest(Handler handler, String excludedName)
    {
        this.handler = handler;
        this.excludedName = excludedName;
    }

    @Override
    public void appendParams(StringBuilder sinature)
    {

    }

    @Override
    public String buildUrl()
    {
        // setUrl stores the same string that is returned, for example mobileApiUrl followed by
        // "action=multiActionV2".
        StringBuilder sb = new StringBuilder(OriginalConfig.mobileApiUrl);
        sb.append("action=").append("multiActionV2");
        setUrl(sb.toString());
        return sb.toString();
    }

    @Override
    public String getAction()
    {
        return "multiActionV2";
    }

    private ArrayList<FontDomain> parseFontList(JSONObject jsonContent)
    {
        ArrayList<FontDomain> fontList = new ArrayList<FontDomain>();
        try
        {
            // This is the status inside the block object. Only 0 yields entries; any other value
            // returns an empty list.
            Integer statusCode = jsonContent.getInteger("statusCode");
            if (statusCode.intValue() == 0)
            {
                JSONArray productList = jsonContent.getJSONArray("productList");
                FontDomain fontDomain;
                for (int index = 0; index < productList.size(); ++index)
                {
                    fontDomain = productList.getObject(index, FontDomain.class);
                    // The product id is the MD5 of the download URL, so two entries with the same
                    // URL end up with the same id.
                    fontDomain.setProductId(MD5Util.getMD5(fontDomain.getDownloadURL()));
                    // Every parsed entry is flagged as free.
                    fontDomain.freeBook = true;
                    // With excludedName "A" and products named "A" and "B", only "B" is added.
                    if(StringUtil.isEmpty(excludedName) || !excludedName.equals(fontDomain.getProductname()))
                    {
                        fontList.add(fontDomain);
                    }
                    
                }
            }
        }
        catch (JSONException e)
        {
            // A JSONException ends the loop but keeps the entries added before it, so a partial
            // list can be returned.
            e.printStackTrace();
        }
        return fontList;
    }

    @Override
    public HttpMode getHttpMode()
    {
        return HttpMode.POST;
    }

    @Override
    public String getParams()
    {
        // The result has the form
        // field={"noDependActions":[{"action":"block","params":{"returnType":"json","code":"<fontDir>"}}]},
        // where <fontDir> comes from OriginalConfig.getFontDirName().
        StringBuilder blocks = new StringBuilder();
        blocks.append("field=");
        blocks.append("{\"noDependActions\":[");
        blocks.append("{");
        blocks.append("\"action\":\"block\",");
        blocks.append("\"params\":").append("{\"returnType\":\"json\",\"code\":\"")
                .append(OriginalConfig.getFontDirName()).append("\"}");
        blocks.append("}");
        blocks.append("]}");
        return blocks.toString();
    }
    
    @Override
    public HttpType getHttpType() 
    {
        return HttpType.HTTPS;
    }

    @Override
    protected void onNetError(NetResult netResult)
    {
        // Sends 188 with no obj, unlike the onResult failure path, which attaches the
        // ResultExpCode.
        Message msg = handler.obtainMessage(188);
        handler.sendMessage(msg);

    }

    @Override
    protected void onResult(NetResult result, ResultExpCode resultExpCode, JSONObject jsonContent)
    {
        JSONObject jsonObject = null;
        ArrayList<FontDomain> fontList = null;
        // Success is decided by whether a "result" object is present, not by isSuccess.
        if ((jsonObject = jsonContent.getJSONObject("result")) != null)
        {
            JSONObject blockJson = jsonObject.getJSONObject("block");
            fontList = parseFontList(blockJson);
            Message msg = handler.obtainMessage(187);
            msg.obj = fontList;
            handler.sendMessage(msg);
        }
        else
        {
            Message msg = handler.obtainMessage(188);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }

    }

}

/*
 * Loads the detail of one sale ("getMediasBySaleId") and reports it to a Handler as a
 * StoreSaleDetail. The overridden isSuccess accepts status "0" or error code "10010" and records
 * the status in downStatusCode. onResult later copies that value into the detail, so it depends on
 * isSuccess running first. When the first media in the sale has shelf status 0, ShelfUtil marks
 * the sale down before the message is sent. Success posts 101, and failures post 102 with a
 * ResultExpCode.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSaleDetail;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetMediasBySaleIdRequest extends OriginalStringRequest
{
    
    private Handler handler;
    private String saleId;
    private String columnType;
    /**
     * Assigned only inside isSuccess, and null until a response has passed that check.
     */
    private String downStatusCode;

    public GetMediasBySaleIdRequest(String saleId, Handler handler)
    {
        super((byte) 0);

        // A null or empty sale id becomes "".
        this.saleId =
                TextUtils.isEmpty(saleId) ? "" : saleId;
        // TextUtils.isEmpty(null) is true, so columnType is always "" and getParams always sends
        // an empty "&columnType=".
        this.columnType = TextUtils.isEmpty(null) ? "" : null;
        this.handler = handler;

        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public String getAction()
    {
        return "getMediasBySaleId";
    }

    @Override
    public String getParams()
    {
        StringBuilder params = new StringBuilder();

        // For sale id "123" this yields "&saleId=123&columnType=&refAction=browse", and the same
        // string is logged.
        params.append("&saleId=").append(saleId);
        params.append("&columnType=").append(columnType);
        params.append("&refAction=browse");

        LogM.log(params.toString());
        return params.toString();
    }

    @Override
    public void appendParams(StringBuilder params)
    {

    }

    @Override
    protected void onResult(NetResult result, ResultExpCode resultExpCode,
                            JSONObject jsonResulte)
    {
        if (isSuccess(resultExpCode))
        {
            StoreSaleDetail saleDetail = parseSaleDetail(jsonResulte);

            if (handler != null)
            {
                Message msg;
                if (saleDetail == null)
                {
                    msg = handler.obtainMessage(102);

                    ResultExpCode resultExpCodeTmp = new ResultExpCode();
                    resultExpCodeTmp.errorCode = "9998";
                    resultExpCodeTmp.errorMessage =
                            DDOriginalApp.getApp().getString(2131231289);
                    msg.obj = resultExpCodeTmp;
                }
                else
                {
                    // Only the first media entry is checked. A null or empty list skips the shelf
                    // check.
                    if (saleDetail.getMediaList() != null
                            && saleDetail.getMediaList().size() > 0)
                    {
                        StoreBook book = (StoreBook) saleDetail.getMediaList().get(0);
                        if (book.getShelfStatus() == 0 )
                        {
                            // 书籍处于下架状态
                            ShelfUtil.getInstance(DDOriginalApp.getApp()).markBookDown(saleId);
                        }
                    }

                    msg = handler.obtainMessage(101);
                    // Copies the status recorded by isSuccess, for example "0", into the detail
                    // sent to the handler.
                    saleDetail.setDownStatusCode(downStatusCode);
                    msg.obj = saleDetail;
                }

                handler.sendMessage(msg);
            }
        }
        else
        {
            notifyError(resultExpCode);
        }
    }

    /**
     * Reads only the "mediaSale" sub-object. If it is missing, the resulting exception is caught
     * and null is returned.
     */
    private static StoreSaleDetail parseSaleDetail(JSONObject jsonResulte)
    {
        StoreSaleDetail sale = null;
        try
        {
            if (jsonResulte != null)
            {
                sale =
                        JSON.parseObject(jsonResulte.getJSONObject("mediaSale").toString(),
                                StoreSaleDetail.class);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return sale;
    }

    @Override
    protected void onNetError(NetResult result)
    {
        ResultExpCode resultExpCode = new ResultExpCode();

        resultExpCode.errorCode = "9998";
        // Reads a string resource through the application object.
        resultExpCode.errorMessage =
                DDOriginalApp.getApp().getString(2131231289);

        notifyError(resultExpCode);
    }

    /**
     * Does nothing when no handler was given.
     */
    private void notifyError(ResultExpCode resultExpCode)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage(102);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }
    
    @Override
    protected boolean isSuccess(ResultExpCode resultExpCode) 
    {
        // statusCode must be non-null even on the "10010" path. For example, statusCode "5" with
        // errorCode "10010" passes, and downStatusCode becomes "5".
        if(resultExpCode != null && resultExpCode.statusCode != null 
                && (resultExpCode.statusCode.equals("0")|| resultExpCode.errorCode.equals("10010"))) 
        {
            downStatusCode = resultExpCode.statusCode;
            return true;
        }
        return false;
    }
}

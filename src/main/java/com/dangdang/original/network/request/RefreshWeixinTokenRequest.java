/*
 * Refreshes a WeChat OAuth access token by calling the WeChat refresh_token endpoint directly
 * through a plain StringRequest. buildUrl assembles the HTTPS URL from the app id and the stored
 * refresh token, and the listener registered in the constructor turns the reply into a WeiXinInfo.
 * The handler receives what 211 with the WeiXinInfo when an access token is present. Otherwise it
 * receives what 212 with a string code: 9998 for a network failure or empty body, 40030 when the
 * body yields no access token.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dangdang.ddsharesdk.ShareConfig;
import com.dangdang.original.common.domain.WeiXinInfo;
import com.dangdang.zframework.network.RequestConstant.HttpType;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.network.command.StringRequest;

/**
 * 刷新微信accesstoken
 */
public class RefreshWeixinTokenRequest extends StringRequest
{
    private String refreshToken;
    Handler handler;

    public RefreshWeixinTokenRequest(String refreshToken, Handler handler)
    {
        super(null);
        this.refreshToken = TextUtils.isEmpty(refreshToken) ? "" : refreshToken;
        this.handler = handler;
        // 关闭基类请求错误处理
        setHandleError(false);
        // 设置编码
        setCharset("utf-8");
        // listener is a field initializer, which Java runs before this constructor body, so it is
        // already non-null here.
        setOnCommandListener(listener);
    }

    /**
     * Every outcome is delivered only through this listener, and each branch checks handler for
     * null before posting.
     */
    private OnCommandListener<String> listener = new OnCommandListener<String>()
    {
        @Override
        public void onFailed(NetResult netResult)
        {
            if (handler != null)
            {
                Message msg = handler.obtainMessage(212);
                msg.obj = "9998";
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSuccess(String weixinInfoResult, NetResult netResult)
        {
            if(TextUtils.isEmpty(weixinInfoResult))
            {
                //解析失败
                if (handler != null)
                {
                    Message msg = handler.obtainMessage(212);
                    msg.obj = "9998";
                    handler.sendMessage(msg);
                }
            }
            else
            {
                //解析结果
                WeiXinInfo weiXinInfo = parseResult(weixinInfoResult);
                // A body that parses but lacks access_token is treated like a parse failure and
                // reported with code 40030.
                if(weiXinInfo == null || TextUtils.isEmpty(weiXinInfo.getAccess_token()))
                {
                    if (handler != null)
                    {
                        Message msg = handler.obtainMessage(212);
                        msg.obj = "40030";
                        handler.sendMessage(msg);
                    }
                }
                else
                {
                    //正常情况
                    if (handler != null)
                    {
                        Message msg = handler.obtainMessage(211);
                        msg.obj = weiXinInfo;
                        handler.sendMessage(msg);
                    }
                }
            }
        }

        // A body that does not parse to a JSON object yields null, which onSuccess reports as a
        // failure message.
        private WeiXinInfo parseResult(String jsonObject)
        {
            try
            {
                WeiXinInfo weixinInfo = new WeiXinInfo();
                com.alibaba.fastjson.JSONObject parseObj = JSON.parseObject(jsonObject);
                if (parseObj == null)
                {
                    return null;
                }

                weixinInfo.setAccess_token(parseObj.getString("access_token"));
                // getLongValue yields 0 when expires_in is absent, and the string fields become
                // null.
                weixinInfo.setExpires_in(parseObj.getLongValue("expires_in"));
                weixinInfo.setOpenid(parseObj.getString("openid"));
                weixinInfo.setRefresh_token(parseObj.getString("refresh_token"));
                weixinInfo.setScope(parseObj.getString("scope"));

                return weixinInfo;
            }
            catch (Exception e)
            {
                return null;
            }
        }
    };

    @Override
    public String buildUrl()
    {
        // refreshToken is appended without URL encoding; the constructor already turned a null
        // token into an empty string.
        StringBuilder sb = new StringBuilder("https://api.weixin.qq.com/sns/oauth2/refresh_token?");
        sb.append("&grant_type=refresh_token");
        sb.append("&appid=").append(ShareConfig.getWeixinAppId());
        sb.append("&refresh_token=").append(refreshToken);

        setUrl(sb.toString());

        return sb.toString();
    }

    @Override
    public HttpType getHttpType()
    {
        return HttpType.HTTPS;
    }
}

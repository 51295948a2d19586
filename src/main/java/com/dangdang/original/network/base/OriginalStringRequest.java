/*
 * Base class for the app's POST string requests. buildUrl appends "action=", getAction() and the
 * subclass parameters to mediaApiUrl. The constructor registers an OriginalStringRequestListener.
 * On success, the listener runs parseResponse and then onResult; on a network failure or a
 * JSONException, it calls onNetError. parseResponse fills the ResultExpCode and the success flag
 * that subclasses read in onResult.
 */
package com.dangdang.original.network.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.network.command.StringRequest;

public abstract class OriginalStringRequest extends StringRequest {

    /**
     * 请求是否成功
     */
    protected boolean      success  = true;

    /**
     * 状态和错误码
     */
    protected ResultExpCode result;

    /**
     * Field initializers run after super() and before the rest of the constructor body, so
     * listener is already assigned when initListener registers it.
     */
    public OriginalStringRequest() {
        super();
        initListener();
    }

    /**
     * flag is not used; this constructor differs only in passing null to the base constructor.
     */
    public OriginalStringRequest(final byte flag) {
        super(null);
        initListener();
    }

    private void initListener() {
        setOnCommandListener(listener);
    }

    /**
     * 网络请求回调.
     */
    private OnCommandListener<String> listener = new OriginalStringRequestListener(this);

    @Override
    public RequestConstant.HttpMode getHttpMode() {
        return RequestConstant.HttpMode.POST;
    }

    /**
     * 
     * 功能描述： 解析响应
     * 
     * @param response 请求响应
     * @return 数据对象，status为成功时返回data节点，失败时返回整个响应对象，没有status时返回null
     */
    public final Object parseResponse(final String response, final ResultExpCode result) {
        // 解析为JSONObject
        JSONObject json = JSON.parseObject(response);
        // 读取status
        final JSONObject status = json == null ? null : json.getJSONObject("status");

        // When the response parses to null or has no status node, the method returns null. result
        // is left empty and success keeps its current value, which is initially true.
        if (status == null) {
            json = null;
        } else {
            // 解析状态码和错误描述
            result.statusCode = status.getString("code");

            // Both "0" and "10010" count as success and return the data node. For example,
            // {"status":{"code":"10010"},"data":{...}} returns that data object. Any other code
            // sets success to false and returns the whole response object.
            if ("0".equals(result.statusCode) || "10010".equals(result.statusCode)) {
                result.errorCode = status.getString("code");
                result.errorMessage = status.getString("message");

                json = json.getJSONObject("data");

                success = true;// 成功
            } else {
                success = false;
                result.errorCode = status.getString("code");
                result.errorMessage = status.getString("message");
            }
            // After a success, json is the data node, and its own nested "data" is used if
            // present. After an error, json is the full response. A missing systemDate reads as 0
            // and is still saved. A null data node throws here and is only printed, which leaves
            // the return value unaffected.
            try {
                final JSONObject dataObj = json.containsKey("data") ? json.getJSONObject("data") : json;

                final long systemDate = dataObj.getLongValue("systemDate");

                OriginalConfigManager.getInstance().saveServerTime(systemDate);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 
     * 功能描述： 收到网络响应
     * <p>
     * 
     * 功能详细描述：可以在该方法中检查状态
     * 
     * @param netResult 响应结果状态
     * @param result 内部状态码
     * @param dataObject 数据内容 当返回码为10010，表明获取本地书籍更新信息超时，此时只重置updataTime为当前时间，避免重复查询，不进行实际数据处理
     */
    protected abstract void onResult(NetResult netResult, ResultExpCode result, JSONObject dataObject);

    /**
     * 
     * 
     * 功能描述：收到网络连接错误
     * 
     * @param netResult
     */
    protected abstract void onNetError(NetResult netResult);

    /**
     * 
     * 功能描述：添加参数
     * 
     * @param paramsB
     */
    public abstract void appendParams(StringBuilder paramsB);

    /**
     * 
     * 功能描述：获取请求的action
     * 
     * @return String
     */
    public abstract String getAction();

    /**
     * 
     * 功能描述：判断请求是否成功
     * 
     * @param code
     * @return boolean
     */
    protected boolean isSuccess(final ResultExpCode code) {
        // Only "0" counts here, while parseResponse also accepts "10010". This matches
        // ResultExpCode.isOk.
        if (code != null && code.statusCode != null && code.statusCode.equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String buildUrl() {
        // Nothing is inserted between the action and the parameters, so appendParams must add its
        // own separators. For example, action "x" with "&a=1" gives mediaApiUrl + "action=x&a=1".
        final StringBuilder paramsB = new StringBuilder(OriginalConfig.mediaApiUrl);
        paramsB.append("action=");
        paramsB.append(getAction());
        appendParams(paramsB);
        setUrl(paramsB.toString());
        return paramsB.toString();
    }

}

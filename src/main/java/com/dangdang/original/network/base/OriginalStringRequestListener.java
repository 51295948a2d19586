/*
 * Bridges network callbacks to OriginalStringRequest. A failure goes straight to onNetError. A
 * success gets a fresh ResultExpCode, is parsed by parseResponse, and is passed with its data to
 * onResult.
 */
package com.dangdang.original.network.base;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.zframework.network.command.OnCommandListener;

class OriginalStringRequestListener implements OnCommandListener<String> {
    final OriginalStringRequest request;

    OriginalStringRequestListener(final OriginalStringRequest originalStringRequest) {
        request = originalStringRequest;
    }

    @Override
    public final void onFailed(final NetResult netResult) {
        request.onNetError(netResult);
    }

    @Override
    public final void onSuccess(final String response, final NetResult netResult) {
        // A new object for each response keeps codes from an earlier response from carrying over.
        request.result = new ResultExpCode();
        try {
            // 解析响应，获取数据
            final JSONObject data = (JSONObject) request.parseResponse(response, request.result);

            request.onResult(netResult, request.result, data);
        } catch (JSONException e) {
            e.printStackTrace();
            request.onNetError(netResult);
        }
    }
}

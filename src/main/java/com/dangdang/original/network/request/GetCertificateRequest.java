/*
 * Builds the URL for the getCertificate action on the media API and delivers the raw string
 * response to the caller's listener. Unlike the Handler-based requests, all result handling
 * belongs to that listener, and caching is enabled for this request.
 */
package com.dangdang.original.network.request;

import com.dangdang.original.OriginalConfig;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.StringRequest;
import com.dangdang.zframework.utils.StringUtil;

public class GetCertificateRequest extends StringRequest {

    private String extraParam;

    private String refAction;

    /**
     * 带参构造<br>
     */
    public GetCertificateRequest(OnCommandListener<String> listener, String extraParam, String refAction) {
        super(listener);
        this.extraParam = extraParam;
        this.refAction = refAction;
        setShouldCache(true);
    }

    @Override
    public final String buildUrl() {
        StringBuilder sb = new StringBuilder(OriginalConfig.mediaApiUrl);
        sb.append("action=");
        sb.append("getCertificate");
        // refAction is optional and is left out when it is empty.
        if (!StringUtil.isEmpty(this.refAction)) {
            sb.append("&refAction=");
            sb.append(this.refAction);
        }

        // extraParam is passed through to ShelfUtil, which appends its own parameters to the same
        // builder.
        ShelfUtil.appendMediaAndPublicKey(sb, extraParam);

        return sb.toString();
    }

}

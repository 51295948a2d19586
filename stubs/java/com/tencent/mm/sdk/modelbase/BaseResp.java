// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, its jar is not on Maven Central): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_SENT_FAILED = -3;
    }

    public int errCode;
}

// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, its jar is not on Maven Central): web page content of a message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}

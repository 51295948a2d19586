// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, its jar is not on Maven Central): text content of a message.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}

// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, its jar is not on Maven Central): image content of a message, by URL or local path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imageUrl;
    private String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}

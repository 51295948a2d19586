package com.dangdang.ddsharesdk.domain;

import android.graphics.Bitmap;

/**
 * What a share sends: title, text, link and picture (a URL or a local path), plus the position for
 * Weibo and the WeChat message kind. Subclasses fill the fields from their own data.
 */
public class ShareData {
    protected String title;
    protected String content;
    protected String targetUrl;
    protected String picUrl;
    protected String lat;
    protected String lon;
    protected Bitmap bitmap;
    protected int wxType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** http(s) URL or local file path */
    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    /** a ready WeChat thumbnail; null to fetch one from picUrl */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** WeChat message kind: 0 text, 1 image, 2 web page */
    public int getWxType() {
        return wxType;
    }

    public void setWxType(int wxType) {
        this.wxType = wxType;
    }
}

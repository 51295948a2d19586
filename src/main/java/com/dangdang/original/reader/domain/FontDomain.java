package com.dangdang.original.reader.domain;

import com.dangdang.zframework.network.download.DownloadConstant;

/**
 * A font product of the free font list (read from its JSON) and the state of its download.
 */
public class FontDomain {
    public String productId;
    public DownloadConstant.Status status = DownloadConstant.Status.UNSTART;
    /**
     * Bytes downloaded so far, out of totalSize.
     */
    public long progress;
    public long totalSize;
    public boolean freeBook;

    private String productname;
    private String salePrice;
    private String fontSize;
    private String imageURL;
    private String downloadURL;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    /**
     * The file size as the list shows it, e.g. "3.2M".
     */
    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    /**
     * Downloaded share in percent, 0 while the size is unknown.
     */
    public int percent() {
        return totalSize > 0 ? (int) (progress * 100 / totalSize) : 0;
    }
}

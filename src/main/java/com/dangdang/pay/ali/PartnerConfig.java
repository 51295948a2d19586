/*
 * Holds Alipay merchant settings in one shared instance read by the order builder and the result
 * checker. All fields start as empty strings and are filled from the server's order-info reply
 * before an order is signed. The public constructor also allows separate instances, which those
 * readers do not use.
 */
package com.dangdang.pay.ali;

public class PartnerConfig {
    private static PartnerConfig instance = null;
    private String partnerId;
    private String sellerId;
    private String privateKey;
    /**
     * Read by ResultChecker to verify the signature on the pay result.
     */
    private String publicKey;
    private String returnUrl;

    public PartnerConfig() {
        this.partnerId = "";
        this.sellerId = "";
        this.privateKey = "";
        this.publicKey = "";
        this.returnUrl = "";
    }

    public static PartnerConfig getInstance() {
        if (instance == null) {
            instance = new PartnerConfig();
        }
        return instance;
    }

    public final  void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public final String getPartnerId() {
        return partnerId;
    }

    public final void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public final String getSellerId() {
        return sellerId;
    }

    public final void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public final String getPrivateKey() {
        return privateKey;
    }

    public final void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public final String getPublicKey() {
        return publicKey;
    }

    public final void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public final String getReturnUrl() {
        return returnUrl;
    }
}

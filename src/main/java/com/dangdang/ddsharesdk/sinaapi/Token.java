/*
 * Holds an OAuth token string and its secret, plus an expiry that callers set as an absolute
 * millisecond time; uid, name and scopes keep their initial values here.
 */
package com.dangdang.ddsharesdk.sinaapi;

public class Token {

    private String token = "";// Token内容

    protected String secret = "";// Token密钥

    private String uid = "";

    protected String[] scopes = null;// 授权范围

    private long expiresAt = 0L;// Token失效日期

    private String name = "";

    public Token(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public final String getToken() {
        return token;
    }

    public final void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public final long getExpiresAt() {
        return expiresAt;
    }
}

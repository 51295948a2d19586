// Stand-in for the QQ open SDK (Tencent connect, its jar is not on Maven Central): the app's QQ identity that a share is made with.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}

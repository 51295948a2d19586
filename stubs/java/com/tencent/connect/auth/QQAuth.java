// Stand-in for the QQ open SDK (Tencent connect, its jar is not on Maven Central): holds the app's QQ token.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken token;

    private QQAuth(QQToken token) {
        this.token = token;
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(new QQToken(appId));
    }

    public QQToken getQQToken() {
        return token;
    }
}

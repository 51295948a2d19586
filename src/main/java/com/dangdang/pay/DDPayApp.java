/*
 * Holds process-wide payment settings and the application whose request queue carries payment
 * requests. init must run before sendRequest, since getInstance alone creates an instance with no
 * application.
 */
package com.dangdang.pay;

import com.dangdang.zframework.BaseApplication;
import com.dangdang.zframework.network.command.Request;

public class DDPayApp {

    private BaseApplication application;

    private static DDPayApp instance;
    private String appId;
    private String partnerKey;
    private String channel;
    private String userToken;

    private DDPayApp() {}

    public static DDPayApp getInstance() {
        if (instance == null) {
            instance = new DDPayApp();
        }
        return instance;
    }

    /**
     * Always replaces the current instance, so a reference obtained earlier from getInstance keeps
     * the old values.
     */
    public static void init(BaseApplication app, String appId, String partnerKey, String channel, String userToken) {
        instance = new DDPayApp();
        instance.application = app;
        instance.appId = appId;
        instance.partnerKey = partnerKey;
        instance.channel = channel;
        instance.userToken = userToken;
    }

    /**
     * The tag is handed to the queue manager together with the request.
     */
    public final void sendRequest(Request<?> request, Object tag) {
        application.getRequestQueueManager().addRequest(request, tag);
    }

    public final void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public final String getPartnerKey() {
        return partnerKey;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getUserToken() {
        return userToken;
    }
}

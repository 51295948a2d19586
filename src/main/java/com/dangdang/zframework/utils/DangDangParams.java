/*
 * Builds one shared query-string fragment of client parameters that is appended to requests. The
 * first call to updatePublicParams assembles the fixed part from config and device data, ending
 * with empty channelType and token slots. The same call and later calls then refill only those two
 * slots when their values change. paramCache remembers the last values applied, so unchanged
 * values cause no rebuild. Both methods that touch publicParams are synchronized on the class.
 */
package com.dangdang.zframework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dangdang.zframework.log.LogM;

import java.net.URLEncoder;
import java.util.HashMap;

public class DangDangParams {
    private static String deviceType;
    private static String publicParams;
    /**
     * Created on the first updatePublicParams call. Until then getChannelId returns an empty
     * string.
     */
    public static ConfigManager configManager;
    private static HashMap<String,String> paramCache=new HashMap<String, String>();
    public static synchronized String getPublicParams() {
        return (publicParams != null ? publicParams : "");
    }

    /**
     * Encodes as UTF-8 form data and returns an empty string if encoding fails.
     */
    private static String urlEncode(String str) {
        String encResult = "";
        try {
            encResult = URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            LogM.d(DangDangParams.class.getName(), e.toString());
        }
        return encResult;
    }

    public static synchronized void updatePublicParams(Context context,HashMap<String,String> params) {
        // Runs only while the fragment is null or empty, so the fixed values are captured once per
        // process. params must be non-null here because containsKey is called on it.
        if (TextUtils.isEmpty(publicParams)) {
            //非动态参数
            configManager = new ConfigManager(context);
            if (params.containsKey("YC_Android")) {
                deviceType = params.get("YC_Android");
            } else {
                deviceType = "YC_Android";
            }
            String clientVersionNo = urlEncode(configManager.getClientVersion());
            String serverVersionNo = urlEncode(configManager.getServerVersion());
            String channelId = urlEncode(configManager.getChannelId());
            String permanentId = urlEncode(CommonUtil.getPermanentId(context));
            String deviceSerialNo = urlEncode(configManager.getDeviceId());
            String macAddr = urlEncode(configManager.getMacAddress());
            String resolution = urlEncode(DeviceUtil.getInstance(context).getScreenWidth() + "*" + DeviceUtil.getInstance(context).getScreenHeight());
            String clientOs = urlEncode(ConfigManager.getClientOs());
            String platformSource;
            if (params.containsKey("DDXS-P")) {
                platformSource = params.get("DDXS-P");
            } else {
                platformSource = "DDXS-P";
            }
            // The layout must keep channelType directly before token, with token last. The updates
            // below locate both by these markers.
            publicParams = "&returnType=" + "json" + "&deviceType=" + deviceType + "&channelId=" + channelId + "&clientVersionNo=" + clientVersionNo + "&serverVersionNo=" + serverVersionNo + "&permanentId=" + permanentId + "&deviceSerialNo=" + deviceSerialNo + "&macAddr=" + macAddr + "&resolution=" + resolution + "&clientOs=" + clientOs + "&platformSource=" + platformSource+"&channelType="+"&token=";
        }
        // 日志中不输出token
        LogM.log("DangDangParams"," old publicParams = "+publicParams.substring(0, publicParams.indexOf("&token=")));
        if (params!=null){
            //动态参数
            if (params.containsKey("channelType")){
                String channelType=params.get("channelType");
                if (!channelType.equals(paramCache.get("channelType"))){//判断是否有变化，有变化需要重新拼接参数
                    paramCache.put("channelType",channelType);
                    // Cuts from "&channelType=" up to "&token=". Example: "&channelType=&token=x"
                    // with a new value "abc" becomes "&channelType=abc&token=x".
                    String oldPartHead=publicParams.substring(publicParams.indexOf("&channelType="),publicParams.indexOf("&token="));
                    String newPartHead="&channelType="+urlEncode(channelType);
                    publicParams = publicParams.replace(oldPartHead, newPartHead);
                }
            }
            if (params.containsKey("token")){
                String token=params.get("token");
                if (!token.equals(paramCache.get("token"))){//判断是否有变化，有变化需要重新拼接参数
                    paramCache.put("token",token);
                    String oldPartFoot="&token=";
                    // Drops everything from "&token=" onward and appends the encoded new token, so
                    // token stays the final parameter.
                    publicParams = publicParams.substring(0, publicParams.indexOf(oldPartFoot));
                    String newPartFoot = oldPartFoot+urlEncode(token);
                    publicParams = publicParams + newPartFoot;
                }
            }
            LogM.log("DangDangParams","new publicParam = "+publicParams.substring(0, publicParams.indexOf("&token=")));
        }
    }

    public static String getChannelId(){
        if (configManager==null){
            return "";
        }
        return configManager.getChannelId();
    }
}

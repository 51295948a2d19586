/*
 * Turns text such as a=1;b=2 into a JSONObject, splitting pairs on the given regex; each value is
 * everything after the first '=', and any exception stops parsing and returns the pairs put so
 * far.
 */
package com.dangdang.pay.ali;

import org.json.JSONObject;

public class BaseHelper {
    public static JSONObject parseKeyValues(String source_str, String element) {
        JSONObject object = new JSONObject();
        try {
            String[] arrays = source_str.split(element);
            for (int i = 0; i < arrays.length; i++) {
                String[] keyValue = arrays[i].split("=");
                String value = arrays[i].substring(keyValue[0].length() + 1);
                object.put(keyValue[0], value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}

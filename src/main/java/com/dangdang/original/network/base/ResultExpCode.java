/*
 * Holds one response's status code, error code, message and HTTP code.
 * OriginalStringRequest.parseResponse fills it, and request subclasses and handlers such as
 * FindDetailHandler read it.
 */
package com.dangdang.original.network.base;

public class ResultExpCode {

    /**
     * 状态码
     */
    public String statusCode;

    /**
     * 错误码
     */
    public String errorCode;

    /**
     * 错误描述
     */
    public String errorMessage;

    /**
     * http响应码
     */
    public int    responseCode;

    /**
     * 
     * 功能描述： 判断请求是否成功
     * 
     * @return boolean                                                  
     */
    public final boolean isOk() {
        // Only "0" is ok: a null status returns false, and "10010" is not ok here even though
        // parseResponse treats it as success.
        if ("0".equals(statusCode)) {
            return true;
        }
        return false;

    }

    /**
     * 
     * 功能描述：获取错误信息
     * 
     * @return String                                                  
     */
    public final String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // All four fields are included for logging, and null fields print as "null".
        return "  responseCode[" + responseCode + "], statusCode[" + statusCode + "], errorCode[" + errorCode + "], "
                + "errorMessage[" + errorMessage + "]";
    }
}

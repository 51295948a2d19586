package com.dangdang.original.common.locate;

/**
 * Implemented by callers. By the time either callback runs, the client has already been stopped.
 */
public interface BaiduLocation$GetLocationListener {

    void onLocationSuccess(double latitude, double longitude);

    void onLocationFailed(String message);
}

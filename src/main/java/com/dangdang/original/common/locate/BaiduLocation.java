package com.dangdang.original.common.locate;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashSet;

/**
 * Wraps one LocationClient per instance and reports through locationListener. The client stops
 * itself on the first usable fix or on a final failure.
 */
public class BaiduLocation {
  /**
   * 定位选项,根据这些选项设置定位参数
   */
  private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Battery_Saving;
  private String coorType = "gcj02"; // 采用国测局标准
  private LocationClient locationClient;
  private BaiduLocation$MyLocationListener myLocationListener;
  GetLocationListener locationListener;
  private final int maxRetryCount = 20;
  int retryCount = 0;
  HashSet<Integer> errorCodes = new HashSet<>();
  private boolean started = false;
  boolean located = false;
  Context context;

  public BaiduLocation(Context context) {
    // Holding the application context keeps the client from pinning an Activity.
    this.context = context.getApplicationContext();
    this.locationClient = new LocationClient(this.context);
    this.myLocationListener = new BaiduLocation$MyLocationListener(this);
    this.locationClient.registerLocationListener(this.myLocationListener);
    this.configure();
  }

  private void configure() {
    LocationClientOption option = new LocationClientOption();
    option.setLocationMode(locationMode);
    option.setCoorType(coorType);
    //设置扫描间隔
    option.setScanSpan(1000);
    option.setIsNeedAddress(false);
    locationClient.setLocOption(option);

    // 收到这些定位结果码时重试
    errorCodes.add(62);
    errorCodes.add(63);

    for (int i = 162; i <= 167; i++) {
      errorCodes.add(i);
    }
  }


  public final void start() {
    // A second start while running is ignored and keeps the current retry count.
    if (!started) {
      this.started = true;
      this.retryCount = 0;
      locationClient.start();
    }
  }

  public final void setLocationListener(GetLocationListener listener) {
    this.locationListener = listener;
  }

  public final void stop() {
    // Calls the client's stop even when it was never started.
    this.started = false;
    locationClient.stop();
  }

  public final boolean isLocated() {
    return located;
  }

  /**
   * Implemented by callers. By the time either callback runs, the client has already been stopped.
   */
  public interface GetLocationListener {

      void onLocationSuccess(double latitude, double longitude);

      void onLocationFailed(String message);
  }
}

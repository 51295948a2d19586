/*
 * Wraps a Baidu LocationClient to get a position fix and report it through GetLocationListener.
 * The constructor registers the nested MyLocationListener and sets the client options. start()
 * begins scanning, and each result is sorted by its code into success, immediate failure or retry.
 * A success or a failure stops the client. Retryable codes are counted, and the run gives up after
 * more than 20 of them since the last start().
 */
package com.dangdang.original.common.locate;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dangdang.original.R;

import java.util.HashSet;

public class BaiduLocation {
  /**
   * 定位选项,根据这些选项设置定位参数
   */
  private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Battery_Saving;
  private String coorType = "gcj02"; // 采用国测局标准
  private LocationClient locationClient;
  private MyLocationListener myLocationListener;
  GetLocationListener locationListener;
  private final int maxRetryCount = 20;
  /**
   * Counts retryable results since the last start(), which is the only place it is reset.
   */
  int retryCount = 0;
  /**
   * Result codes that cause a retry instead of a failure; filled in configure().
   */
  HashSet<Integer> errorCodes = new HashSet<>();
  /**
   * Guards start(), so a second call while running neither restarts the client nor resets
   * retryCount.
   */
  private boolean started = false;
  /**
   * Set on the first successful fix and never cleared here, so isLocated() stays true even after a
   * later run fails.
   */
  boolean located = false;
  Context context;

  public BaiduLocation(Context context) {
    this.context = context.getApplicationContext();
    this.locationClient = new LocationClient(this.context);
    this.myLocationListener = new MyLocationListener(this);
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

    // Adds the six codes 162 through 167 inclusive.
    for (int i = 162; i <= 167; i++) {
      errorCodes.add(i);
    }
  }


  public final void start() {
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
    this.started = false;
    locationClient.stop();
  }

  public final boolean isLocated() {
    return located;
  }

  public interface GetLocationListener {

      void onLocationSuccess(double latitude, double longitude);

      void onLocationFailed(String message);
  }

  public static class MyLocationListener implements BDLocationListener {
    final BaiduLocation location;

    public MyLocationListener(BaiduLocation location) {
      this.location = location;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
      int code = bdLocation.getLocType();
      // A success needs a code that is not retryable and lies outside 501..700: 161 succeeds, 63
      // retries, 600 fails at once. With no listener set, a success changes nothing and the client
      // keeps running.
      if (!this.location.errorCodes.contains(code) && (code <= 500 || code >= 701)) {
        if (this.location.locationListener != null) {
          this.location.located = true;
          // stop() runs before the callback, so a listener may call start() again and get a fresh
          // run with retryCount back at 0.
          this.location.stop();
          this.location.locationListener.onLocationSuccess(bdLocation.getLatitude(), bdLocation.getLongitude());
        }
      } else {
        if (!this.location.errorCodes.contains(code)) {
          this.location.stop();
          if (this.location.locationListener != null) {
            this.location.locationListener.onLocationFailed(this.location.context.getString(R.string.location_failed_please_try_again_later));
          }
        } else {
          ++this.location.retryCount;
          // Gives up on the 21st retryable result after start().
          if (this.location.retryCount > 20) {
            this.location.stop();
            if (this.location.locationListener != null) {
              this.location.locationListener.onLocationFailed(this.location.context.getString(R.string.retry_location_failed));
            }
          }
        }
      }

    }
  }
}

package com.dangdang.original.common.locate;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dangdang.original.R;

public class BaiduLocation$MyLocationListener implements BDLocationListener {
  final BaiduLocation location;

  public BaiduLocation$MyLocationListener(BaiduLocation location) {
    this.location = location;
  }

  @Override
  public void onReceiveLocation(BDLocation bdLocation) {
    int code = bdLocation.getLocType();
    // A fix counts only if its code is outside the retry set and outside 501 to 700.
    if (!this.location.errorCodes.contains(code) && (code <= 500 || code >= 701)) {
      // With no listener set, a usable fix is dropped and scanning goes on.
      if (this.location.locationListener != null) {
        this.location.located = true;
        this.location.stop();
        this.location.locationListener.onLocationSuccess(bdLocation.getLatitude(), bdLocation.getLongitude());
      }
    } else {
      // Codes that are neither usable nor retryable fail at once.
      if (!this.location.errorCodes.contains(code)) {
        this.location.stop();
        if (this.location.locationListener != null) {
          this.location.locationListener.onLocationFailed(this.location.context.getString(R.string.location_failed_please_try_again_later));
        }
      } else {
        ++this.location.retryCount;
        // Fails on the 21st retry code; the first twenty pass silently.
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

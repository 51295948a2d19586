// Stand-in for BDLocationListener of the Baidu location SDK (its jar is not on Maven Central).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

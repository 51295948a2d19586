/*
 * Shows the device position from BaiduLocation in a text view. createView inflates the layout once
 * and reuses rootView afterwards. startLocating creates the locator lazily and starts it, with a
 * loading view, only while no location is known. The success and failure callbacks hide the
 * loading view and show either the coordinates or the message. Locating stops on pause and on
 * destroy, and resume or the refresh button call startLocating again.
 */
package com.dangdang.original.find.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragment;
import com.dangdang.original.common.locate.BaiduLocation;

public class NearbyFragment extends OriginalBaseFragment implements View.OnClickListener,
        BaiduLocation.GetLocationListener {
    private TextView    locationText;

    private Button      refreshButton;

    private View        rootView;

    private BaiduLocation locator;

    /**
     * 尚未定位成功时显示加载并开始定位
     */
    private void startLocating() {
        // The locator is created once and registered with this fragment as its listener.
        if (locator == null) {
            locator = new BaiduLocation(getActivity());
            locator.setLocationListener(this);
        }
        // Once isLocated returns true, later calls from resume or refresh neither show loading nor
        // restart the locator.
        if (!locator.isLocated()) {
            showLoading((ViewGroup) rootView, -1);
            locator.start();
        }
    }

    @Override
    public final View createView(final LayoutInflater layoutInflater) {
        // rootView
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_nearby, null);

            locationText = (TextView) rootView.findViewById(R.id.tv_location);

            refreshButton = (Button) rootView.findViewById(R.id.btn_nearby_refresh);
            refreshButton.setOnClickListener(this);

            startLocating();
        } else {
            // A view can have only one parent, and re-adding an attached view throws
            // IllegalStateException. The reused rootView is therefore detached from its old
            // container before it is returned.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public final void onAnimationEnd() {
    }

    @Override
    public final void onLocationSuccess(final double latitude, final double longitude) {
        hideLoading((ViewGroup) rootView);
        // For example, latitude 39.9 and longitude 116.4 give "坐标：39.9, 116.4".
        locationText.setText("坐标：" + latitude + ", " + longitude);

    }

    @Override
    public final void onLocationFailed(final String message) {
        hideLoading((ViewGroup) rootView);
        locationText.setText(message);
    }

    @Override
    public final void onFragmentDestroy() {
        if (locator != null) {
            locator.stop();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.btn_nearby_refresh:
            startLocating();
            // The button is hidden after one tap, and nothing in this class shows it again.
            refreshButton.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here pairs with onResume, which calls startLocating again.
        if (locator != null) {
            locator.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocating();
    }

}

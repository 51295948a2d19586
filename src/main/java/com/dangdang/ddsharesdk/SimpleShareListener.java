package com.dangdang.ddsharesdk;

import com.dangdang.ddsharesdk.domain.ShareData;

/**
 * A ShareListener that does nothing, for callers that want only some of the events.
 */
public class SimpleShareListener implements ShareListener {

    @Override
    public void onShareStart() {
    }

    @Override
    public void onShareComplete(Object result, ShareData data) {
    }

    @Override
    public void onShareFailure(Exception e) {
    }

    @Override
    public void onShareCancel() {
    }
}

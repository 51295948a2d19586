package com.dangdang.original.store.adapter;

import android.graphics.drawable.Drawable;

/**
 * Carries a loaded cover from the listener to the handler. tag is the adjusted URL without the
 * "StoreBookListAdapter" prefix.
 */
class StoreBookListAdapter$ImageHolder {
    String tag;
    Drawable drawable;
}

package com.dangdang.original.store.adapter;

import android.graphics.drawable.Drawable;

/**
 * Pairs a loaded drawable with its request url for the handler.
 */
class StoreGodAuthorListAdapter$ImageHolder {
        String url;

        Drawable drawable;
    }

package com.dangdang.original.common.ui;

import android.graphics.drawable.Drawable;

/**
 * Carries a loaded avatar URL and drawable from the image callback to animHandler.
 */
class ConfigurationView$ImageHolder {
    String url;
    Drawable drawable;
}

package com.dangdang.original.reader.view.impl;

/**
 * Called only when the old and new sizes are both non-zero and differ.
 */
public interface DDReadLayoutParent$OnSizeChangedListener {

    public void onSizeChanged(int w, int h, int oldw, int oldh);
}

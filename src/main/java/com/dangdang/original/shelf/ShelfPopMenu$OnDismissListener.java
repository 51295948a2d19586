package com.dangdang.original.shelf;

/**
 * Called after the closing animations, once the popup has been dismissed and released.
 */
public interface ShelfPopMenu$OnDismissListener {
    void onDismiss();
}

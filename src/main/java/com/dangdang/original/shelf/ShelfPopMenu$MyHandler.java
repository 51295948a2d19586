package com.dangdang.original.shelf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the menu weakly so queued messages do not keep it, or its context, alive. Messages that
 * arrive after it is collected are dropped.
 */
class ShelfPopMenu$MyHandler extends Handler {
    private final WeakReference<ShelfPopMenu> menuRef;

    ShelfPopMenu$MyHandler(ShelfPopMenu popMenu) {
        this.menuRef = new WeakReference(popMenu);
    }

    public void handleMessage(Message msg) {
        ShelfPopMenu popMenu = this.menuRef.get();
        if (popMenu != null) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Message what 1 carries a Bitmap in obj, used as the content background. It
                    // is ignored before inflation or when the bitmap is null.
                    case 1:
                        Bitmap bitmap = (Bitmap) msg.obj;
                        if (!(popMenu.contentView == null || bitmap == null)) {
                            popMenu.contentView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            return;
                        }
                        return;
                    default:
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

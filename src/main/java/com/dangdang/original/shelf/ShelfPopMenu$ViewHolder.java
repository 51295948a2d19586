package com.dangdang.original.shelf;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.zframework.view.DDImageButton;

/**
 * Views of one inflated menu. The holder is discarded with the window on dismiss and recreated on
 * the next show.
 */
class ShelfPopMenu$ViewHolder {
    final ShelfPopMenu owner;
    RelativeLayout container;
    DDImageButton button1;
    DDImageButton button2;
    DDImageButton button3;
    DDImageButton button4;
    DDImageButton button5;
    DDImageButton button6;
    TextView label1;
    TextView label2;
    TextView label3;
    TextView label4;
    TextView label5;
    TextView label6;

    ShelfPopMenu$ViewHolder(ShelfPopMenu shelfPopMenu) {
        this.owner = shelfPopMenu;
    }
}

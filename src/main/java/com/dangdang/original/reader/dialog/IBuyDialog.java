package com.dangdang.original.reader.dialog;

import com.dangdang.original.reader.domain.BuyInfo;

/**
 * 购买抽象
 */
public interface IBuyDialog {
    /**
     * 设置购买信息
     *
     * @param buyInfo 购买信息
     */
    public void onBuyResult(BuyInfo buyInfo, boolean canAuth);
}

package com.dangdang.original.reader.manager;

import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;

/**
 * Barrage 添加完毕后回调
 */
public interface BarrageManager$IAddBarrageCallback 
{
    /**
     * Called once per add request, with success true or false.
     */
    public void onBarrageAdded(BarrageKey barrageKey, Barrage barrage, boolean success);
}

package com.dangdang.original.reader.manager;

import com.dangdang.original.reader.domain.BarragePointKey;

import java.util.List;

/**
 * 章节弹幕点回调接口
 */
public interface BarrageManager$IBarragePointCallback 
{
    /**
     * points may be null, and the callback is still made.
     */
    public void onPointsLoaded(BarragePointKey key, List<Integer> points);
}

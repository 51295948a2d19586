package com.dangdang.original.reader.manager;

import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;

import java.util.List;

public interface BarrageManager$IBarrageCallback
{
    /**
     * barrages may be null when the response carried none.
     */
    public void onBarragesLoaded(BarrageKey key, List<Barrage> barrages);
}

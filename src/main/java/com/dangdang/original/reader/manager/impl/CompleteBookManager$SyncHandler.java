package com.dangdang.original.reader.manager.impl;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** 
     * 待加载解析对象锁
     */
    public class CompleteBookManager$SyncHandler {
        
        /**
         * Both conditions belong to one lock, so waiting for loading and waiting for a pause are
         * guarded together. The atomic flags can be read without holding it.
         */
        private final Lock syncLock = new ReentrantLock();
        
        private final Condition loadedCondition = syncLock.newCondition();
        
        private final Condition pausedCondition = syncLock.newCondition();
        
        private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
        
        private final AtomicBoolean closedFlag = new AtomicBoolean(false);
    }

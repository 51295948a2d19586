/*
 * Abstract base for reading a complete book, tracking the current chapter and page and sharing
 * page data through the CompBookCache singleton. Page counts come from the cache when it holds the
 * chapter, and otherwise from the subclass's computePageCount. Subclasses supply
 * createInfoHandler, whose result parseAndCachePages stores in the cache before returning how many
 * pages it found.
 */
package com.dangdang.original.reader.manager.impl;

import android.content.Context;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.cache.impl.CompBookCache;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.TxtChapter;
import com.dangdang.original.reader.manager.BaseBookManager;
import com.dangdang.reader.dread.jni.ChaterInfoHandler;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CompleteBookManager extends BaseBookManager {
	
	
	
	/*********************   当前 被打开的书籍 **************/
	/**
	 *     block: chapter1
	 *       page: pi1, pi2, pi3, ... 
	 *     block: chapter2
	 *       page: pi1, pi2, ...	
	 */
	//////////////////// 需要 在初始化中赋值 ////////////////////////
	
	private BaseReadBook readBook;
	//////////////////////////////////////////////////////////////////////
	
	// 当前章索引
	protected int chapterIndex = -1;
	
	/**
	 * chapterIndex and pageIndex start at -1 until a subclass sets a position.
	 */
	protected String bookId;
	
	protected int pageIndex = -1;		
			
	/////////////////// Cache ///////////////////
	private CompBookCache pageCache = null;
	
	private boolean enabled = true;
	private boolean loading = false;
	private boolean parseEnabled = true;
	private boolean paused = false;
	private boolean closed = false;
	public CompleteBookManager(Context context, BaseReadBook readBook) {
		super(context);
		this.readBook = readBook;
		
		pageCache = CompBookCache.getInstance();
		// A Vector, so listener registration and iteration are synchronized per call.
		parserListeners = new Vector<CompleteBookManager.IBookParserListener>();
	}
	
	
	/*************************************************
	 *  
	 *  Parser Related Logic
	 *  
	 ***********************************************/
	protected List<CompleteBookManager.IBookParserListener> parserListeners;
	
	private SyncHandler syncHandler = new SyncHandler();
	
    private final Object syncLock = new Object();
    
    protected abstract ChaterInfoHandler createInfoHandler(BaseChapter chapter);
    
    protected final void setChapterIndex(int index) {
    	this.chapterIndex = index;
    }
    
    /**
     * Returns the cached count when the chapter is cached; otherwise whatever computePageCount
     * gives, logging but still returning a count of zero or less.
     */
    public final int getChapterPageCount(BaseChapter chapter) {
    	
    	int pageCount = 0;
    	
        if (pageCache.containsChapter(chapter)) {
            pageCount = pageCache.getPageCount(chapter);
        }else {
        	
        	pageCount = computePageCount(chapter);
        	if (pageCount <= 0) {
            	logInfo(" synchnzed getChapterPageCountInner end " + pageCount);
            }
        }
        
        return pageCount;
    }
    
    protected abstract int computePageCount(BaseChapter chapter);
    
    /**
     * 
     *  parse the chapter and cache the chapter pages....
     */
    protected final int parseAndCachePages(TxtChapter chapter) {    	
    	// The handler is cached before its pages are counted, so later getChapterPageCount calls
    	// for this chapter read from the cache.
    	ChaterInfoHandler handler = createInfoHandler(chapter);
    	
        pageCache.putHandler(chapter, handler);
        return handler.getPageInfos().size();
    }

	/**
	 * Told about the parsing of a book's chapters.
	 */
	public interface IBookParserListener {
	}

    /** 
     * 待加载解析对象锁
     */
    public static class SyncHandler {
        
        /**
         * One lock guards both conditions below, so waiting on either one needs this lock held.
         */
        private final Lock syncLock = new ReentrantLock();
        
        private final Condition loadedCondition = syncLock.newCondition();
        
        private final Condition pausedCondition = syncLock.newCondition();
        
        /**
         * loadingFlag and closedFlag are atomic and can be read or set without holding syncLock.
         */
        private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
        
        private final AtomicBoolean closedFlag = new AtomicBoolean(false);
    }
}

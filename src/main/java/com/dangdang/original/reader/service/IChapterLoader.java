package com.dangdang.original.reader.service;

import android.os.Handler;

/**
 * Bound clients call these methods. Results arrive as Messages on the given Handler. The last
 * getAllChapters argument is passed on to the request as bCompress.
 */
public interface IChapterLoader {

    /**
     * @param uuid
     *            电子书媒体ID
     * @param start
     *            起始章节
     * @param pagesize
     *            数量
     * @param handler
     *            目录结果回调
     * @param type
     *            标示类型&startType (参照GetAllChapterByMediaIdRequest)
     * @param bUseCache
     *            是否使用缓存
     */
    void getAllChapters(String uuid, int start, int pagesize, Handler handler, int type, int bUseCache);

    /**
     * 下载命令
     * 
     * @param mediaId
     *            电子书媒体ID
     * @param chapterId
     *            章节ID
     * @param handler
     *            下载结果回调
     */
    void downloadMedia(String mediaId, String chapterId, Handler handler);

    /**
     * 购买命令
     * 
     * @param mediaId
     *            电子书媒体ID
     * @param chapterId
     *            章节ID
     * @param handler
     *            购买结果回调
     */
    void buyChapter(String mediaId, String chapterId, Handler handler);
    
}

/*
 * Runs as a bound Android service whose binder lets clients fetch a book's chapter list and
 * download or buy single chapters. Chapter-list requests go to the app-wide request queue, tagged
 * with the media id. Downloads and purchases become DownloadMedia tasks on a download manager for
 * a module limited to three tasks. A single listener turns finish and failure callbacks into
 * Messages for the handler passed with the latest download or buy call, using what 2 for downloads
 * and 3 for purchases, and records the latest state in the service's status field.
 */
package com.dangdang.original.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.DownloadBookManagerFactory;
import com.dangdang.original.network.download.DownloadMedia;
import com.dangdang.original.network.request.GetAllChapterByMediaIdRequest;
import com.dangdang.original.reader.domain.BuyInfo;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.Request;
import com.dangdang.zframework.network.command.RequestQueueManager;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.dangdang.zframework.network.download.DownloadManagerFactory;
import com.dangdang.zframework.network.download.IDownloadManager;
import com.dangdang.zframework.network.download.IDownloadManager.DownloadExp;
import com.dangdang.zframework.network.download.IDownloadManager.DownloadInfo;
import com.dangdang.zframework.network.download.IDownloadManager.IDownloadListener;
import com.dangdang.zframework.utils.URLUtil;

import java.util.Map;

public class ChapterLoadService extends Service {

    /**
     * Key under which the binder registers its download listener with the download manager.
     */
    Class<?> ownerClass = ChapterLoadService.class;

    /**
     * Latest download state reported by the listener; it starts as UNSTART and is shared by every
     * task, so it reflects only the most recent callback.
     */
    DownloadConstant.Status status = DownloadConstant.Status.UNSTART;

    protected RequestQueueManager requestQueueManager;

    /**
     * Works only after onBind has run, since requestQueueManager is assigned there; before that
     * the call throws a NullPointerException.
     */
    protected final void enqueueRequest(Request<?> request, Object tag) {
        requestQueueManager.addRequest(request, tag);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Read on every bind, and every bind also builds a new ChapterLoader.
        requestQueueManager = DDOriginalApp.getInstance().getRequestQueueManager();
        return new ChapterLoader(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Binder returned to clients; it forwards list requests to the service's queue and owns the
     * download manager and listener for downloads and purchases.
     */
    static class ChapterLoader extends Binder implements IChapterLoader {

        Handler handler;
    
        final ChapterLoadService service;
        private DownloadManagerFactory.DownloadModule downloadModule = new DownloadManagerFactory.DownloadModule("service");

        private  IDownloadManager downloadManager;
        public ChapterLoader(ChapterLoadService service) {
            this.service = service;
            // The three-task limit is set before the manager for this module is requested.
            downloadModule.setMaxTask(3);
            downloadManager = DownloadBookManagerFactory.getInstance().getDownloadManager(downloadModule);
            downloadManager.addListener(service.ownerClass, downloadListener);
        }

        @Override
        public final void getAllChapters(String uuid, int start, int pagesize, Handler handler, int type, int bCompress) {
            GetAllChapterByMediaIdRequest request = new GetAllChapterByMediaIdRequest(uuid, start, pagesize, handler, type, bCompress);
            // Using uuid as the tag groups all list requests for one book under the same queue
            // tag.
            service.enqueueRequest(request, uuid);
        }

        @Override
        public final void downloadMedia(String mediaId, String chapterId, Handler handler) {
            // Only one handler is kept, so a later download or buy call replaces it and results of
            // earlier queued tasks reach the newest handler.
            this.handler = handler;
            DownloadMedia media = new DownloadMedia();
            // The third argument is false for a plain download; buyChapter passes true. The
            // listener later tells the two apart by "downloadMedia" or "buyChapter" in the task
            // URL.
            media.prepare(mediaId, chapterId, false);
            downloadManager.enqueueDownload(media);
        }
    
        @Override
        public final void buyChapter(String mediaId, String chapterId, Handler handler) {
            this.handler = handler;
            DownloadMedia media = new DownloadMedia();
            media.prepare(mediaId, chapterId, true);
            downloadManager.enqueueDownload(media);
        }
    
        /**
         * 下载进度监听
         */
        final IDownloadListener downloadListener = new IDownloadListener() {
            @Override
            public final void onDownloadFinish(DownloadInfo downloadInfo) {
                LogM.log(service.getClass().getSimpleName(), " onDownloadFinish " + downloadInfo);
                service.status = DownloadConstant.Status.FINISH;
                // The chapter id is read back from the task URL's query parameters, e.g. a URL
                // with chapterId=42 gives msg.obj "42".
                Map<String, String> map = URLUtil.parseParams(downloadInfo.url);
                Message msg = new Message();
                msg.obj = map.get("chapterId");
                // A URL with neither marker leaves what at 0.
                if (downloadInfo.url.contains("downloadMedia")) {
                    msg.what = 2;
                } else if (downloadInfo.url.contains("buyChapter")) {
                    msg.what = 3;
                }
                handler.sendMessage(msg);
            }

            @Override
            public final void onFileTotalSize(DownloadInfo downloadInfo) {
                LogM.log(service.getClass().getSimpleName(), " onFileTotalSize " + downloadInfo);
            }

            @Override
            public final void onDownloadFailed(DownloadInfo downloadInfo, DownloadExp exception) {
                LogM.log(service.getClass().getSimpleName(), " onDownloadFailed " + downloadInfo);
                service.status = DownloadConstant.Status.FAILED;
                Message msg = new Message();
                // arg1 of 1 marks a failure; finish messages leave arg1 at 0.
                msg.arg1 = 1;
                JSONObject jsonObject;
                Map<String, String> paramMap = URLUtil.parseParams(downloadInfo.url);
                int errorCode = exception.responseCode;
                // With 200, errMsg is parsed as a JSON body whose status object supplies the code.
                // Any other response code goes straight into arg2, with what 2 even for purchase
                // URLs.
                if (errorCode == 200) {
                    jsonObject = JSON.parseObject(exception.errMsg);
                    JSONObject data = jsonObject.getJSONObject("status");
                    if (downloadInfo.url.contains("downloadMedia")) {
                        msg.what = 2;
                    
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // A buyInfo object in data means the chapter must be bought first,
                        // reported as arg2 10004 with the BuyInfo as obj instead of the chapter
                        // id.
                        BuyInfo buyInfo = dataObj == null ? null : dataObj.getObject("buyInfo", BuyInfo.class);
                        if (buyInfo != null) {
                            // buy info returned: the chapter has to be bought first
                            msg.obj = buyInfo;
                            msg.arg2 = 10004;
                        } else {
                            msg.obj = paramMap.get("chapterId");
                            msg.arg2 = data.getIntValue("code");
                        }
                    } else if (downloadInfo.url.contains("buyChapter")) {
                        // Purchase failures leave obj null and report only the status code.
                        msg.what = 3;
                        msg.arg2 = data.getIntValue("code");
                    }
                } else {
                    msg.what = 2;
                    msg.obj = paramMap.get("chapterId");
                    msg.arg2 = errorCode;
                }
            
                handler.sendMessage(msg);
            }

            @Override
            public final void onDownloading(DownloadInfo downloadInfo) {
                LogM.log(service.getClass().getSimpleName(), " onDownloading " + downloadInfo);
                // Progress and pause callbacks only update status; no message is sent.
                service.status = DownloadConstant.Status.DOWNLOADING;
            }

            @Override
            public final void onPauseDownload(DownloadInfo downloadInfo) {
                LogM.log(service.getClass().getSimpleName(), " onPauseDownload " + downloadInfo);
                service.status = DownloadConstant.Status.PAUSE;
            }
        };
    }
}

package com.dangdang.original.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.zframework.network.command.Request;
import com.dangdang.zframework.network.command.RequestQueueManager;
import com.dangdang.zframework.network.download.DownloadConstant;

public class ChapterLoadService extends Service {

    Class<?> ownerClass = ChapterLoadService.class;

    DownloadConstant.Status status = DownloadConstant.Status.UNSTART;

    protected RequestQueueManager requestQueueManager;

    protected final void enqueueRequest(Request<?> request, Object tag) {
        requestQueueManager.addRequest(request, tag);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Assigned only here, so enqueueRequest works only after a bind. Each bind creates a new
        // ChapterLoader with its own download manager.
        requestQueueManager = DDOriginalApp.getInstance().getRequestQueueManager();
        return new ChapterLoader(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

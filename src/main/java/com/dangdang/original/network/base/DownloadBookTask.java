package com.dangdang.original.network.base;

import com.dangdang.zframework.network.download.DownloadQueue;
import com.dangdang.zframework.network.download.DownloadTask;
import com.dangdang.zframework.network.download.IDownload;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * A book or chapter download. When the server refuses (the chapter must be bought, no authority...)
 * it answers 200 with a JSON envelope instead of the content; that body is not written to the file
 * but reported as the failure's message, with response code 200.
 */
public class DownloadBookTask extends DownloadTask {

    private final IDownload download;
    private final DownloadQueue.DownloadCallback callback;

    public DownloadBookTask(IDownload download, DownloadQueue.DownloadCallback callback) {
        super(download, callback);
        this.download = download;
        this.callback = callback;
    }

    @Override
    protected boolean validateResponse(HttpResponse response) {
        Header type = response.getFirstHeader("Content-Type");
        if (type == null || type.getValue() == null || !type.getValue().contains("json")) {
            return false;
        }
        String body = null;
        try {
            body = EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.onError(response.getStatusLine().getStatusCode(), 12, body, download);
        return true;
    }
}

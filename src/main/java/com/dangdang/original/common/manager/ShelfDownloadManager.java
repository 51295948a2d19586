/*
 * addDownload records a book's download under its media id and hands it to a download queue. The
 * queue's createTask hook records the running task, or pauses it at once if cancelDownload came
 * first. The download callbacks clear those records, set the status on both the download and its
 * book, save the book where needed, and tell the listeners. The downloads, tasks and cancelled
 * collections are shared between callers and the download thread, so they are only touched under
 * the manager's monitor.
 */
package com.dangdang.original.common.manager;

import android.content.Context;

import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.network.download.ShelfDownload;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.dangdang.zframework.network.download.DownloadManager;
import com.dangdang.zframework.network.download.DownloadManagerFactory;
import com.dangdang.zframework.network.download.DownloadQueue;
import com.dangdang.zframework.network.download.DownloadTask;
import com.dangdang.zframework.network.download.IDownload;
import com.dangdang.zframework.network.download.IDownloadManager;
import com.dangdang.zframework.utils.ZipUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads whole books for the shelf, one at a time. A finished zip is unpacked into the book's
 * directory, the book is marked finished and saved. Listeners hear each step; apart from
 * onDownloadWaiting (called from addDownload) the calls come on the download thread.
 */
public class ShelfDownloadManager {

    /**
     * onDownloadStatusChanged fires twice per run: when the total size is known and when the book
     * is unpacked.
     */
    public interface IShelfDownloadListener {
        void onDownloadWaiting(ShelfDownload download);

        void onDownloadProgress(ShelfDownload download);

        void onDownloadPaused(ShelfDownload download);

        void onDownloadFailed(ShelfDownload download);

        void onDownloadStatusChanged(ShelfDownload download);
    }

    private final Context context;
    private final IDownloadManager downloadManager;
    /**
     * A copy-on-write list lets callbacks iterate on the download thread while listeners are added
     * or removed elsewhere, without a ConcurrentModificationException.
     */
    private final List<IShelfDownloadListener> listeners = new CopyOnWriteArrayList<IShelfDownloadListener>();
    /**
     * The queued or running download of each book.
     */
    private final Map<String, ShelfDownload> downloads = new HashMap<String, ShelfDownload>();
    /**
     * The task running each download, once its worker has started it.
     */
    private final Map<ShelfDownload, DownloadTask> tasks = new HashMap<ShelfDownload, DownloadTask>();
    /**
     * Downloads cancelled while still queued; their task is stopped as soon as it is made.
     */
    private final Set<ShelfDownload> cancelled = new HashSet<ShelfDownload>();

    public ShelfDownloadManager(Context context) {
        this.context = context;
        // The download manager works under a module named "shelf".
        DownloadManagerFactory.DownloadModule module = new DownloadManagerFactory.DownloadModule("shelf");
        downloadManager = new DownloadManager(module) {
            @Override
            public DownloadQueue createQueue(int queueNum) {
                return new DownloadQueue(downloadModule, queueNum) {
                    @Override
                    public DownloadTask createTask(IDownload download, DownloadCallback callback) {
                        // The task is recorded and the cancel mark checked in one locked step, so
                        // a cancelDownload at any moment either finds this task or leaves a mark
                        // that is picked up here.
                        DownloadTask task = super.createTask(download, callback);
                        boolean stop;
                        synchronized (ShelfDownloadManager.this) {
                            tasks.put((ShelfDownload) download, task);
                            stop = cancelled.remove(download);
                        }
                        // Pausing happens outside the lock, so the monitor is not held while the
                        // task stops.
                        if (stop) {
                            task.pause();
                        }
                        return task;
                    }
                };
            }
        };
        downloadManager.addListener(ShelfDownloadManager.class, downloadListener);
    }

    /**
     * Queues the book's download; a book already queued or running is paused instead (a second
     * tap on a downloading book), and queued again from where it stopped by the next call.
     */
    public final void addDownload(ShelfDownload download) {
        boolean running;
        // Check and insert are one locked step, so two quick taps cannot both enqueue the same
        // media id.
        synchronized (this) {
            running = downloads.containsKey(download.getMediaId());
            if (!running) {
                downloads.put(download.getMediaId(), download);
            }
        }
        // For example, tap 1 records and enqueues "m1"; tap 2 finds "m1" and pauses it, which also
        // removes the record; tap 3 finds no record and enqueues again.
        if (running) {
            cancelDownload(download.getMediaId());
            return;
        }
        // Both statuses are set before listeners run, so they already see WAIT.
        download.setStatus(DownloadConstant.Status.WAIT);
        download.getBook().setDownloadStatus(DownloadConstant.Status.WAIT);
        for (IShelfDownloadListener listener : listeners) {
            listener.onDownloadWaiting(download);
        }
        downloadManager.enqueueDownload(download);
    }

    /**
     * Stops the book's download, queued or running; listeners hear it as paused.
     */
    public final void cancelDownload(String mediaId) {
        DownloadTask task;
        synchronized (this) {
            // The record is removed at once, so a new addDownload for this book can enqueue before
            // the pause callback arrives.
            ShelfDownload download = downloads.remove(mediaId);
            if (download == null) {
                return;
            }
            task = tasks.get(download);
            // With no task yet, the download is still queued; the mark makes createTask pause it
            // when its worker starts.
            if (task == null) {
                cancelled.add(download);
            }
        }
        if (task != null) {
            task.pause();
        }
    }

    public final void addListener(IShelfDownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(IShelfDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * The download has ended: it is no longer queued or running.
     */
    private synchronized void forget(ShelfDownload download) {
        tasks.remove(download);
        cancelled.remove(download);
        // The identity check keeps a newer download of the same book that was added while this one
        // was stopping.
        if (downloads.get(download.getMediaId()) == download) {
            downloads.remove(download.getMediaId());
        }
    }

    private void setStatus(ShelfDownload download, DownloadConstant.Status status) {
        download.setStatus(status);
        download.getBook().setDownloadStatus(status);
    }

    /**
     * Unpacks the zip into the book directory and removes it.
     */
    private boolean unpack(ShelfDownload download) {
        // Any unzip exception gives false and leaves the zip in place, because it is deleted only
        // after a successful unzip.
        File zip = download.getDestFile();
        try {
            ZipUtil.unzip(zip.getAbsolutePath(), download.getBook().getBookDir());
            zip.delete();
            return true;
        } catch (Exception e) {
            LogM.logError("unzip " + zip + ": " + e);
            return false;
        }
    }

    private final IDownloadManager.IDownloadListener downloadListener = new IDownloadManager.IDownloadListener() {

        @Override
        public void onFileTotalSize(IDownloadManager.DownloadInfo info) {
            ShelfDownload download = (ShelfDownload) info.download;
            // The book's size and DOWNLOADING status are saved to the database once the total size
            // is known.
            download.updateBookSize(info.progress.total);
            setStatus(download, DownloadConstant.Status.DOWNLOADING);
            ShelfBookService.getInstance(context).updateBook(download.getBook());
            for (IShelfDownloadListener listener : listeners) {
                listener.onDownloadStatusChanged(download);
            }
        }

        @Override
        public void onDownloading(IDownloadManager.DownloadInfo info) {
            ShelfDownload download = (ShelfDownload) info.download;
            // Progress only updates memory; nothing is saved on each step.
            download.setPosition(info.progress.current);
            setStatus(download, DownloadConstant.Status.DOWNLOADING);
            for (IShelfDownloadListener listener : listeners) {
                listener.onDownloadProgress(download);
            }
        }

        @Override
        public void onPauseDownload(IDownloadManager.DownloadInfo info) {
            ShelfDownload download = (ShelfDownload) info.download;
            forget(download);
            // The reached position stays on the download, so a later enqueue of this object can
            // resume from it.
            download.setPosition(info.progress.current);
            setStatus(download, DownloadConstant.Status.PAUSE);
            for (IShelfDownloadListener listener : listeners) {
                listener.onDownloadPaused(download);
            }
        }

        @Override
        public void onDownloadFinish(IDownloadManager.DownloadInfo info) {
            ShelfDownload download = (ShelfDownload) info.download;
            forget(download);
            // A failed unpack is reported as a failure, and the book is not saved.
            if (!unpack(download)) {
                setStatus(download, DownloadConstant.Status.FAILED);
                for (IShelfDownloadListener listener : listeners) {
                    listener.onDownloadFailed(download);
                }
                return;
            }
            ShelfBook book = download.getBook();
            // The book is marked finished only after a successful unpack, then saved with its
            // FINISH status.
            book.setBookFinish(1);
            setStatus(download, DownloadConstant.Status.FINISH);
            ShelfBookService.getInstance(context).updateBook(book);
            for (IShelfDownloadListener listener : listeners) {
                listener.onDownloadStatusChanged(download);
            }
        }

        @Override
        public void onDownloadFailed(IDownloadManager.DownloadInfo info, IDownloadManager.DownloadExp exp) {
            ShelfDownload download = (ShelfDownload) info.download;
            forget(download);
            // The FAILED status is set in memory only; the book is not saved here.
            setStatus(download, DownloadConstant.Status.FAILED);
            for (IShelfDownloadListener listener : listeners) {
                listener.onDownloadFailed(download);
            }
        }
    };
}

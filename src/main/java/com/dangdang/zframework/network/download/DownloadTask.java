/*
 * Downloads the body of one GET request into a destination file, resuming from a stored byte
 * offset with an HTTP Range header and reporting start, progress, pause, completion and errors to
 * a DownloadQueue.DownloadCallback. run drives the request and its retry loop, and FileOperator
 * owns the RandomAccessFile the bytes go into. pause may be called from another thread, so the
 * paused, started and finished flags are atomic. The offset and total fields carry the resume
 * position across retries, and each exit ends by closing the shared HttpClient's connection
 * manager.
 */
package com.dangdang.zframework.network.download;

import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.utils.DangDangParams;
import com.dangdang.zframework.utils.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadTask implements Runnable {
	
	IDownload download;	
	/**
	 * paused is set by pause and checked before each chunk is handled; started marks that response
	 * headers arrived, which tells pause whether the read loop will report the pause itself.
	 */
	private AtomicBoolean paused = new AtomicBoolean(false);
	private AtomicBoolean finished = new AtomicBoolean(false);
	private AtomicBoolean started = new AtomicBoolean(false);
	
	public static int timeout = 600 * 10;
	
	private IDownloadManager.Progress progress;
	
	private long offset;
	private long total;
	private FileOperator fileOperator;
	private URL url;
	private DefaultHttpClient httpClient;
	int statusCode;
	DownloadQueue.DownloadCallback callback;
	
	static final LogM logger = LogM.getLog(DownloadTask.class);
	
	private static void log(String info) {
		logger.log(false, info);
	}
	
	/**
	 * The destination file is opened here, so a file failure can reach callback.onError before run
	 * starts, with statusCode still 0.
	 */
	public DownloadTask(IDownload download, DownloadQueue.DownloadCallback callback) {
		this.offset = download.getOffset();
		this.total = download.getTotalSize();
		this.download = download; 
		this.callback = callback;
		try {
			url = new URL(download.getUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}		
		httpClient = new DefaultHttpClient();
		progress = new IDownloadManager.Progress();
		fileOperator = new FileOperator(this.download.getDestFile(), new OperatorCallback() {
			@Override
			public void onError() {
				// 文件读写失败
				DownloadTask.this.callback.onError(statusCode, 21, DownloadTask.this.download);
				closeConnection();
			}
		}); 
	}

	final void closeConnection() {
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false once the download has completed. Before headers arrive no read loop exists to
	 * notice the flag, so the pause is reported here with the stored offset and total; after that
	 * the loop in run reports it.
	 */
	public final boolean pause() {
		log(" =========pauseTask.url[" + download.getUrl() + "]");
		if (!finished.get()) {
			paused.set(true);
			if (!started.get()) {
				progress.current = offset;
				progress.total = total;
				callback.onPause(progress, download);
				closeConnection();
			}
			return true;
		}
		return false;
	}
	public final IDownload getDownload() {
		return download;
	}
	
	/**
	 * 计入一次重试；需要时（或按从头下载的类型）在网络可用时清空已下载的文件
	 */
	private int nextAttempt(int attempt, boolean forceReset) {
		int next = attempt + 1;
		// The reset only happens when the network is reported available, so an offline failure
		// keeps the partial file for a later resume; otherwise offset goes back to 0 and a
		// non-empty file is deleted and recreated.
		if ((forceReset || download.getDownloadType() == DownloadConstant.DownloadType.FILE_FROM_START) && NetUtil.isNetworkAvailable()) {
			offset = 0;
			fileOperator.reset();
		}
		return next;
	}
	
	@Override
	public void run() {	
		// POST requests are not downloaded: the file and connection are released and run returns
		// without any callback.
		if (download.getHttpMode() == RequestConstant.HttpMode.POST) {
			fileOperator.close();
			closeConnection();
			return;
		}
		int retry = 0;
		while (true) {
			try {
				// Reached after three failed attempts (retry 0, 1 and 2); the error is reported
				// with code 12 unless the task was paused, and the loop exits.
				if (retry >= 3) {
					try {
						if (!paused.get()) {
							callback.onError(statusCode, 12, download);
						}
					} catch (Exception e) {
						LogM.logError(e.toString());
					}
					break;
				}
				// When shouldAppendParams is true the string from getPublicParams is appended to
				// the URL; otherwise the URL is used as it is.
				String downloadUrl = "";
				if(download.shouldAppendParams()) {
					downloadUrl = DangDangParams.getPublicParams();
				}
				downloadUrl = download.getUrl() + downloadUrl;
				InputStream is = null;
				boolean pauseReported = false;
				try {
					log("[downloadStart] " + downloadUrl);
					// A stored offset at or past the known size, e.g. offset 5000 of total 5000,
					// is treated as stale and the whole file is fetched again.
					if(offset >= total) {
						offset = 0;
						total = 0;
					}
					
					if(offset == 0 || offset < total) {
						if (!paused.get()) {
							log("[range:bytes=" + offset + "-" + total + "]");
							HttpGet get = new HttpGet(downloadUrl);
							HttpParams requestParams = new BasicHttpParams();
							
							// 设置连接超时和 Socket 超时
							HttpConnectionParams.setConnectionTimeout(requestParams, 20 * 1000);
							HttpConnectionParams.setSoTimeout(requestParams, 20 * 1000);
							requestParams.setParameter("Referer", url.toString());
							requestParams.setParameter("Connection", "Keep-Alive");
							
							// A Range header is sent only when bytes already exist, e.g. offset
							// 1000 and total 5000 send bytes=1000-5000.
							if (offset > 0) {
								get.setHeader("Range", "bytes=" + offset + "-" + total);
							}
							get.setParams(requestParams);
							HttpResponse resp = httpClient.execute(get);
							// validateResponse returning true ends the attempt without retry and
							// sets statusCode to 408.
							if (validateResponse(resp)) {
								throw new HeaderException("process header error");
							}
							
							statusCode = resp.getStatusLine().getStatusCode();
							HttpEntity httpentity = resp.getEntity();
							long contentLength = httpentity.getContentLength();	
							// On a fresh download the Content-Length becomes the total and onStart
							// fires; a resumed download keeps its stored total and skips onStart.
							if(offset == 0 && contentLength > 0) {
								total = contentLength;
								progress.current = offset;
								progress.total = total;
								callback.onStart(progress, statusCode, download);
							}
							
							started.set(true);
							log("[contentLength=" + contentLength + "]");
	
							is = httpentity.getContent();
							// 当出现Range时，在原来文件存在内容的基础上添加数据
							if (statusCode == HttpStatus.SC_OK) {
								offset = 0;
							}
							fileOperator.seek(offset);
							byte[] buffer = new byte[16 * 1024];
							int len = 0;
							int status = 0;
							while (-1 != (len = is.read(buffer, 0, buffer.length))) {
								status = statusCode;
								if (!paused.get()) {
									// Only 200 and 206 bodies are written. Any other status
									// stops reading; code 12 is reported once below.
									if (status == HttpStatus.SC_OK
											|| status == HttpStatus.SC_PARTIAL_CONTENT) {
										offset += len;
										fileOperator.write(buffer, len);
										// 通知目前已经下载完成的数据长度
										if (total <= 0) {
											progress.current = 50;
											progress.total = 100;
										} else {
											progress.current = offset;
											progress.total = total;
										}
										callback.onProgress(progress, status, download);
									} else {
										break;
									}
								} else {
									// After a pause the stream is still read until it ends or
									// fails; if a read throws after closeConnection, the catch
									// below sees pauseReported and sends no second onPause.
									progress.current = offset;
									progress.total = total;
									callback.onPause(progress, download);
									pauseReported = true;
									closeConnection();
									log("onPause[offset=" + len + ", progress=" + offset
											+ ", total=" + total + ",isPause="
											+ paused.get() + "], url="
											+ download.getUrl());
								}
							}
							
							status = statusCode;
							// A 200 or 206 status marks the task finished, which makes later pause
							// calls return false.
							if (status == HttpStatus.SC_OK
									|| status == HttpStatus.SC_PARTIAL_CONTENT) {
								finished.set(true);
								callback.onComplete(progress, status, download);
							} else if (!paused.get()) {
								// Also reached with an empty body, e.g. 404 or 416.
								callback.onError(status, 12, download);
							}
							fileOperator.close();
							log("[downloadEnd] " + downloadUrl);
						}
					} else if(!paused.get()) {
						throw new Exception("wrong progress " + offset + ", " + total);
					}
					log(" downloading ResponseCode: " + statusCode);
				}catch (HeaderException e) {
					statusCode = 408;
				}catch (Exception e) {
					e.printStackTrace();
					statusCode = 408;
					if(!paused.get()) {
						throw e;
					}
					if (!pauseReported) {
						callback.onPause(progress, download);
					}
				} finally {
					// 最后将网络连接关闭
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// An attempt that returns normally leaves the loop; only rethrown exceptions
				// continue it.
				break;
			} catch (HeaderException e) {
				break;
			} catch (UnknownHostException | ConnectException | SocketTimeoutException | ConnectTimeoutException e) {
				retry = nextAttempt(retry, false);
			} catch (Exception e) {
				retry = nextAttempt(retry, true);
			}
		}
		fileOperator.close();
		closeConnection();
	}
	
	/**
	 * Hook for subclasses to reject a response by its headers; returning true stops the task
	 * without retry.
	 */
	protected boolean validateResponse(HttpResponse response) {
		return false;
	}

	/**
	 * Wraps the destination file; each I/O failure in open, seek or write goes to the
	 * OperatorCallback, which the task turns into error code 21.
	 */
	public static class FileOperator {
		private RandomAccessFile raf;
		private File file;
		private OperatorCallback callback;
		
		public FileOperator(File f, OperatorCallback callback) {
			try {
				this.callback = callback;
				open(f);
			} catch(Exception e) {
				e.printStackTrace();		
				notifyError();
			}
		}
		
		private void open(File f) throws IOException {
			File parentdir = f.getParentFile();
			if(!parentdir.exists()) {
				parentdir.mkdirs();
			}
			if(!f.exists()) {
				f.createNewFile();
			}
			DownloadTask.logger.log(true, "[FileOperator().dest=" + f.getAbsolutePath() + "]");
			file = f;
			// Mode "rwd" writes each change to the file's content synchronously to the storage
			// device.
			raf = new RandomAccessFile(file, "rwd");		
		}
		
		private void notifyError() {
			if (callback != null) {
				callback.onError();
			}
		}
		
		/**
		 * An empty file is left open as it is; a non-empty one is closed, deleted and recreated
		 * empty, so the next seek starts from 0.
		 */
		public final void reset() {
			try {
				if(file.length() != 0) {
					close();
					file.delete();
					open(file);
				}
			} catch (Exception e) {
				LogM.logError(e.toString());
			}
		}
		
		public final void seek(long position) {		
			try {
				raf.seek(position);
			} catch(Exception e) {
				e.printStackTrace();				
				notifyError();
			}
		}
		
		public final void write(byte[] buff, int length) {		
			try {
				raf.write(buff, 0, length);
			} catch(Exception e) {
				e.printStackTrace();				
				notifyError();
			}
		}
		
		/**
		 * raf is nulled after closing so the repeated close calls that run makes at its exits do
		 * nothing.
		 */
		public final void close() {
			try {			
				if(raf != null) {
					raf.close();
					raf = null;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface OperatorCallback {
		public void onError();
	}
}

package com.dangdang.zframework.network.download;

import com.dangdang.zframework.log.LogM;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random-access writer for the destination file. Every failure goes to the callback instead of
 * being thrown.
 */
public class DownloadTask$FileOperator {
	private RandomAccessFile raf;
	private File file;
	private DownloadTask$OperatorCallback callback;
	
	public DownloadTask$FileOperator(File f, DownloadTask$OperatorCallback callback) {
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
		// In "rwd" mode every content update is written synchronously to the storage device.
		raf = new RandomAccessFile(file, "rwd");		
	}
	
	private void notifyError() {
		if (callback != null) {
			callback.onError();
		}
	}
	
	/**
	 * An empty file is kept open as it is. Otherwise the file is deleted and recreated empty with
	 * a new handle. Failures here are only logged.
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
	
	public final void close() {
		try {			
			if(raf != null) {
				raf.close();
				// Setting this to null makes a second close do nothing.
				raf = null;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Installs a bundled raw zip resource into a working directory; subclasses supply the zip name,
 * target directory, raw resource id and whether to run. apply moves an existing directory aside as
 * a sibling backup, copies the raw zip into the target, and unzips it in place. It then deletes
 * the zip and either discards the backup or moves it back on failure. copyZipFile, unzipFile and
 * deleteZipFile each rebuild the zip path from getDirPath plus getZipName, so they act on one file
 * and must run in that order.
 */
package com.dangdang.original.common.preset;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 基础资源文件预置
 */
public abstract class BasePreset {
	public abstract String getZipName();//zip资源文件名
	public abstract String getDirPath();//存储目录
	public abstract int getRawResId();//raw资源id
	public abstract boolean shouldReset();//是否应重置
	
	/**
	 * Returns false when no reset is needed or the copy fails. After a failed unzip it returns
	 * true only if a backup existed and was moved back. The later getBackupDir calls still find a
	 * target because the subclasses' getDirPath recreates the directory after the rename.
	 */
	public boolean apply(){
		boolean isSuccess = false;
		if(!shouldReset())//不需要重置
			return isSuccess;
		
		//备份旧版本数据
		log("storeBackup...");
		File dir = new File(getDirPath());
		if (dir.exists()) {
			String dirPathTemp = getBackupDir();//dirPathTemp是备份目录
			if (dirPathTemp != null) {
				log("dirPathTemp," + dirPathTemp);
				// A target at /a/books is moved to /a/books_backup; the boolean from renameTo is
				// not used here.
				dir.renameTo(new File(dirPathTemp));//重命名即把目录移到备份位置
			}
		}
		
		//复制zip文件到对应目录，复制失败则把备份数据移回来后返回
		log("copyZipFile ...");
		// On copy failure the partly written target is removed and the backup is renamed back over
		// it.
		if (!copyZipFile()) {
			String dirPathTemp = getBackupDir();
			if (dirPathTemp != null) {
				File fileTemp = new File(dirPathTemp);
				if (fileTemp.exists()) {
					File file = new File(getDirPath());
					if (file.exists())
						clearDirectory(file);
					fileTemp.renameTo(file);
				}
			}
			return isSuccess;
		}
		
		//解压缩zip文件
		log("unzipFile ...");
		isSuccess = unzipFile();
		
		if(isSuccess){
			//删除复制的zip文件
			log("deleteZipFile ...");
			deleteZipFile();
			//清理当前放备份的目录（即删除之前的旧版本）
			log("clearBackupDir ...");
			String dirPathTemp = getBackupDir();
			if (dirPathTemp != null) {
				File fileTemp = new File(dirPathTemp);
				log("clear dir ,dir=" + fileTemp.getAbsolutePath());
				// clearDirectory removes the backup's contents and then the backup directory
				// itself.
				clearDirectory(fileTemp);
			}
		} else {
			//删除复制的zip
			log("deleteZipFile ...");
			deleteZipFile();
			//解压不成功，数据回档，把备份数据移回来
			log("restoreBackupDir ...");
			String dirPathTemp = getBackupDir();
			if (dirPathTemp != null) {
				File fileTemp = new File(dirPathTemp);
				if (fileTemp.exists()) {
					File file = new File(getDirPath());
					if (file.exists())
						clearDirectory(file);// 清理解压失败的目录，肯定不是完整数据
					fileTemp.renameTo(file);// 备份目录重命名回原目录，即回退

					// A restored backup is reported as success, so callers that act on true also
					// act after a rollback.
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 把zip从raw复制到指定目录
	 */
	protected final boolean copyZipFile() {
		InputStream in = DDOriginalApp.getInstance().getResources()
				.openRawResource(getRawResId());
		String dirPath = getDirPath();
		// Plain concatenation, so getDirPath must end with a separator: '/a/books/' + 'books.zip'
		// gives '/a/books/books.zip'.
		String zipPath = dirPath + getZipName();
		File fileOut = new File(zipPath);
		OutputStream out = null;
		boolean copied = false;
		try {
			if (!fileOut.exists()) {
				fileOut.createNewFile();
			}
			log("start copy file = " + zipPath + " to " + dirPath);
			// FileOutputStream truncates an existing file, so a zip left from an earlier run is
			// overwritten.
			out = new BufferedOutputStream(new FileOutputStream(fileOut));
			byte[] buffer = new byte[1024];// 读取缓冲区
			int readSize = 0;// 本次读取的字节数

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((readSize = in.read(buffer)) > 0) {
				out.write(buffer, 0, readSize);
			}

			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
			log("Exception copy " + getZipName() + " to +" + dirPath);
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// 关闭流失败也视为复制失败
				copied = false;
			}
		}
		return copied;
	}

	/**
	 * 将zip文件解压到相应目录
	 */
	protected final boolean unzipFile() {
		String dirPath = getDirPath();
		String zipPath = dirPath + getZipName();
		try {
			// Extracts beside the zip itself; any exception, not only I/O errors, becomes false.
			ZipUtil.unzip(zipPath, dirPath);
			return true;
		} catch (Exception ze) {
			ze.printStackTrace();
			log("Exception unzip " + getZipName() + " to +" + dirPath);
		}
		return false;
	}
	
	/**
	 * 删除zip包
	 */
	protected final void deleteZipFile() {
		String dirPath = getDirPath();
		String zipPath = dirPath + getZipName();
		File fileOut = new File(zipPath);
		// Deleting an absent file just returns false, so repeat calls are harmless.
		fileOut.delete();
	}

    /**
     * 删除该目录下的所有文件，并删除该目录本身。
     */
    private void clearDirectory(File root) {
        // A missing root is created so that listFiles returns an empty array rather than null; it
        // is deleted again at the end.
        if (!root.exists())
            root.mkdirs();

        File files[] = root.listFiles();
        // Depth-first, because root.delete only succeeds once the directory is empty.
        for (File file : files) {
            if (file.isDirectory()) {
                // 递归的方式删除文件夹
                clearDirectory(file);
            } else {
                // 删除文件
                file.delete();
            }
        }
        root.delete();
    }

	private String getBackupDir(){
		File file = new File(getDirPath());
		if (file.exists()) {
			// getAbsolutePath drops a trailing separator, so '/a/books/' yields
			// '/a/books_backup/', a sibling of the target. Returns null when the target is absent.
			return file.getAbsolutePath() + "_backup" + File.separator;
		}
		return null;
	}
	
	private void log(String msg){
		// Messages are tagged with the concrete subclass name, such as BooksPreset.
		LogM.log(getClass().getSimpleName(), msg);
	}
}

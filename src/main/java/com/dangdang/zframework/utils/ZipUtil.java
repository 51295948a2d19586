/*
 * Unpacks a zip file entry by entry into a folder, and tells whether a file begins with the zip
 * signature. unzip throws on an I/O error or at the first entry whose resolved path leaves the
 * target folder; files written before that stay.
 */
package com.dangdang.zframework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Unpacks the archive into dir, keeping the entries' folders.
	 */
	public static void unzip(String zipPath, String dirPath) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[8 * 1024];
			// Canonical paths resolve "..", so an entry "../x" under "/data/out" resolves to
			// "/data/x" and is refused.
			String canonicalDir = new File(dirPath).getCanonicalPath();
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dirPath, entry.getName());
				String targetPath = target.getCanonicalPath();
				// The separator suffix stops a sibling such as "/data/out2" from passing as inside
				// "/data/out".
				if (!targetPath.equals(canonicalDir) && !targetPath.startsWith(canonicalDir + File.separator)) {
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null) {
					// A file entry may come without a directory entry before it, so its folders
					// are made here.
					parent.mkdirs();
				}
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					// Reads only the current entry's bytes; read() returns -1 at the entry's end.
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * True when the file starts with the zip signature "PK\3\4".
	 */
	public static boolean isZipFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] head = new byte[4];
			return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

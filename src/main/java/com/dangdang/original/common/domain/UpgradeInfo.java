/*
 * Serializable holder for an upgrade-check result: two int flags, isNew and isCompatible, plus a
 * nested Version describing the newest client package. It only stores and returns values set
 * through its setters, and nothing here validates or compares them.
 */
package com.dangdang.original.common.domain;

import java.io.Serializable;

public class UpgradeInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	private int isNew;
	private int isCompatible;
	/**
	 * Null until setVersion is called, and toString and callers then see null.
	 */
	private Version version;
	
	public int getIsCompatible() {
		return isCompatible;
	}
	public int getIsNew() {
		return isNew;
	}
	public Version getVersion() {
		return version;
	}
	public void setIsCompatible(int isCompatible) {
		this.isCompatible = isCompatible;
	}
	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	public void setVersion(Version version) {
		this.version = version;
	}
	@Override
	public String toString() {
		// Version does not override toString, so the version part prints in the default
		// class-name-and-hash form, or as null when unset.
		return "UpgradeInfo [isNew=" + isNew + ", isCompatible="
				+ isCompatible + ", version=" + version + "]";
	}

	/**
	 * The newest client on the server: version name, apk size in bytes, release notes and apk URL.
	 */
	public static class Version implements Serializable {

		private static final long serialVersionUID = 1L;

		private String no;
		private long fileSize;
		private String desc;
		private String url;

		public String getDesc() {
			return desc;
		}
		public long getFileSize() {
			return fileSize;
		}
		public String getNo() {
			return no;
		}
		public String getUrl() {
			return url;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}
		public void setNo(String no) {
			this.no = no;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
}

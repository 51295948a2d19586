package com.dangdang.original.common.domain;

import java.io.Serializable;

/**
 * Plain serializable holder. The flags are ints, not booleans, and no setter checks its value, so
 * any int or a null Version is kept as given.
 */
public class UpgradeInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	private int isNew;
	private int isCompatible;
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
		return "UpgradeInfo [isNew=" + isNew + ", isCompatible="
				+ isCompatible + ", version=" + version + "]";
	}
	
}

/*
 * Serializable description of a recommended app: name, intro, download and icon URLs, package name
 * and an in-memory Drawable icon. The custom writeObject writes every field except the icon, so a
 * deserialized copy has a null icon and only iconUrl still carries the image.
 */
package com.dangdang.original.personal.domain;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RecommendApp implements Serializable {

	private String name;
	private Drawable icon;
	private String intro;
	private String appUrl;
	private String iconUrl;
	private String packageName;

	public String getAppUrl() {
		return appUrl;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getIntro() {
		return intro;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * ObjectOutputStream calls this through reflection. The finally block puts the icon back even
	 * when defaultWriteObject throws, so the live object keeps it; while the write runs, another
	 * thread calling getIcon would see null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The Drawable cannot be serialized; it is written as null and kept in memory.
		Drawable held = icon;
		icon = null;
		try {
			out.defaultWriteObject();
		} finally {
			icon = held;
		}
	}

	@Override
	public String toString() {
		return "RecommendApp{" +
				"name='" + name + '\'' +
				", icon=" + icon +
				", intro='" + intro + '\'' +
				", appUrl='" + appUrl + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", packageName='" + packageName + '\'' +
				'}';
	}
}

/*
 * Holds a font's name, file path, loaded state and default flag. The getters return empty strings
 * in place of a missing name or alias.
 */
package com.dangdang.original.reader.font;

public class Font {
	/**
	 * No code here assigns alias, so getAlias always returns an empty string.
	 */
	private String alias;
	private String name;
	private String path;
	private boolean loaded;
	private boolean isDefault;

	/**
	 * A default font becomes the engine's current font; the others are added beside it.
	 */
	public Font(final String name, final String path, final boolean isDefault) {
		this.name = name;
		this.path = path;
		this.isDefault = isDefault;
	}

	public final String getAlias() {
		if (this.alias == null) {
			this.alias = "";
		}
		return this.alias;
	}

	public final String getName() {
		if (this.name == null) {
			this.name = "";
		}
		return this.name;
	}

	public final String getPath() {
		return this.path;
	}

	public final void setPath(final String path) {
		this.path = path;
	}

	public final boolean isDefault() {
		return this.isDefault;
	}

	public final boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * The loaded flag only goes from false to true; nothing here clears it.
	 */
	public final void markLoaded() {
		this.loaded = true;
	}
}

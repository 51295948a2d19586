package com.dangdang.original.reader.view;

import android.graphics.Rect;

import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.function.impl.DDFunctionManager;

/**
 * What a tap on the page text hit. Subclasses carry the details of image, label, link and web
 * address hits.
 */
public class ClickResult {
	private ClickType clickType = ClickType.None;

	public ClickResult() {
	}

	public ClickResult(ClickType clickType) {
		this.clickType = clickType;
	}

	public final ClickType getClickType() {
		return clickType;
	}

	public final void setClickType(ClickType clickType) {
		this.clickType = clickType;
	}

	public final boolean isImageClick() {
		return this instanceof ImageClickResult;
	}

	public final boolean isInnerLabelClick() {
		return this instanceof InnerLabelClickResult;
	}

	public final boolean isInnerGotoClick() {
		return this instanceof InnerGotoClickResult;
	}

	public final boolean isToBrowserClick() {
		return this instanceof ToBrowserClickResult;
	}

	/**
	 * The hit kinds, by the type number the layout engine reports; 0 is a tap on nothing in
	 * particular.
	 */
	public enum ClickType {
		None(0), Text(1), Image(2), ImageWithAlt(3), InnerLabel(4), ToBrowser(5), Other(6);

		private final int value;

		ClickType(int value) {
			this.value = value;
		}

		/**
		 * Unknown numbers give Other.
		 */
		public static ClickType fromValue(int value) {
			for (ClickType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return Other;
		}

		public boolean isImage() {
			return this == Image;
		}

		public boolean isImageWithAlt() {
			return this == ImageWithAlt;
		}

		public boolean isInnerLabel() {
			return this == InnerLabel;
		}

		public boolean isText() {
			return this == Text;
		}

		public boolean isToBrowser() {
			return this == ToBrowser;
		}
	}

	/**
	 * Where a link inside the book leads: a page of the current chapter, or an anchor or file the
	 * reader cannot follow.
	 */
	public enum InnerGotoType {
		Page(0), Anchor(1), File(2);

		private final int value;

		InnerGotoType(int value) {
			this.value = value;
		}

		/**
		 * Unknown numbers give File.
		 */
		public static InnerGotoType fromValue(int value) {
			for (InnerGotoType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return File;
		}
	}

	public static class ImageClickResult extends ClickResult {
		private String url;
		private String alt;
		private Rect rect;

		public final void setUrl(String url) {
			this.url = url;
		}

		public final void setAlt(String alt) {
			this.alt = alt;
		}

		public final void setRect(Rect rect) {
			this.rect = rect;
		}

		public final String getImageSrc() {
			return url;
		}

		public final Rect getImageRect() {
			return rect;
		}

		/**
		 * The alt text names the image among the chapter's images.
		 */
		public final String getImageIndex() {
			return alt;
		}
	}

	public static class InnerLabelClickResult extends ClickResult {
		private String alt;
		private Rect rect;

		public final void setAlt(String alt) {
			this.alt = alt;
		}

		public final void setRect(Rect rect) {
			this.rect = rect;
		}

		public final Rect getLabelRect() {
			return rect;
		}

		public final String getLabelText() {
			return alt;
		}
	}

	public static class InnerGotoClickResult extends ClickResult {
		private InnerGotoType gotoType;
		private String anchorId;
		private String href;
		private int pageIndex;

		public final void setGotoType(InnerGotoType gotoType) {
			this.gotoType = gotoType;
		}

		public final void setAnchorId(String anchorId) {
			this.anchorId = anchorId;
		}

		public final void setHref(String href) {
			this.href = href;
		}

		public final void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		/**
		 * Follows a link to a page of the current chapter (pageIndex counts from 0); returns
		 * false for any other link, which is not followed.
		 */
		public final boolean gotoTarget() {
			if (gotoType == InnerGotoType.Page && pageIndex >= 0 && DDReadApp.getInstance().getPageAdapter() != null) {
				return DDFunctionManager.getInstance().execute("function.code.gotopage.index",
						Integer.valueOf(pageIndex + 1));
			}
			return false;
		}
	}

	public static class ToBrowserClickResult extends ClickResult {
		private String url;

		public final void setUrl(String url) {
			this.url = url;
		}

		public final String getUrl() {
			return url;
		}
	}
}

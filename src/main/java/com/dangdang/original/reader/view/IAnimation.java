package com.dangdang.original.reader.view;

/**
 * Page turn animations.
 */
public interface IAnimation {

	/**
	 * Slide: the pages move sideways with the finger and slide into place.
	 */
	public enum DAnimType {
		Slide
	}
}

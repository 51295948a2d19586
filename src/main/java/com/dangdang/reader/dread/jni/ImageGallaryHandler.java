/*
 * Offers setters for gallery image and scroll rectangles, image count, text flag and image files,
 * but every body is empty, so calls store nothing.
 */
package com.dangdang.reader.dread.jni;

public class ImageGallaryHandler {
	public void setGallaryImageRect(double x,double y,double width, double height){
		
	}
	
	public void setGallaryImageCount(int n){
		
	}
	
	public void setGallaryHasText(boolean hasText){
		
	}
	
	public void addGallaryImageFile(String file){
		
	}
	
	public void setGallaryScrollRect(double x,double y,double width,double height){
		
	}
}

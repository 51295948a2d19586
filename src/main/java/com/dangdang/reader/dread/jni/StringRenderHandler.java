/*
 * Offers setters for render width, height and colors whose bodies are empty, so calls store
 * nothing.
 */
package com.dangdang.reader.dread.jni;

public class StringRenderHandler {
	
	public void setRenderWidth(int n){
		
	}
	
	public void setRenderHeight(int n){
		
	}
	
	public void setColors(int[] colors){
		
	}
}

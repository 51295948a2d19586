/*
 * Declares a class with no fields or methods.
 */
package com.dangdang.reader.dread.jni;

public class BookStructHandler {
}

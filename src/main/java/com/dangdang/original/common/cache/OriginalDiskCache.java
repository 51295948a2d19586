package com.dangdang.original.common.cache;

import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.zframework.network.image.cache.DefaultDiskCache;

import java.io.File;

/**
 * The app's image file cache, in DDFileManager.getImageCachePath(). Each image is one file named
 * by the lower-case hex MD5 of its URL (the names covers.zip uses for the preset covers).
 */
public class OriginalDiskCache extends DefaultDiskCache {

	@Override
	protected File getDir() {
		return new File(DDFileManager.getImageCachePath());
	}
}

/*
 * Installs the bundled covers zip into the image cache directory through the base flow, creating
 * that directory on demand.
 */
package com.dangdang.original.common.preset;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.manager.FirstGuideManager.FirstGuideTag;
import com.dangdang.original.common.util.DDFileManager;

import java.io.File;

/**
 * 图书封面资源预置
 */
public class CoversPreset extends BasePreset {

	@Override
	public final String getZipName() {
		return "covers.zip";
	}

	@Override
	public final String getDirPath() {
		String dirPath = DDFileManager.getImageCachePath();
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dirPath;
	}

	@Override
	public final int getRawResId() {
		return R.raw.covers;
	}

	@Override
	public final boolean shouldReset() {
		// Shares IS_RESET_BOOKS with BooksPreset and never marks it, so repeat installs depend on
		// BooksPreset.apply marking that tag.
		return FirstGuideManager.getInstance().isFirstTime(FirstGuideTag.IS_RESET_BOOKS);
	}
}

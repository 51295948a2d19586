/*
 * Installs the bundled bookstore HTML zip into the bookstore directory through the base backup,
 * copy and unzip flow, gated by the IS_RESET_BOOKSTORE_HTML tag.
 */
package com.dangdang.original.common.preset;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.manager.FirstGuideManager.FirstGuideTag;
import com.dangdang.original.common.util.DDFileManager;

import java.io.File;

/**
 * 书城html资源的预置，复制、解压
 */
public class BookstorePreset extends BasePreset {

	@Override
	public final String getZipName() {
		return "bookstore.zip";
	}

	@Override
	public final String getDirPath() {
		String dirPath = DDFileManager.getBookStorePath();
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dirPath;
	}

	@Override
	public final int getRawResId() {
		return R.raw.bookstore;
	}

	@Override
	public final boolean shouldReset() {
		return FirstGuideManager.getInstance().isFirstTime(FirstGuideTag.IS_RESET_BOOKSTORE_HTML);
	}
	
	@Override
	public final boolean apply() {
		// The tag is marked whenever the base flow returns true, including after a restored
		// backup. This method itself returns true in every case.
		if(super.apply())
			FirstGuideManager.getInstance().markGuideShown(FirstGuideTag.IS_RESET_BOOKSTORE_HTML);
		return true;
	}
}

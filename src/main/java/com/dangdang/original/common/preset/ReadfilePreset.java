/*
 * Installs the bundled reading UI zip into the read-file directory via the base flow. Once that
 * reports true, it marks IS_RESET_READFILE and loads the default font if the font file exists.
 */
package com.dangdang.original.common.preset;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.manager.FirstGuideManager.FirstGuideTag;
import com.dangdang.original.common.util.DDFileManager;

import java.io.File;

/**
 * 阅读UI资源预置
 */
public class ReadfilePreset extends BasePreset {

	@Override
	public final String getZipName() {
		return "readfile.zip";
	}

	@Override
	public final String getDirPath() {
		String dirPath = DDFileManager.getReadFileDirPath();
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dirPath;
	}

	@Override
	public final int getRawResId() {
		return R.raw.readfile;
	}

	@Override
	public final boolean shouldReset() {
		return FirstGuideManager.getInstance().isFirstTime(FirstGuideTag.IS_RESET_READFILE);
	}
	
	@Override
	public final boolean apply() {
		// True also covers a restored backup, so the tag is marked and the font load is tried then
		// too. The method returns true in every case.
		if(super.apply()){
			FirstGuideManager.getInstance().markGuideShown(FirstGuideTag.IS_RESET_READFILE);
			
			//文件存在时加载
			String path = DDFileManager.getDefaultFontPath();
			// The path is checked first, so loadTypeface is only given an existing file.
			if(new File(path).exists())
				DDOriginalApp.getInstance().loadTypeface(path);
		}
		return true;
	}
}

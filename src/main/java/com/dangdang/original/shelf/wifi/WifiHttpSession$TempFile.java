package com.dangdang.original.shelf.wifi;

import java.io.File;
import java.io.IOException;

class WifiHttpSession$TempFile {

	private File f;

	public WifiHttpSession$TempFile(String tempdir) throws IOException {
		f = File.createTempFile("DDReader-", "", new File(tempdir));
	}

	public final String getPath() {
		return f.getAbsolutePath();
	}

	public final void moveTo(String newPath) {
		f.renameTo(new File(newPath));
	}
}

/*
 * Installs the bundled books zip into the book directory, then imports shelf entries from a
 * bundled JSON resource into the shelf database. Unlike the base flow it makes no backup: a failed
 * copy or unzip returns false at once and leaves IS_RESET_BOOKS unmarked. After the import the
 * books are handed to the application object and a refresh broadcast is sent, and only then is the
 * tag marked.
 */
package com.dangdang.original.common.preset;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.manager.FirstGuideManager.FirstGuideTag;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.shelf.domain.GroupType;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.shelf.domain.ShelfBook.BookType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * books预置
 */
public class BooksPreset extends BasePreset {

	/**
	 * Used for the shelf service and the broadcast. Its application context is cast to
	 * DDOriginalApp, so it must belong to this application.
	 */
	private Context context;
	public BooksPreset(Context context) {
		this.context = context;
	}

	@Override
	public final String getZipName() {
		return "books.zip";
	}

	@Override
	public final String getDirPath() {
		// Creates the book directory on demand, so each zip step finds it present.
		String dirPath = DDFileManager.getBookPath();
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dirPath;
	}

	@Override
	public final int getRawResId() {
		return R.raw.books;
	}

	@Override
	public final boolean shouldReset() {
		// CoversPreset is gated by the same tag and does not mark it; this class marks it at the
		// end of apply.
		return FirstGuideManager.getInstance().isFirstTime(FirstGuideTag.IS_RESET_BOOKS);
	}
	
	/**
	 * books情况特殊，因为其后还需要批量导入书籍
	 */
	@Override
	public final boolean apply() {
		if(!shouldReset())
			return false;
		
		if(!copyZipFile())
			return false;
		
		if(!unzipFile())
			return false;
		
		// The second call finds no file and does nothing.
		deleteZipFile();
		deleteZipFile();
		
		/*从raw资源里读取json，然后用json导入书籍到数据库*/
		String textJson = null;
		InputStream is = DDOriginalApp.getInstance().getResources()
				.openRawResource(R.raw.bookinfos);
		
		// readStream closes the stream and returns whatever text was read before any I/O error.
		textJson = readStream(is);
		List<ShelfBook> shelfBooks = null;
		// The "NP" channel reads the "np" list from bookinfos; every other channel reads "vp".
		if ("NP".equals(OriginalConfigManager.getInstance().getChannelType())) {
			shelfBooks = JSON.parseArray(JSON.parseObject(textJson).getString("np"), ShelfBook.class);
		} else {
			shelfBooks = JSON
					.parseArray(JSON.parseObject(textJson).getString("vp"), ShelfBook.class);
		}
		
		if(shelfBooks!=null&&!shelfBooks.isEmpty()){
			for (ShelfBook shelfBook : shelfBooks) {
				shelfBook.setLastTime(System.currentTimeMillis());
				
				// isFull 0 maps to not-full; any other value, such as 1, maps to full.
				if (shelfBook.getIsFull() == 0) {
					shelfBook.setBookType(BookType.BOOK_TYPE_IS_FULL_NO);
				}else {
					shelfBook.setBookType(BookType.BOOK_TYPE_IS_FULL_YES);
				}
				// Server and local index orders both start equal, at the bundled lastIndexOrder.
				shelfBook.setServerLastIndexOrder(shelfBook.getLastIndexOrder());
				shelfBook.setLocalLastIndexOrder(shelfBook.getLastIndexOrder());
				shelfBook.setBookFinish(1);
				// Each book's directory is derived from its mediaId.
				shelfBook.setBookDir(DDFileManager.getBookDirPath(shelfBook.getMediaId()));
				GroupType groupType = new GroupType();
				groupType.setName(shelfBook.getCategorys());
				shelfBook.setGroupType(groupType);

				// Bundled books belong to a fixed default user in group 0.
				shelfBook.setUserId("dangdang_default_user");
				shelfBook.setUserName("dangdang_default_user");
				shelfBook.setGroupId(0);
				shelfBook.setUserId("dangdang_default_user");
				shelfBook.setUserName("dangdang_default_user");
			}
			// Saved as one batch before the application's in-memory list is replaced.
			ShelfBookService.getInstance(context).saveShelfBooks(shelfBooks);
			
			if (!shelfBooks.isEmpty()) {
				((DDOriginalApp)context.getApplicationContext()).setShelfBooks(shelfBooks);
				Intent intent = new Intent("dangdang.broadcast.refresh.booklist");
				context.sendBroadcast(intent);
			}
		}
		
		// Reached even when the JSON list is empty, so the import runs only while the tag is
		// unmarked.
		FirstGuideManager.getInstance().markGuideShown(FirstGuideTag.IS_RESET_BOOKS);
		return true;
	}

    private static String readStream(InputStream inStream) {
        // Uses the platform default charset. Each line gets a trailing newline, so lines 'a' and
        // 'b' become "a\nb\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
			e.printStackTrace();
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
				e.printStackTrace();
            }
        }
        return sb.toString();
    }
}

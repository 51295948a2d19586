/*
 * Lists the free fonts the server offers, lets the user download one and then choose it for the
 * reader. initViews wires the buttons and the list, then sends the list request, whose reply
 * reaches the main-thread handler; the handler runs markDownloaded over the reply before it fills
 * the adapter. A tap on a row's download button calls download, which queues the file and
 * registers downloadListener. Download events post their status and progress through the same
 * handler, and a finished download adds a row to the fontdownload table, which markDownloaded
 * reads the next time the dialog opens.
 */
package com.dangdang.original.reader.view;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.ui.IDialog;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.network.download.FontDownLoadRequest;
import com.dangdang.original.network.request.GetFreeFontListRequest;
import com.dangdang.original.reader.activity.ReadBaseActivity;
import com.dangdang.original.reader.adapter.FontsAdapter;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.FontDomain;
import com.dangdang.original.reader.font.DownloadDbHelper;
import com.dangdang.original.reader.font.Font;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.dangdang.zframework.network.download.DownloadManagerFactory;
import com.dangdang.zframework.network.download.IDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The free fonts from the server: a font is downloaded (its record kept in dddownload.db) and,
 * once there, chosen for the reader; the first row goes back to the default font. Either close
 * button closes the dialog; the default font button is also passed on to the click listener.
 */
public class FontDownloadDialog extends IDialog {

	/**
	 * download uses this one module key both to register the listener and to queue the request, so
	 * every font download goes to the same download manager.
	 */
	private static final DownloadManagerFactory.DownloadModule MODULE = new DownloadManagerFactory.DownloadModule("font");

	private View.OnClickListener clickListener;

	private List<FontDomain> fonts;

	private FontsAdapter adapter;

	private DownloadDbHelper dbHelper;

	/**
	 * Built on the main looper in initViews. It takes the font list reply and also runs the
	 * download listener's updates, so font fields and the adapter are only changed on the UI
	 * thread.
	 */
	private Handler handler;

	public FontDownloadDialog(Context context) {
		super(context, R.style.NormalDialog);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.font_dialog2);
		// Both buttons share this listener, and the check listener reuses it for the "-1" row. It
		// always dismisses first, and only the default font id is passed on to clickListener, so
		// resetting the font is left to the caller.
		final View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (v.getId() == R.id.default_font && clickListener != null) {
					clickListener.onClick(v);
				}
			}
		};
		findViewById(R.id.default_font).setOnClickListener(buttonListener);
		findViewById(R.id.font_no_download).setOnClickListener(buttonListener);

		dbHelper = new DownloadDbHelper(context);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A message whose what is 187 carries the server list in obj and goes through
				// markDownloaded; any other what value shows an empty list.
				adapter.updateData(msg.what == 187 ? markDownloaded((List<FontDomain>) msg.obj) : new ArrayList<FontDomain>());
				adapter.notifyDataSetChanged();
			}
		};
		fonts = new ArrayList<FontDomain>();
		ListView listView = (ListView) findViewById(R.id.font_list);
		adapter = new FontsAdapter(context, fonts, listView);
		// Read from ReadConfig when the dialog opens, so the row of the font already in use starts
		// checked.
		adapter.setSelectedProductId(selectedProductId());
		adapter.setListeners(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// A row's product id sits under the right_selector tag and its position under the
				// plain tag. An uncheck, or a check of the font already in use, does nothing.
				String productId = (String) button.getTag(R.id.right_selector);
				if (!isChecked || productId.equals(selectedProductId())) {
					return;
				}
				// "-1" is the id of the default font row, so checking it acts like a tap on the
				// default font button.
				if ("-1".equals(productId)) {
					buttonListener.onClick(findViewById(R.id.default_font));
					return;
				}
				FontDomain font = fonts.get((Integer) button.getTag());
				// The path comes from fontFile, the same file download writes, so the chosen font
				// is the file its download produced; the font manager is refreshed before the
				// dialog closes.
				ReadConfig.getInstance().useFont(font.getProductname(), fontFile(font).getAbsolutePath());
				((ReadBaseActivity) context).getFontManager().refresh();
				dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's plain tag is the row position in fonts.
				download(fonts.get((Integer) v.getTag()));
			}
		});
		listView.setAdapter(adapter);
		DDOriginalApp.getApp().sendRequest(new GetFreeFontListRequest(handler, null), this);
	}

	/**
	 * With no listener set, the default font button still closes the dialog.
	 */
	public final void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Each font maps to <productId>.ttf in the font directory, e.g. id 1234 gives 1234.ttf.
	 * selectedProductId reverses this by stripping ".ttf".
	 */
	private static File fontFile(FontDomain font) {
		return new File(DDFileManager.getFontDirPath("", ""), font.getProductId() + ".ttf");
	}

	/**
	 * The product id of the font in use, "-1" for the default font.
	 */
	private String selectedProductId() {
		List<Font> chosen = ReadConfig.getInstance().getFonts();
		// Only the first configured font counts; a path ending in 1234.ttf gives "1234".
		return chosen.isEmpty() ? "-1" : new File(chosen.get(0).getPath()).getName().replace(".ttf", "");
	}

	/**
	 * Fonts whose download finished before, by the records of dddownload.db.
	 */
	List<FontDomain> markDownloaded(List<FontDomain> list) {
		// Runs one query per font and changes the list in place. The database is closed in
		// finally, even if a query throws.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			for (FontDomain font : list) {
				Cursor c = db.rawQuery("SELECT path FROM fontdownload WHERE productid = ? AND status = ?",
						new String[] { font.getProductId(), DownloadConstant.Status.FINISH.name() });
				// A font is marked FINISH only when a FINISH row exists and the file at its
				// recorded path is still on disk, so a deleted file shows as not downloaded; with
				// no row, moveToFirst is false and the status is left as the server sent it.
				if (c.moveToFirst() && new File(c.getString(0)).exists()) {
					font.status = DownloadConstant.Status.FINISH;
				}
				c.close();
			}
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Sets the font to PENDING and redraws straight away, so the row changes before any download
	 * event arrives. The product id passed to setParams is used by find to match later events
	 * through info.tag.
	 */
	void download(FontDomain font) {
		File file = fontFile(font);
		font.status = DownloadConstant.Status.PENDING;
		FontDownLoadRequest request = new FontDownLoadRequest();
		request.setParams(font.getProductId(), 0, font.totalSize, font.getDownloadURL(), file);
		IDownloadManager manager = DownloadManagerFactory.getInstance().getDownloadManager(MODULE);
		manager.addListener(FontDownloadDialog.class, downloadListener);
		manager.enqueueDownload(request);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Download events come on the download's thread; the list is changed on the main thread.
	 */
	private IDownloadManager.IDownloadListener downloadListener = new IDownloadManager.IDownloadListener() {
		@Override
		public void onFileTotalSize(IDownloadManager.DownloadInfo info) {
			update(info, DownloadConstant.Status.DOWNLOADING);
		}

		@Override
		public void onDownloading(IDownloadManager.DownloadInfo info) {
			update(info, DownloadConstant.Status.DOWNLOADING);
		}

		@Override
		public void onPauseDownload(IDownloadManager.DownloadInfo info) {
			update(info, DownloadConstant.Status.PAUSE);
		}

		@Override
		public void onDownloadFinish(IDownloadManager.DownloadInfo info) {
			// The inserted columns (productid, path, status FINISH) are the ones markDownloaded
			// queries. An unknown tag inserts nothing, and update then ignores it too.
			FontDomain font = find(info.tag);
			if (font != null) {
				ContentValues values = new ContentValues();
				values.put("productid", font.getProductId());
				values.put("productname", font.getProductname());
				values.put("url", info.url);
				values.put("path", info.file.getAbsolutePath());
				values.put("totalsize", info.progress.total);
				values.put("progress", info.progress.current);
				values.put("status", DownloadConstant.Status.FINISH.name());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					db.insert("fontdownload", null, values);
				} finally {
					db.close();
				}
			}
			update(info, DownloadConstant.Status.FINISH);
		}

		@Override
		public void onDownloadFailed(IDownloadManager.DownloadInfo info, IDownloadManager.DownloadExp exp) {
			update(info, DownloadConstant.Status.FAILED);
		}

		private FontDomain find(Object productId) {
			// Walks a copy of fonts made when it is called; it returns null when no font has the
			// tag, and the callers then drop the event.
			for (FontDomain font : new ArrayList<FontDomain>(fonts)) {
				if (font.getProductId().equals(productId)) {
					return font;
				}
			}
			return null;
		}

		private void update(IDownloadManager.DownloadInfo info, final DownloadConstant.Status status) {
			final FontDomain font = find(info.tag);
			if (font == null) {
				return;
			}
			// Progress is read here on the download thread and captured as finals, so the posted
			// runnable applies this event's numbers.
			final long current = info.progress.current;
			final long total = info.progress.total;
			handler.post(new Runnable() {
				@Override
				public void run() {
					font.status = status;
					font.progress = current;
					font.totalSize = total;
					adapter.notifyDataSetChanged();
				}
			});
		}
	};
}

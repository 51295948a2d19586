/*
 * Checks the reader's font download dialog on a txt book. It opens from the toolbar's font hint,
 * lists three rows, downloads the second font, switches to the downloaded file and then back to
 * the default. The engine's font is read through the book manager's private wrapClass field, so
 * engineFontPath reports what the engine uses rather than what the dialog shows. The downloaded
 * bytes are compared with the server stub's font01.ttf, which ties the file on disk to the
 * server's copy.
 */
package com.dangdang.original.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.reader.activity.ReaderActivity;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.FontDomain;
import com.dangdang.original.reader.view.FontDownloadDialog;
import com.dangdang.reader.dread.jni.WrapClass;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.dangdang.zframework.network.image.ImageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** Reader fonts: the free font list, a download and the switch to it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderFontTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	static String engineFontPath() {
		WrapClass wrap = ReflectionHelpers.getField(DDReadApp.getInstance().getBookManager(), "wrapClass");
		return wrap.getDefaultFontPath();
	}

	@Test
	public void downloadedFontIsSwitchedTo() throws Exception {
		ReaderActivity reader = ReaderTxtTest.openFromShelf(ReaderTxtTest.makeBook());
		ReaderMarkTest.showToolbar(reader);
		Object toolbar = ReflectionHelpers.getField(reader, "toolbar");
		// fontHint and bottomToolbar are private fields of the toolbar, read by name through
		// reflection.
		View hint = ReflectionHelpers.getField(toolbar, "fontHint");
		assertTrue(AppTestSupport.texts(hint).contains(reader.getString(R.string.reader_font_hint)));
		List<String> labels = AppTestSupport.texts(ReflectionHelpers.<View>getField(toolbar, "bottomToolbar"));
		// The bottom toolbar must show the font, barrage, settings and night labels; the label
		// list is printed if any is missing.
		assertTrue(labels.toString(), labels.containsAll(Arrays.asList(reader.getString(R.string.reader_toolbar_font),
				reader.getString(R.string.reader_toolbar_barrage), reader.getString(R.string.reader_toolbar_settings),
				reader.getString(R.string.reader_toolbar_night))));
		hint.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FontDownloadDialog);
		final ListView list = (ListView) dialog.findViewById(R.id.font_list);
		// Rows arrive after the dialog opens; row 1 is the font under test, named Plain Serif.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3));
		final ListAdapter adapter = list.getAdapter();
		assertEquals("Plain Serif", ((FontDomain) adapter.getItem(1)).getProductname());
		View row = list.getChildAt(1);
		// The row gets the key cover as its tag; calling the adapter's image listener with a plain
		// drawable and that same key must make the row's cover view visible.
		row.findViewById(R.id.layout_item).setTag("cover");
		ReflectionHelpers.<ImageManager.DrawableListener>getField(adapter, "imageListener").onImageLoaded("cover", new ColorDrawable(Color.GRAY));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageview_cover).getVisibility());

		String download = reader.getString(R.string.download_network_mobile_dialog_proceed);
		// Before downloading, a view built fresh with getView carries the download label for row
		// 1.
		assertTrue(AppTestSupport.texts(adapter.getView(1, null, list)).contains(download));
		adapter.getView(1, null, list).findViewById(R.id.btn_download).performClick();
		final FontDomain font = (FontDomain) adapter.getItem(1);
		// The download finishes in the background; the status field of the same FontDomain is
		// polled until FINISH.
		assertTrue(AppTestSupport.idleUntil(() -> font.status == DownloadConstant.Status.FINISH));

		String before = engineFontPath();
		// Tapping a finished row picks it. The dialog closes, ReadConfig holds the file as its
		// first font, its bytes match font01.ttf, and the engine path moves from the saved one to
		// that file.
		adapter.getView(1, null, list).performClick();
		ReaderTxtTest.settle();
		assertTrue(!dialog.isShowing());
		File chosen = new File(ReadConfig.getInstance().getFonts().get(0).getPath());
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/data/files/font01.ttf")), Files.readAllBytes(chosen.toPath())));
		assertEquals(chosen.getPath(), engineFontPath());
		assertTrue(!chosen.getPath().equals(before));
		// The page still shows the book's text after the font change.
		assertTrue(ReaderTxtTest.currentText(reader).contains("Part 1 line 1 of"));

		hint.performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		final ListView rows = (ListView) again.findViewById(R.id.font_list);
		assertTrue(AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() == 3));
		// The reopened dialog still shows the download: FINISH status and no download label.
		assertEquals(DownloadConstant.Status.FINISH, ((FontDomain) rows.getAdapter().getItem(1)).status);
		assertFalse(AppTestSupport.texts(rows.getAdapter().getView(1, null, rows)).contains(download));
		((RadioButton) rows.getAdapter().getView(0, null, rows).findViewById(R.id.right_selector)).setChecked(true);
		// Checking row 0's selector returns to the default: ReadConfig's font list empties, the
		// engine path goes back to the one saved before, and the hint shows the default-font text.
		ReaderTxtTest.settle();
		assertTrue(ReadConfig.getInstance().getFonts().isEmpty());
		assertEquals(before, engineFontPath());
		TextView note = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.read_font_hint_text);
		assertEquals(reader.getString(R.string.default_font_hint), note.getText().toString());
	}
}

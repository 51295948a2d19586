package com.dangdang.original.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseGroupActivity;

/**
 * Launch target of the reader: hosts ReaderActivity, which reaches this window through
 * getParent(), and hands it the caller's extras.
 */
public class ReadMainActivity extends OriginalBaseGroupActivity {

	private static final String READER_ID = "ReaderActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showReader(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showReader(intent);
	}

	/**
	 * Starts the reader with the extras of intent. A reader already running gets them through its
	 * onNewIntent (single top), so it opens the new book in place.
	 */
	private void showReader(Intent intent) {
		Intent readerIntent = new Intent(this, ReaderActivity.class);
		readerIntent.putExtras(intent);
		readerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(READER_ID, readerIntent);
		View view = window.getDecorView();
		if (view.getParent() == null) {
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private Activity getReader() {
		return getLocalActivityManager().getActivity(READER_ID);
	}

	/**
	 * Keys go to the reader whether or not one of its views has focus: it handles back, the menu
	 * key and volume-key paging.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Activity reader = getReader();
		if (reader != null) {
			return reader.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * A back that does not come as a key event goes to the reader too.
	 */
	@Override
	public void onBackPressed() {
		Activity reader = getReader();
		if (reader != null) {
			reader.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void setupViews() {
		setContentView(R.layout.activity_read_main);
	}

	@Override
	protected ViewGroup createContainer() {
		return (ViewGroup) findViewById(R.id.activity_reader_container_ll);
	}

	@Override
	protected void releaseResources() {
	}
}

/*
 * Shows the open book's chapter list and sends a tapped chapter to the hosting
 * DirectoryMarkNoteActivity as a GoToParams with only the chapter set. onCreateInit builds the
 * view, adapter and click handler before tryLoadData, and loadData fills the adapter from the book
 * held by DDReadApp.
 */
package com.dangdang.original.reader.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dangdang.original.R;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.activity.DirectoryMarkNoteActivity;
import com.dangdang.original.reader.adapter.DmnDirListAdapter;
import com.dangdang.original.reader.manager.GoToParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录: the chapters of the open book; a tap opens the chapter at its start.
 */
public class DirectoryFragment extends ReadBaseFragment {

	private ListView listView;
	private DmnDirListAdapter adapter;

	@Override
	public void onCreateInit() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_directory, null);
		listView = (ListView) findView(R.id.read_dmn_dir_listview);
		adapter = new DmnDirListAdapter(mContext, getClass().getSimpleName());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoToParams params = new GoToParams();
				// The cast holds because loadData fills the adapter only with the book's chapters.
				params.setChapter((BaseChapter) adapter.getItem(position));
				((DirectoryMarkNoteActivity) getActivity()).gotoPage(params);
			}
		});
		tryLoadData();
	}

	@Override
	public void loadData() {
		DDReadApp readApp = DDReadApp.getInstance();
		// Copied into a List<Object> because the adapter takes that type; the book's own list is
		// not passed in.
		List<Object> items = new ArrayList<Object>(readApp.getBook().getChapters());
		adapter.setData(items, false);
		adapter.notifyDataSetChanged();
		// The list opens at the chapter being read.
		BaseChapter current = readApp.getPageAdapter().getCurrentChapter();
		if (current != null) {
			// setSelection takes a list position, so this relies on a chapter's index equalling
			// its position in getChapters().
			listView.setSelection(current.getIndex());
		}
	}

	@Override
	public void onFragmentDestroy() {
	}
}

/*
 * Lists the open book's bookmarks and, on a tap, asks the hosting DirectoryMarkNoteActivity to go
 * to the marked place. loadData gets the list from the mark service for the book's media id. The
 * tap handler turns the mark's chapter index into a chapter of the same book and passes the mark's
 * element index as the page index.
 */
package com.dangdang.original.reader.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dangdang.original.R;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.activity.DirectoryMarkNoteActivity;
import com.dangdang.original.reader.adapter.DmnMarkListAdapter;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.BookMark;
import com.dangdang.original.reader.manager.GoToParams;

/**
 * 书签: the bookmarks of the open book, in reading order; a tap opens the marked page.
 */
public class MarkFragment extends ReadBaseFragment {

	private DmnMarkListAdapter adapter;

	@Override
	public void onCreateInit() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_mark, null);
		ListView listView = (ListView) findView(R.id.read_dmn_mark_listview);
		adapter = new DmnMarkListAdapter(mContext, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookMark mark = (BookMark) adapter.getItem(position);
				GoToParams params = new GoToParams();
				// Looks the chapter up in the book that is open now, which matches the marks
				// because loadData queries them by that book's media id.
				params.setChapter(DDReadApp.getInstance().getBook().getChapterByIndex(mark.getChapterIndex()));
				params.setPageIndex(mark.getElementIndex());
				((DirectoryMarkNoteActivity) getActivity()).gotoPage(params);
			}
		});
		tryLoadData();
	}

	@Override
	public void loadData() {
		DDReadApp readApp = DDReadApp.getInstance();
		BaseReadBook book = readApp.getBook();
		// Deleted marks (status 3) are left out.
		adapter.setMarks(readApp.getServiceManager().getMarkService().getMarks(book.getMediaId()));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFragmentDestroy() {
	}
}

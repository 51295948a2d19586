/*
 * Serves the reader's three side panels, directory, bookmarks and notes, as pages 0, 1 and 2 of a
 * pager. Each fragment is created on first request and cached in its field, so getItem,
 * getFragment and the refresh methods all act on the same instance for a page. refreshFragments
 * and resumeFragments walk every page, creating any fragment not yet built, and call markReady or
 * loadData on each.
 */
package com.dangdang.original.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dangdang.original.common.base.OriginalBaseFragmentGroup.FragmentPagerAdapter;
import com.dangdang.original.reader.fragment.DirectoryFragment;
import com.dangdang.original.reader.fragment.MarkFragment;
import com.dangdang.original.reader.fragment.NoteFragment;
import com.dangdang.original.reader.fragment.ReadBaseFragment;

public class DmnFragmentPagerAdapter extends FragmentPagerAdapter {

	private DirectoryFragment directoryFragment;
	private MarkFragment markFragment;
	private NoteFragment noteFragment;

	public DmnFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public final Fragment getItem(int position) {
		return getFragment(position);
	}

	public final void refreshFragments() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			getFragment(i).markReady();

		}
	}

	public final ReadBaseFragment getFragment(int position) {
		// Positions outside 0 to 2 fall through to default and return directoryFragment as it
		// stands, which is null until page 0 has been requested.
		ReadBaseFragment fragment = directoryFragment;
		switch (position) {
		case 0:
			if (this.directoryFragment == null) {
				this.directoryFragment = new DirectoryFragment();
			}
			fragment = directoryFragment;
			break;
		case 1:
			if (markFragment == null) {
				this.markFragment = new MarkFragment();
			}
			fragment = markFragment;
			break;
		case 2:
			if (noteFragment == null) {
				this.noteFragment = new NoteFragment();
			}
			fragment = noteFragment;
			break;
		default:
			break;
		}
		return fragment;
	}

	public final void resumeFragments() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			getFragment(i).loadData();

		}
	}

	public final void resumeFragment(int index) {
		// Only indexes below the page count reach getFragment, and a null result is skipped.
		if (index < getCount()) {
			ReadBaseFragment fragment = getFragment(index);
			if(fragment != null) {
				fragment.loadData();
			}
		}
	}
}

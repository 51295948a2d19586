/*
 * Shows the user's followed books in a grid in edit mode so they can be selected and unfollowed.
 * Selection count and select-all state are reported to a FollowBookManagerActivity host. The root
 * view is built once; later createView calls detach it from its old parent and return it again.
 * selectedCount and allSelected are kept by hand in the item click, toggleSelectAll and
 * deleteSelected. The per-book select flags live on the ShelfBook objects the adapter draws from.
 */
package com.dangdang.original.shelf.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragment;
import com.dangdang.original.common.ui.ShelfGridView;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.shelf.FollowBookManagerActivity;
import com.dangdang.original.shelf.adapter.ShelfAdapter;
import com.dangdang.original.shelf.domain.EditType;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowingFragment extends OriginalBaseFragment {
    private ShelfAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so refreshBooks and deleteSelected change
     * it in place rather than replacing it.
     */
    List<ShelfBook> books;
    /**
     * Moves by one per tap; reset to zero on delete and on clearing all, set to the list size on
     * selecting all.
     */
    int selectedCount = 0;
    boolean allSelected = false;
    private ShelfGridView gridView;
    /**
     * Given to the adapter; it acts on no messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };
    private View rootView;
    private ShelfUtil shelfUtil;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_layout_empty:
                    // Tapping the empty layout asks the host to refresh its fragments, when the
                    // host is a FollowBookManagerActivity.
                    if (getActivity() != null && getActivity() instanceof FollowBookManagerActivity) {
                        ((FollowBookManagerActivity) getActivity()).refreshFragmentGroup();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public static FollowingFragment newInstance() {
        return new FollowingFragment();
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        // The view tree, adapter and listeners are built only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.shelf_page_following, null);
            shelfUtil = ShelfUtil.getInstance(getActivity());
            books = shelfUtil.getBooksByFollow(true);
            gridView = (ShelfGridView) rootView.findViewById(R.id.id_listview);
            adapter = new ShelfAdapter(getActivity(), books, gridView, handler, fragmentName);
            // Edit mode with the follow-book type makes the grid show selection marks.
            adapter.setEditMode(true, EditType.FOLLOW_BOOK);
            setEmptyView(rootView, R.drawable.bg_empty_search, R.string.empty_loading_info, R.string.empty_following_info);
            gridView.setEmptyView(rootView.findViewById(R.id.id_empty_layout));
            gridView.setAdapter(adapter);
            // A fully transparent selector, so selection shows only through the per-item image.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The click position indexes books directly.
                        ShelfBook book = books.get(position);
                        book.setSelect(!book.isSelect());
                        DDImageView img = (DDImageView) view.findViewById(R.id.ongrid_choose_book);
                        if (book.isSelect()) {
                            selectedCount++;
                            if (img != null)
                                img.setImageResource(R.drawable.card_small_press);
                        } else {
                            selectedCount--;
                            if (img != null)
                                img.setImageResource(R.drawable.card_small_normal);
                        }
                        if (getActivity() != null && getActivity() instanceof FollowBookManagerActivity) {
                            ((FollowBookManagerActivity) getActivity()).updateButtons(selectedCount);
                            // allSelected is recomputed after every tap. With 3 books, tapping all
                            // three gives a count of 3 and true; deselecting one gives 2 and
                            // false.
                            if (selectedCount == books.size())
                                allSelected = true;
                            else
                                allSelected = false;
                            ((FollowBookManagerActivity) getActivity()).updateSelectAllState(allSelected);
                        }
                    } catch (Exception e) {
                        // Errors are logged and the tap is otherwise ignored.
                        LogM.logError(e.toString());
                    }
                }
            });
            rootView.findViewById(R.id.id_layout_empty).setOnClickListener(clickListener);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Does nothing before createView has built books. The list is refilled in place so the adapter
     * keeps the same reference.
     */
    public final void refreshBooks() {
        if (books != null) {
            if (shelfUtil == null) {
                shelfUtil = ShelfUtil.getInstance(getActivity());
            }
            books.clear();
            books.addAll(shelfUtil.getBooksByFollow(true));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onAnimationEnd() {
    }

    @Override
    public final void onFragmentDestroy() {
        // Clears the select flags on the book objects themselves so they do not carry over to the
        // next view of these books.
        if (books != null)
            for (ShelfBook book : books)
                book.setSelect(false);
    }

    /**
     * Expects createView to have run, since books, shelfUtil and adapter are used without checks.
     * Selected books have their flags cleared, are unfollowed through shelfUtil, and are removed
     * from the list before the host is told the count is zero.
     */
    public final void deleteSelected() {
        List<ShelfBook> selectedBooks = new ArrayList<ShelfBook>();
        for (ShelfBook book : books) {
            if (book.isSelect()) {
                selectedBooks.add(book);

                book.setSelect(false);
            }
        }
        shelfUtil.setBooksFollow(selectedBooks, false);
        books.removeAll(selectedBooks);
        adapter.notifyDataSetChanged();
        selectedCount = 0;
        if (getActivity() instanceof FollowBookManagerActivity) {
            FollowBookManagerActivity fragmentActivity = (FollowBookManagerActivity) getActivity();
            fragmentActivity.updateSelectAllState(false);
            fragmentActivity.updateButtons(selectedCount);
        }
    }

    public final void markAllSelected() {
        // Sets only the flag; book flags and selectedCount are left as they are.
        allSelected = true;
    }

    public final boolean isAllSelected() {
        // An empty or absent list always reports false.
        if (books == null || books.size() == 0)
            allSelected = false;
        return allSelected;
    }

    public final int getSelectedCount() {
        return selectedCount;
    }

    public final void toggleSelectAll() {
        // Acts only when the host is a FollowBookManagerActivity. It flips between selecting every
        // book and clearing every book, and reports to the host even when the list is empty.
        if (getActivity() != null && getActivity() instanceof FollowBookManagerActivity) {
            FollowBookManagerActivity fragmentActivity = (FollowBookManagerActivity) getActivity();
            if (isAllSelected()) {
                if (books != null && books.size() != 0) {
                    for (ShelfBook book : books)
                        book.setSelect(false);
                    allSelected = false;
                    selectedCount = 0;
                    adapter.notifyDataSetChanged();
                }
                fragmentActivity.updateSelectAllState(false);
                fragmentActivity.updateButtons(selectedCount);
            } else {
                if (books != null && books.size() != 0) {
                    for (ShelfBook book : books)
                        book.setSelect(true);
                    allSelected = true;
                    selectedCount = books.size();
                    adapter.notifyDataSetChanged();
                }
                fragmentActivity.updateSelectAllState(true);
                fragmentActivity.updateButtons(selectedCount);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Shows the books that ShelfUtil returns for getBooksByFollow(false) as a multi-select grid, and
 * moves the marked ones over with setBooksFollow(..., true). Data loads lazily: onResume or
 * setUserVisibleHint runs loadShelfData and then setupGridView, at most once, guarded by
 * dataLoaded. Selection is held in each ShelfBook's select flag together with the selectedCount
 * and allSelected fields. Every change reports the count and the all-selected state to a
 * FollowBookManagerActivity host through updateButtons and updateSelectAllState.
 */
package com.dangdang.original.shelf.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dangdang.original.OriginalMainActivity;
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

public class UnFollowFragment extends OriginalBaseFragment {

    public static UnFollowFragment newInstance() {
        return new UnFollowFragment();
    }

    /**
     * The adapter is built over this same list, so refreshData and deleteSelected change it in
     * place rather than replacing it.
     */
    List<ShelfBook> books;
    private ShelfGridView gridView;
    private ShelfAdapter adapter;
    /**
     * Counts books whose select flag is true. Item clicks, toggleSelectAll and deleteSelected keep
     * it in step.
     */
    int selectedCount = 0;
    boolean allSelected = false;

    private ShelfUtil shelfUtil;

    private View contentView;

    @Override
    public final View createView(LayoutInflater inflater) {
        // The inflated view is cached across calls. On reuse it is detached from its old parent
        // first, because adding a view that already has a parent throws IllegalStateException.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_unfollow, null);
            gridView = (ShelfGridView) contentView.findViewById(R.id.gridview_unfollow);
            contentView.findViewById(R.id.tv_tomain).setOnClickListener(clickListener);
        } else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        return contentView;
    }

    /**
     * Set by loadShelfData, so the first-visible load in onResume or setUserVisibleHint happens
     * once.
     */
    private boolean dataLoaded = false;

    /**
     * Passed to the adapter; it handles no messages here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
        };
    };


    private void loadShelfData() {
        shelfUtil = ShelfUtil.getInstance(getActivity());
        books = shelfUtil.getBooksByFollow(false);
        dataLoaded = true;
    }

    private void setupGridView() {
        adapter = new ShelfAdapter(getActivity(), this.books, this.gridView, handler,fragmentName);
        // 设置当前模式为编辑模式
        adapter.setEditMode(true, EditType.FOLLOW_BOOK);
        setEmptyView(contentView, R.drawable.shelf_book_empty, R.string.shelf_follow_book_empty, R.string.shelf_empty_btn_main);
        gridView.setEmptyView(contentView.findViewById(R.id.shelf_empty_view));
        gridView.setAdapter(adapter);
        // A transparent selector suppresses the press highlight, so the checkbox image alone shows
        // selection.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // The position indexes books directly, which holds because the adapter shows
                    // this same list.
                    ShelfBook book = books.get(position);
                    book.setSelect(!book.isSelect());
                    // first check CheckBox is exist
                    DDImageView checkbox = (DDImageView) view.findViewById(R.id.checkbox);
                    if (book.isSelect()) {// checked
                        selectedCount++;
                        if (checkbox != null)
                            checkbox.setImageResource(R.drawable.checkbox_box_checked);
                    } else {// unchecked
                        selectedCount--;
                        if (checkbox != null)
                            checkbox.setImageResource(R.drawable.checkbox_box);
                    }
                    if (getActivity() != null && getActivity() instanceof FollowBookManagerActivity) {
                        ((FollowBookManagerActivity) getActivity()).updateButtons(selectedCount);
                        // With 3 books, checking all three makes selectedCount 3, which equals
                        // size, so allSelected is true. Unchecking one gives 2, so it is false.
                        if (selectedCount == books.size()) {
                            allSelected = true;
                        } else {
                            allSelected = false;
                        }
                        ((FollowBookManagerActivity) getActivity()).updateSelectAllState(allSelected);

                    }

                } catch (Exception e) {
                    // Any exception in the click is logged and swallowed, leaving the flag and
                    // count as far as they got.
                    LogM.logError(e.toString());
                }
            }
        });
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onFragmentDestroy() {
        // books is null if the fragment is destroyed before its data ever loaded.
        if (books != null) {
            for (ShelfBook shelfBook : books) {
                shelfBook.setSelect(false);
            }
        }
    }



    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_tomain:
                    Intent intent = new Intent(getActivity(), OriginalMainActivity.class);
                    // Opens OriginalMainActivity with the EXTRA_MAIN_TAG extra set to the
                    // book-store tag string.
                    intent.putExtra("EXTRA_MAIN_TAG", "EXTRA_MAIN_TAG_BOOK_STORE");
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 从列表中移除选中的书籍
     */
    public final void deleteSelected() {

        // Selected books are gathered first and removed afterwards with removeAll, since removing
        // inside the for-each loop would throw ConcurrentModificationException. This method needs
        // books, shelfUtil and adapter already set up by the first load.
        List<ShelfBook> selectedBooks = new ArrayList<>();
        for (ShelfBook shelfBook : books) {
            if (shelfBook.isSelect()) {
                selectedBooks.add(shelfBook);
                shelfBook.setSelect(false);
            }
        }
        shelfUtil.setBooksFollow(selectedBooks, true);
        books.removeAll(selectedBooks);
        adapter.notifyDataSetChanged();
        selectedCount = 0;

        if (getActivity() instanceof FollowBookManagerActivity) {
            FollowBookManagerActivity activity = (FollowBookManagerActivity) getActivity();
            activity.updateSelectAllState(false);
            activity.updateButtons(selectedCount);
        }
    }

    /**
     * Sets only the field; the books' flags and selectedCount stay as they are.
     */
    public final void selectAll() {
        allSelected = true;
    }

    public final boolean isAllSelected() {
        // An unloaded or empty list always reports false and resets the field.
        if (books == null || books.size() == 0) {
            allSelected = false;
            return allSelected;
        }
        return allSelected;
    }

    public final int getSelectedCount() {
        return selectedCount;
    }

    public final void toggleSelectAll() {
        if (getActivity() != null && getActivity() instanceof FollowBookManagerActivity) {
            FollowBookManagerActivity activity = (FollowBookManagerActivity) getActivity();
            // If all are selected, every flag is cleared and the count becomes 0. Otherwise, with
            // 4 books and 1 marked, all 4 are set and the count becomes 4. With an empty list the
            // activity is still notified, using the unchanged count.
            if (isAllSelected()) {
                if (books != null && books.size() != 0) {
                    for (ShelfBook book : books) {
                        book.setSelect(false);
                    }
                    allSelected = false;
                    selectedCount = 0;
                    adapter.notifyDataSetChanged();
                }
                activity.updateSelectAllState(false);
                activity.updateButtons(selectedCount);
            } else {
                if (books != null && books.size() != 0) {
                    for (ShelfBook book : books) {
                        book.setSelect(true);
                    }
                    allSelected = true;
                    selectedCount = books.size();
                    adapter.notifyDataSetChanged();
                }
                activity.updateSelectAllState(true);
                activity.updateButtons(selectedCount);
            }
        }
    }

    /**
     * 重新刷新一下数据
     */
    public final void refreshData() {
        // books is non-null only after the first load, so refreshing before then does nothing.
        if (this.books != null) {
            if (shelfUtil == null) {
                shelfUtil = ShelfUtil.getInstance(getActivity());
            }
            List<ShelfBook> tmpList = shelfUtil.getBooksByFollow(false);
            this.books.clear();
            this.books.addAll(tmpList);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //当界面第一显示的时候才加载数据
        if(getUserVisibleHint() && !dataLoaded){
            //加载数据
            loadShelfData();
            //设置适配器
            setupGridView();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //界面可见且尚未加载数据时
        if(isVisibleToUser && !dataLoaded && contentView != null){
            //加载数据
            loadShelfData();
            //设置适配器
            setupGridView();
        }
    }
}

/*
 * Shows the books of one shelf group in a grid, where the user can rename the group, open a book,
 * or, in edit mode, select books to remove from the group, move elsewhere, or mark for follow.
 * setGroupState must run before createView, which looks the group up by index in ShelfUtil and
 * finishes the activity if it is missing or empty. bookList refers to the group's own list, so
 * after ShelfUtil removes books the code reads bookList to see whether any remain. A long press,
 * or fromEdit, enters edit mode and announces it by broadcast; editType then decides what the two
 * bottom buttons do. Broadcasts from elsewhere close the screen after a move or refresh the grid
 * after a reorder.
 */
package com.dangdang.original.shelf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.ui.ShelfGridView;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.shelf.ShelfSelectActivity;
import com.dangdang.original.shelf.adapter.ShelfChildGroupAdapter;
import com.dangdang.original.shelf.domain.EditType;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDImageView;

import java.lang.ref.WeakReference;

/**
 * 类说明：分组分页
 */
public class ShelfGroupFragment extends DownloadBaseFragment implements View.OnClickListener {
    private ShelfGridView gridView;
    ShelfChildGroupAdapter gridAdapter;
    private View bottomBar;
    private Button leftButton, rightButton;
    /**
     * Also read by MyHandler to open the confirm dialog.
     */
    ShelfUtil shelfUtil;

    EditText titleEdit;
    /**
     * Group id 0 makes the title read-only in createView.
     */
    int groupId;
    String groupName;
    /**
     * Position of the group in ShelfUtil, set by setGroupState and used for lookups, removals and
     * the move screen.
     */
    private int groupIndex;
    /**
     * Count of selected books; createView seeds it from flags already set on the group's books.
     */
    private int selectedCount = 0;
    /**
     * FOLLOW_BOOK or EDIT_BOOK; set by setGroupState and again by enterEditMode, and it decides
     * what the bottom buttons do in onClick.
     */
    private EditType editType;
    private boolean fromEdit;
    private Handler handler;
    /**
     * Static, so other classes can read it: true from createView until onFragmentDestroy.
     */
    public static boolean visible = false;

    /**
     * The adapter receives this handler; message 0 carries a ShelfBook in obj and opens the
     * confirm dialog for that single book. Exceptions from the dialog are printed and not
     * rethrown.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ShelfGroupFragment> fragmentRef;

        MyHandler(ShelfGroupFragment fragment) {
            fragmentRef = new WeakReference<ShelfGroupFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ShelfGroupFragment shelfGroupFragment = fragmentRef.get();
            if (shelfGroupFragment == null) {
                return;
            }
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        shelfGroupFragment.shelfUtil.showBookConfirmDialog((ShelfBook) msg.obj,
                                shelfGroupFragment, shelfGroupFragment.getActivity());
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets visible before anything else, so it is true even when the group is missing and the
     * activity is finished right away.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        visible = true;
        View rootView = inflater.inflate(R.layout.fragment_shelf_group_list,
                null);
        shelfUtil = ShelfUtil.getInstance(getActivity());
        GroupItem groupItem = shelfUtil.getGroupItem(groupIndex);
        if (groupItem == null || groupItem.list == null || groupItem.list.isEmpty()) {
            getActivity().finish();
            return rootView;
        }
        // Created only after the group check passes; on the early return the handler, adapter,
        // buttons and receiver all stay unset.
        handler = new MyHandler(this);

        groupId = groupItem.type.getId();
        groupName = groupItem.type.getName();
        titleEdit = (EditText) rootView.findViewById(R.id.title_edit);
        if (groupId == 0) {
            titleEdit.setFocusable(false);
        } else {
            // The listener returns true for every editor action, so the key is consumed and the
            // field loses focus each time.
            titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // match stays false for an empty name, the name of an existing group, or an
                    // unchanged name. In each of those cases the field is reset to the
                    // current groupName.
                    boolean match = false;
                    UiUtil.hideSoftInput(titleEdit);
                    String name = titleEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        UiUtil.showToast(R.string.toast_null_name);
                    } else if (!name.equals(groupName) && ShelfBookService.getInstance(getActivity()).containsGroup(name)) {
                        UiUtil.showToast(R.string.toast_exsits_name);
                    } else if (!name.equals(groupName)) {
                        match = true;
                        shelfUtil.renameGroup(groupId, name);
                        groupName = name;

                        // The rename is announced so that a screen listening for this action can
                        // refresh its group list.
                        Intent intentRefresh = new Intent("dangdang.broadcast.refresh.grouplist");
                        getActivity().sendBroadcast(intentRefresh);
                    }
                    if (!match) {
                        titleEdit.setText(groupName);
                    }
                    titleEdit.clearFocus();
                    return true;
                }
            });
        }

        titleEdit.setText(groupName);

        bookList = groupItem.list;
        // Counting flags that are already set keeps selectedCount in step when books arrive
        // preselected.
        for (ShelfBook book : bookList) {
            if (book.isSelect()) {
                selectedCount++;
            }
        }
        gridView = (ShelfGridView) rootView.findViewById(R.id.gridView);

        // A transparent selector hides the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(0));
        // The adapter gets the handler for the single-book confirm dialog and loadingGroups from
        // the base class.
        gridAdapter = new ShelfChildGroupAdapter(getActivity(), bookList, gridView, handler, loadingGroups);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleBook(view, position);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                enterEditMode(view, position, EditType.EDIT_BOOK);
                return true;
            }
        });

        super.bindListView(gridView);

        bottomBar = rootView.findViewById(R.id.shelf_bottom_bar);
        leftButton = (Button) rootView.findViewById(R.id.bt_left);
        leftButton.setOnClickListener(this);
        rightButton = (Button) rootView.findViewById(R.id.bt_right);
        rightButton.setOnClickListener(this);
        // Buttons start disabled; enterEditMode and toggleBook enable them once selectedCount is
        // above 0.
        setButtonsEnabled(false);

        receiver = new MyReceiver(this);
        receiver.register(getActivity());

        // A null view makes enterEditMode switch modes without toggling any book.
        if (fromEdit) {
            enterEditMode(null, 0, editType);
        }
        return rootView;
    }

    /**
     * In edit mode it first broadcasts finish_group_select with type 0 for FOLLOW_BOOK and 1
     * otherwise; in every case the activity finishes.
     */
    public final void finishSelect() {
        if (gridAdapter.isEditMode()) {
            Intent intent = new Intent("finish_group_select");
            if (editType == EditType.FOLLOW_BOOK) {
                intent.putExtra("type", 0);
            } else {
                intent.putExtra("type", 1);
            }
            getActivity().sendBroadcast(intent);
        }
        getActivity().finish();
    }

    /**
     * Must be called before createView, which reads groupIndex, fromEdit and editType.
     */
    public final void setGroupState(int groupIndex, boolean fromEdit, EditType editType) {
        this.groupIndex = groupIndex;
        this.fromEdit = fromEdit;
        this.editType = editType;
    }

    /**
     * Does nothing if the adapter is already in edit mode, so a long press there neither switches
     * mode nor toggles a book. Otherwise it broadcasts group_to_edit_mode with the same type code
     * as finishSelect, sets the button texts for the type, and then toggles the pressed book, so a
     * long press both enters edit mode and selects that book.
     */
    private void enterEditMode(View v, int position, EditType editType) {
        boolean isEditMode = gridAdapter.isEditMode();
        if (!isEditMode) {
            Intent intentEdit = new Intent("group_to_edit_mode");
            if (editType == EditType.FOLLOW_BOOK) {
                intentEdit.putExtra("type", 0);
            } else {
                intentEdit.putExtra("type", 1);
            }
            getActivity().sendBroadcast(intentEdit);
            this.editType = editType;
            gridAdapter.setEditType(editType);
            bottomBar.setVisibility(View.VISIBLE);
            switch (editType) {
                case FOLLOW_BOOK:
                    leftButton.setText(R.string.common_select_all);
                    if (selectedCount > 0) {
                        String text1 = String.format(
                                getString(R.string.shelfselect_follow_select), selectedCount);
                        rightButton.setText(text1);
                    } else {
                        selectedCount = 0;
                        rightButton.setText(R.string.shelfselect_unselect);
                    }
                    break;
                case EDIT_BOOK:
                    leftButton.setText(R.string.shelf_group_remove_group);
                    rightButton.setText(R.string.shelf_group_move);
                    if (selectedCount > 0) {
                        setButtonsEnabled(true);
                    } else {
                        setButtonsEnabled(false);
                    }
                    break;
                default:
                    break;
            }
            if (v != null) {
                toggleBook(v, position);
            }
        }
    }

    /**
     * Unregisters the receiver inside try, because Android throws if it was never registered,
     * which happens when createView returned early; any exception is only printed.
     */
    @Override
    public final void onFragmentDestroy() {
        visible = false;
        UiUtil.hideSoftInput(getActivity());
        super.onFragmentDestroy();

        try {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAnimationEnd() {

    }

    /**
     * On the confirm dialog's right button, a book stored in the dialog means the single-book path
     * from MyHandler, and null means the bottom-bar removal of every selected book. Either way, an
     * empty bookList afterwards closes the screen through finishSelect. In EDIT_BOOK, both bottom
     * buttons return early when nothing is selected and clamp a negative count back to 0.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ui_confirmdialog_right_btn:
                shelfUtil.getConfirmDialog().dismiss();
                ShelfBook book = shelfUtil.getConfirmDialog().getShelfBook();
                if (book != null) {
                    shelfUtil.removeBookFromGroup(groupIndex, book);
                    if (bookList.isEmpty()) {
                        finishSelect();
                    } else {
                        gridAdapter.notifyDataSetChanged();
                        // The count drops only if the removed book had been selected.
                        if (book.isSelect()) {
                            selectedCount--;
                        }
                    }
                } else {
                    shelfUtil.removeGroupItems(groupIndex, true);
                    if (bookList.isEmpty()) {
                        finishSelect();
                    } else {
                        gridAdapter.notifyDataSetChanged();
                        selectedCount = 0;
                        setButtonsEnabled(false);
                    }
                }
                break;
            case R.id.ui_confirmdialog_left_btn:
                shelfUtil.getConfirmDialog().dismiss();
                break;
            case R.id.bt_left:
                switch (editType) {
                    case FOLLOW_BOOK:
                        String title = getString(R.string.common_select_all);
                        if (leftButton.getText().toString().equals(title)) {
                            selectAll();
                        } else {
                            deselectAll();
                        }
                        updateSelectedText();
                        break;
                    case EDIT_BOOK:
                        if (selectedCount <= 0) {
                            selectedCount = 0;
                            return;
                        }
                        shelfUtil.showBookConfirmDialog(null, this, getActivity());
                        break;
                    default:
                        break;
                }
                break;
            case R.id.bt_right:
                switch (editType) {
                    case EDIT_BOOK:
                        if (selectedCount <= 0) {
                            selectedCount = 0;
                            return;
                        }
                        // The move screen receives the group index under "index".
                        Intent intent = new Intent(
                                getActivity(), ShelfSelectActivity.class);
                        intent.putExtra("index", groupIndex);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Positions outside bookList are ignored. In edit mode it flips the book, redraws only that
     * cell's mark, and re-enables the buttons from the count; FOLLOW_BOOK also refreshes the count
     * text. Outside edit mode the tap opens the book through ShelfUtil.
     */
    private void toggleBook(View v, int position) {
        if (gridAdapter == null) {
            return;
        }
        if (bookList == null || position >= bookList.size()) {
            return;
        }
        ShelfBook shelfBook = bookList.get(position);
        boolean isEditMode = gridAdapter.isEditMode();
        if (isEditMode) {
            shelfBook.setSelect(!shelfBook.isSelect());

            DDImageView imageView = (DDImageView) v.findViewById(R.id.shelf_select);
            if (shelfBook.isSelect()) {
                selectedCount++;
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.shelf_item_selected);
                }
            } else {
                selectedCount--;
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.shelf_item_unselected);
                }
            }
            if (selectedCount > 0) {
                setButtonsEnabled(true);
            } else {
                setButtonsEnabled(false);
            }
            if (editType == EditType.FOLLOW_BOOK) {
                updateSelectedText();
            }
        } else {
            shelfUtil.onBookClicked(getActivity(), shelfBook, loadingGroups);
        }
    }

    private void setButtonsEnabled(boolean flag) {
        leftButton.setEnabled(flag);
        rightButton.setEnabled(flag);
    }

    /**
     * The count is formatted as a string, so 3 selected books give the follow text with "3"; a
     * count of 0 or below is clamped to 0 and shows the unselected text.
     */
    private void updateSelectedText() {
        if (selectedCount > 0) {
            String text = String.format(
                    getString(R.string.shelfselect_follow_select), selectedCount + "");
            rightButton.setText(text);
        } else {
            selectedCount = 0;
            rightButton.setText(R.string.shelfselect_unselect);
        }
    }

    /**
     * Clears every flag and the counter, and sets the left button back to the select-all text.
     */
    private void deselectAll() {
        String title = getString(R.string.common_select_all);
        leftButton.setText(title);
        selectedCount = 0;
        for (ShelfBook book : bookList) {
            book.setSelect(false);
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * The counter becomes the list size, so a group of 4 books gives 4; the left button then
     * offers cancel-select.
     */
    private void selectAll() {
        String title = getString(R.string.common_cancel_select);
        leftButton.setText(title);
        selectedCount = bookList.size();
        for (ShelfBook book : bookList) {
            book.setSelect(true);
        }
        gridAdapter.notifyDataSetChanged();
    }

    private MyReceiver receiver;

    /**
     * On finish_move_book it finishes the activity; on the reorder action it refreshes the grid,
     * returning early if createView never built the adapter. Exceptions are printed and not
     * rethrown.
     */
    class MyReceiver extends BroadcastReceiver {
        final ShelfGroupFragment fragment;

        MyReceiver(ShelfGroupFragment fragment) {
            this.fragment = fragment;
        }

        public final void register(Context context) {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction("finish_move_book");
            ifilter.addAction("dangdang.broadcast.finish.reorder");
            context.registerReceiver(this, ifilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("finish_move_book".equals(intent.getAction())) {
                    fragment.getActivity().finish();
                } else if ("dangdang.broadcast.finish.reorder".equals(intent.getAction())) {
                    if (fragment.gridAdapter == null) return;
                    fragment.gridAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

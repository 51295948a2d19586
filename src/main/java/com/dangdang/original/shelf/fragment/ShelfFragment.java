/*
 * Shows the user's shelf as a three-column pull-to-refresh grid in one of two modes chosen by
 * ShelfUtil.isOrderByTime: a flat book list backed by ShelfAdapter, or a list of groups backed by
 * ShelfGroupAdapter. After a mode switch, only the adapter for the current mode is non-null. Taps,
 * long presses and button clicks go through handleItemClick and onClick, which open books or
 * groups, toggle the pop-up menu and the add-book dialog, or drive an edit mode in which
 * selectedCount tracks ticked books and enables the delete and move buttons. Pop-menu choices run
 * in onDismiss, using the view id that onClick stored, while async results arrive as MyHandler
 * messages and broadcasts from other screens reach ShelfReceiver, which updates ShelfUtil data and
 * redraws the grid.
 */
package com.dangdang.original.shelf.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.PullToRefreshShelfGridView;
import com.dangdang.original.common.ui.ShelfAddBookDialog;
import com.dangdang.original.common.ui.ShelfGridView;
import com.dangdang.original.common.util.Blur;
import com.dangdang.original.common.util.GuideWindow;
import com.dangdang.original.common.util.ScreenShot;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.network.request.GetMaxIndexOrderByMediaIdsRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalPurchasedRecordActivity;
import com.dangdang.original.shelf.FollowBookManagerActivity;
import com.dangdang.original.shelf.ImportActivity;
import com.dangdang.original.shelf.ShelfGroupActivity;
import com.dangdang.original.shelf.ShelfPopMenu;
import com.dangdang.original.shelf.ShelfSearchActivity;
import com.dangdang.original.shelf.ShelfSelectActivity;
import com.dangdang.original.shelf.adapter.ShelfAdapter;
import com.dangdang.original.shelf.adapter.ShelfGroupAdapter;
import com.dangdang.original.shelf.domain.EditType;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 描述：书架。
 */
public class ShelfFragment extends DownloadBaseFragment implements View.OnClickListener, ShelfPopMenu.OnDismissListener {

    /**
     * Inflated only on the first createView call and kept for later calls, which just detach it
     * from its previous parent.
     */
    private View       rootView;
    private ShelfGridView gridView;
    PullToRefreshShelfGridView pullToRefreshGrid;
    /**
     * Shared ShelfUtil instance that holds the shelf data and the display mode; every mode check
     * in this class asks it rather than keeping a local flag.
     */
    ShelfUtil shelfUtil;
    /**
     * Groups shown in group mode. A group's index in this list is what ShelfGroupActivity receives
     * as "index", and the list is cleared when switching to time order.
     */
    List<GroupItem> groups;
    ShelfAdapter bookAdapter;
    ShelfGroupAdapter groupAdapter;

    /**
     * Number of books ticked in edit mode, adjusted by hand alongside each setSelect call;
     * updateSelectedCount clamps a negative value back to zero.
     */
    int                selectedCount = 0;
    private TextView           selectAllText;
    private TextView           selectedCountText;
    private Button leftButton;
    private Button             rightButton;
    /**
     * MyHandler built in createView and passed to both adapters and to the follow request, so
     * their callbacks are handled through one switch on msg.what.
     */
    Handler handler;
    private ShelfAddBookDialog addBookDialog;
    private ShelfPopMenu       popMenu;
    /**
     * Written at the start of every onClick and read later by onDismiss to pick the pop-menu
     * action, so it must be set before the menu closes.
     */
    private int clickedViewId;
    View addBookView;
    /**
     * Overlay shown behind the open pop menu; clicking it reaches onClick's default branch, which
     * toggles the menu closed.
     */
    View menuMaskView;
    private ShelfReceiver      shelfReceiver;
    private View               editBottomBar;
    private View               editToolbar;

    /**
     * On first call, inflates the layout, wires every listener, builds the adapter for the current
     * mode and registers the broadcast receiver; later calls return the same root, so this setup
     * happens once per fragment instance.
     */
    @Override
    public final View createView(LayoutInflater inflater) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.shelf_fragment, null);
            pullToRefreshGrid = (PullToRefreshShelfGridView) rootView.findViewById(R.id.grid);
            // Pull-up does nothing; pull-down asks the server for updates to followed books unless
            // edit mode is on.
            pullToRefreshGrid.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public final void onPullUpToRefresh() {

                }

                @Override
                public final void onPullDownToRefresh() {
                    // No sync runs in edit mode, but the spinner is still closed after 500 ms so
                    // the pull gesture ends visibly.
                    if (isEditMode()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshGrid.onRefreshComplete();
                            }
                        }, 500);
                    } else {
                        // With the follow switch on and followed books present, the request posts
                        // its reply to handler as message 2. Otherwise a message 2 is built here
                        // so MyHandler still ends the refresh.
                        if (OriginalConfigManager.getInstance().isFollowBookSwitchOn()) {
                            List<ShelfBook> list = shelfUtil.getBooksByFollow(true);
                            if (list.isEmpty()) {
                                // arg1 set to 1 marks a locally made message; MyHandler shows the
                                // update or up-to-date toast only when arg1 is 0.
                                Message message = handler.obtainMessage(2);
                                message.arg1 = 1;
                                message.obj = getString(R.string.no_follow_book_warn2);
                                handler.sendMessage(message);
                            } else {
                                GetMaxIndexOrderByMediaIdsRequest request = new GetMaxIndexOrderByMediaIdsRequest(list, handler);
                                sendRequest(request);
                            }
                        } else {
                            Message message = handler.obtainMessage(2);
                            message.arg1 = 1;
                            message.obj = getString(R.string.no_follow_book);
                            handler.sendMessage(message);
                        }

                    }
                }
            });

            editBottomBar = rootView.findViewById(R.id.edit_bottom_bar);
            editToolbar = rootView.findViewById(R.id.edit_tool_bar);
            selectedCountText = (TextView) rootView.findViewById(R.id.count_text);
            selectAllText = (TextView) rootView.findViewById(R.id.select_all_text);
            selectAllText.setOnClickListener(this);
            rootView.findViewById(R.id.edit_done_button).setOnClickListener(this);

            shelfUtil = ShelfUtil.getInstance(getActivity());
            gridView = pullToRefreshGrid.getRefreshableView();
            // A fully transparent selector removes the default pressed highlight from grid cells.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setNumColumns(3);
            gridView.setVerticalSpacing(0);
            super.bindListView(gridView);
            // Created before either adapter, since both constructors take it.
            handler = new MyHandler(this);
            if (shelfUtil.isOrderByTime()) {
                bookList = shelfUtil.getBooks();
                bookAdapter = new ShelfAdapter(getActivity(), bookList, gridView, handler, loadingGroups);
                gridView.setAdapter(bookAdapter);
            } else {
                groups = shelfUtil.refreshGroups(true);
                groupAdapter = new ShelfGroupAdapter(getActivity(), groups, gridView, handler, loadingGroups);
                gridView.setAdapter(groupAdapter);
            }

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        boolean isBookMode = shelfUtil.isOrderByTime();
                        if (isBookMode) {
                            // The last grid cell is the add-book cell (handleItemClick opens the
                            // add dialog there), so long pressing it does not enter edit mode. In
                            // book mode, the pressed book is also ticked at once through
                            // handleItemClick.
                            if (!bookAdapter.isEditMode() && position < bookAdapter.getCount() - 1) {
                                showEditMode(true);
                                handleItemClick(view, position);
                            }
                        } else {
                            if (!groupAdapter.isEditMode() && position < groupAdapter.getCount() - 1) {
                                showEditMode(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the long press so the same touch does not also fire
                    // onItemClick.
                    return true;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleItemClick(view, position);
                }
            });

            rightButton = (Button) rootView.findViewById(R.id.btn_sure);
            rightButton.setOnClickListener(this);
            leftButton = (Button) rootView.findViewById(R.id.btn_cancel);
            leftButton.setOnClickListener(this);

            // Built on the activity that hosts this one, obtained through getParent, with this
            // fragment as its dismiss listener.
            popMenu = new ShelfPopMenu(getActivity().getParent(), ShelfFragment.this);
            popMenu.setItemClickListener(this);

            addBookView = rootView.findViewById(R.id.add_book_button);
            addBookView.setOnClickListener(this);
            menuMaskView = rootView.findViewById(R.id.add_book_popup_mask);
            menuMaskView.setOnClickListener(this);

            // Registered once, together with the first view creation, and unregistered in
            // onFragmentDestroy.
            shelfReceiver = new ShelfReceiver(this);
            shelfReceiver.register(getActivity());

        } else {
            // A reused root may still be attached to the old container; Android throws
            // IllegalStateException when adding a view that already has a parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Book mode with edit on toggles the tapped book, its check icon and selectedCount by one.
     * Otherwise the last cell opens the add-book dialog and any other cell opens the book. Group
     * mode maps the grid position to a group index and opens ShelfGroupActivity, in edit form or
     * with a blurred screenshot behind it. Any exception is printed and the click is dropped.
     */
    private void handleItemClick(View v, int position) {
        try {
            boolean bookMode = shelfUtil.isOrderByTime();
            if (bookMode) {
                if (bookAdapter.isEditMode()) {
                    // The position indexes bookList directly, because the single extra add cell
                    // sits after all books.
                    ShelfBook book = bookList.get(position);
                    book.setSelect(!book.isSelect());
                    // If the cell has no check control, only the model flag and the count change.
                    DDImageView btn = (DDImageView) v.findViewById(R.id.selectcontrol);
                    if (book.isSelect()) {
                        selectedCount++;
                        if (btn != null) {
                            btn.setImageResource(R.drawable.btn_check_buttonless_pressed);
                        }
                    } else {
                        selectedCount--;
                        if (btn != null) {
                            btn.setImageResource(R.drawable.btn_check_off_disable);
                        }
                    }
                    updateSelectedCount();
                } else {
                    if (position == bookAdapter.getCount() - 1) {
                        showAddBookDialog();
                        UmengStatistics.recordEvent(getActivity(), "dd_shelf_add_book");
                    } else {
                        ShelfBook book = bookList.get(position);
                        shelfUtil.onBookClicked(getActivity(), book, loadingGroups);
                    }
                }
            } else {
                // an empty first group is not shown, so the grid position is shifted by one
                boolean hasQuickGroup = groups.get(0).list.isEmpty();
                // Example: groups are [empty, A, B] and A is drawn at position 0; itemPos becomes
                // 1, which is A's index in groups.
                int itemPos = hasQuickGroup ? position + 1 : position;
                if (groupAdapter.isEditMode()) {
                    Intent intent = new Intent(getActivity(), ShelfGroupActivity.class);
                    intent.putExtra("index", itemPos);
                    intent.putExtra("edit_mode", true);
                    intent.putExtra("edit_type", 1);
                    startActivity(intent);
                } else {
                    // Both halves reduce to position == getCount() - 1, the last cell: with a
                    // hidden first group itemPos is position + 1, so it equals getCount().
                    if (hasQuickGroup && itemPos == groupAdapter.getCount() || !hasQuickGroup && itemPos == groupAdapter.getCount() - 1) {
                        showAddBookDialog();
                    } else {
                        // The blurred screenshot is shown in preview_img while the grid is hidden;
                        // onResume hides the preview and shows the grid again.
                        Bitmap shotBp = ScreenShot.takeScreenShot(getActivity());
                        Blur.blurBitmap(getActivity(), shotBp, rootView.findViewById(R.id.preview_img), 3.0f, 5.0f);
                        rootView.findViewById(R.id.preview_img).setVisibility(View.VISIBLE);
                        pullToRefreshGrid.setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity(), ShelfGroupActivity.class);
                        intent.putExtra("index", itemPos);
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every book in the group as selected, removes the group's items through
     * removeGroupItems with the given file flag, then redraws and updates the buttons. Books that
     * were already ticked lower selectedCount by one each; unticked books leave it unchanged.
     * Example: count 5 and a group of 3 with 2 ticked gives 3.
     */
    private void selectAllInGroup(GroupItem group, boolean deleteFile) {
        List<ShelfBook> list = group.list;
        for (ShelfBook book : list) {
            if (!book.isSelect()) {
                book.setSelect(true);
            } else {
                selectedCount--;
            }
        }
        // The index is looked up before removal because removeGroupItems works by position.
        int index = groups.indexOf(group);
        shelfUtil.removeGroupItems(index, deleteFile);
        refreshAdapters();
        updateSelectedCount();
    }

    /**
     * Broadcasts "shelf_to_edit_mode", shows the edit toolbar and bottom bar with the delete and
     * move labels, refreshes the count and button state, then puts the adapter for the given mode
     * into EDIT_BOOK editing.
     */
    private void showEditMode(boolean isBookMode) {
        Intent intent = new Intent("shelf_to_edit_mode");
        getActivity().sendBroadcast(intent);

        editToolbar.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.delete);
        rightButton.setText(R.string.move_to);
        editBottomBar.setVisibility(View.VISIBLE);
        selectedCountText.setText(getSelectedCountText());
        editBottomBar.setVisibility(View.VISIBLE);
        // With nothing ticked yet, this leaves both action buttons disabled.
        updateSelectedCount();

        if (isBookMode) {
            bookAdapter.setEditMode(true, EditType.EDIT_BOOK);
        } else {
            groupAdapter.setEditMode(true, EditType.EDIT_BOOK);
        }
    }

    private void setButtonsEnabled(boolean enable) {
        leftButton.setEnabled(enable);
        rightButton.setEnabled(enable);
    }

    private void showAddBookDialog() {
        if (addBookDialog == null) {
            addBookDialog = new ShelfAddBookDialog(getActivity());
            addBookDialog.setButtonListener(this);
        }
        // Calling this while the dialog is open closes it instead.
        if (addBookDialog.isShowing()) {
            addBookDialog.dismiss();
        } else {
            addBookDialog.show();
        }
    }

    /**
     * Clamps a negative count to zero and enables the delete and move buttons only when at least
     * one book is ticked.
     */
    final void updateSelectedCount() {
        if (selectedCount <= 0) {
            selectedCount = 0;
            selectedCountText.setText(getSelectedCountText());
            setButtonsEnabled(false);
        } else {
            selectedCountText.setText(getSelectedCountText());
            setButtonsEnabled(true);
        }
    }

    private String getSelectedCountText() {
        // The format string receives the count as its single argument.
        return String.format(getString(R.string.selected_count_format), selectedCount);
    }

    /**
     * The guard keeps the edit broadcast and UI setup from repeating when edit mode is already on.
     */
    final void enterEditMode() {
        if (!isEditMode()) {
            showEditMode(shelfUtil.isOrderByTime());
        }
    }

    /**
     * Notifies whichever adapter matches the current mode, then invalidates the grid so visible
     * cells redraw their check state even when the item count is unchanged. The adapter for the
     * current mode must be non-null.
     */
    final void refreshAdapters() {
        if (shelfUtil.isOrderByTime()) {
            bookAdapter.notifyDataSetChanged();
        } else {
            groupAdapter.notifyDataSetChanged();
        }
        gridView.invalidateViews();
    }

    /**
     * Clears every selection flag in the current mode, resets the label to select_all and zeroes
     * the count. It does not redraw the grid; callers such as toggleSelectAll do that.
     */
    private void deselectAll() {
        boolean bookMode = shelfUtil.isOrderByTime();
        selectAllText.setText(getString(R.string.select_all));
        if (bookMode) {
            for (ShelfBook book : bookList) {
                book.setSelect(false);
            }
        } else {
            for (GroupItem item : groups) {
                for (ShelfBook book : item.list) {
                    book.setSelect(false);
                }
            }
        }
        selectedCount = 0;
        updateSelectedCount();
    }

    /**
     * The select-all state lives only in the label text: if it reads select_all, every book is
     * ticked and the count set to the total; otherwise all are cleared. Example: two groups of 2
     * and 3 books give selectedCount 5.
     */
    private void toggleSelectAll() {
        String selectAll = getString(R.string.select_all);
        if (selectAllText.getText().toString().equals(selectAll)) {
            boolean bookMode = shelfUtil.isOrderByTime();
            selectAllText.setText(getString(R.string.deselect_all));
            if (bookMode) {
                selectedCount = bookList.size();
                for (ShelfBook book : bookList) {
                    book.setSelect(true);
                }
            } else {
                selectedCount = 0;
                for (GroupItem item : groups) {
                    selectedCount += item.list.size();
                    for (ShelfBook book : item.list) {
                        book.setSelect(true);
                    }
                }
            }
            updateSelectedCount();
        } else {
            deselectAll();
        }
        refreshAdapters();
    }

    private void openImport() {
        Intent intent = new Intent(getActivity(), ImportActivity.class);
        startActivity(intent);
    }

    private void openLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Runs after the pop menu closes and acts on the item clicked before it. Ids outside these
     * cases, such as the mask, start nothing.
     */
    @Override
    public final void onDismiss() {
        switch (clickedViewId) {
            case R.id.button_one:
                Intent intent = new Intent(getActivity(), ShelfSearchActivity.class);
                getActivity().startActivity(intent);
                UmengStatistics.recordEvent(getActivity(), "dd_shelf_search_shelf");
                break;

            case R.id.button_two:

                // Following management needs a signed-in account; otherwise the login screen
                // opens.
                if (AccountManager.getInstance().isLoggedIn()) {
                    intent = new Intent(getActivity(), FollowBookManagerActivity.class);
                    getActivity().startActivity(intent);
                    UmengStatistics.recordEvent(getActivity(), "dd_shelf_follow_manager");
                } else {
                    openLogin();
                }
                break;

            case R.id.button_three:
                openImport();
                UmengStatistics.recordEvent(getActivity(), "dd_shelf_import_book");
                break;

            case R.id.button_six:
                switchDisplayMode();
                break;

            case R.id.button_four:
                enterEditMode();
                UmengStatistics.recordEvent(getActivity(), "dd_shelf_edit_book");
                break;

            case R.id.button_five:

                // regroupBooks returns a number shown in the toast. In time order the display
                // switches to groups so the new grouping is visible; in group mode the grid is
                // just redrawn.
                int result = shelfUtil.regroupBooks();
                if (shelfUtil.isOrderByTime()) {
                    switchDisplayMode();
                } else {
                    refreshAdapters();
                }
                String format = String.format(getString(R.string.quick_group_success), result);
                Toast.makeText(getActivity(), format, Toast.LENGTH_SHORT).show();
                UmengStatistics.recordEvent(getActivity(), "dd_shelf_quick_group");
                break;
        }
    }

    /**
     * toggleOrderByTime returns true when the new mode is time order. A fresh adapter is built for
     * the new mode, the other adapter is nulled and its list cleared. This keeps shelfUtil's mode
     * and the non-null adapter in step, which isEditMode and refreshAdapters rely on.
     */
    final void switchDisplayMode() {
        if (shelfUtil.toggleOrderByTime()) {
            bookList = shelfUtil.getBooks();
            bookAdapter = new ShelfAdapter(getActivity(), bookList, gridView, handler, loadingGroups);
            gridView.setAdapter(bookAdapter);
            groupAdapter = null;
            if(groups != null){
                groups.clear();
            }
            UmengStatistics.recordEvent(getActivity(), "dd_shelf_order_time");
        } else {
            groups = shelfUtil.refreshGroups(true);
            groupAdapter = new ShelfGroupAdapter(getActivity(), groups, gridView, handler, loadingGroups);
            gridView.setAdapter(groupAdapter);
            bookAdapter = null;
            if(bookList != null){
                bookList.clear();
            }
            UmengStatistics.recordEvent(getActivity(), "dd_shelf_order_group");
        }
    }

    public final void exitEditMode() {
        boolean bookMode = shelfUtil.isOrderByTime();
        // Passes only when the adapter for the current mode exists and is in edit mode. Example:
        // in book mode the first clause needs bookAdapter editing and the second holds through
        // bookMode.
        if ((!bookMode || bookAdapter != null && bookAdapter.isEditMode()) &&
                (bookMode || groupAdapter != null && groupAdapter.isEditMode())) {
            // Other screens learn through this broadcast that editing ended; then the bars hide,
            // the add button returns and all selections are cleared before the adapter leaves edit
            // mode.
            Intent intent = new Intent("shelf_out_edit_mode");
            getActivity().sendBroadcast(intent);

            editToolbar.setVisibility(View.GONE);
            editBottomBar.setVisibility(View.GONE);
            addBookView.setVisibility(View.VISIBLE);
            deselectAll();
            if (bookMode) {
                bookAdapter.setEditMode(false, EditType.EDIT_BOOK);
            } else {
                groupAdapter.setEditMode(false, EditType.EDIT_BOOK);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Undoes the blurred preview set before opening a group; it needs rootView, so createView
        // must have run first.
        rootView.findViewById(R.id.preview_img).setVisibility(View.GONE);
        pullToRefreshGrid.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public final void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Cancels image loads tied to loadingGroups. The receiver is unregistered from the same
        // activity it was registered on and then nulled, so a second call skips it.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which the catch absorbs.
        ImageManager.getInstance().cancelRequests(loadingGroups);
        try {
            if (shelfReceiver != null) {
                getActivity().unregisterReceiver(shelfReceiver);
                shelfReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAnimationEnd() {

    }

    /**
     * Reads the edit flag from the adapter for the current mode, so that adapter must be non-null.
     */
    public final boolean isEditMode() {
        if (shelfUtil.isOrderByTime()) {
            return bookAdapter.isEditMode();
        } else {
            return groupAdapter.isEditMode();
        }
    }


    /**
     * popMenu.show reports whether the menu is now open. On opening, the add button slides out and
     * is hidden after the animation, the follow guide is shown, and the mask fades in and keeps
     * its end state. On closing, the mask fades out and is hidden after its animation, and the add
     * button slides back in after a fixed 1000 ms.
     */
    public final void togglePopMenu() {
        if (popMenu != null) {
            boolean isShow = popMenu.show(addBookView);
            if (isShow) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottomr);
                addBookView.startAnimation(animation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addBookView.setVisibility(View.INVISIBLE);
                        GuideWindow.getInstance().showShelfFollowGuide();
                    }
                }, animation.getDuration());


                menuMaskView.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shelf_menu_mask_enter);
                animation.setFillAfter(true);
                menuMaskView.startAnimation(animation);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
                        addBookView.setVisibility(View.VISIBLE);
                        addBookView.startAnimation(animation);
                    }
                }, 1000);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shelf_menu_mask_exit);
                menuMaskView.startAnimation(animation);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        menuMaskView.setVisibility(View.INVISIBLE);
                    }
                }, animation.getDuration());
            }
        }
    }

    /**
     * Returns true only when an open menu was closed, so a caller can tell whether the event was
     * used.
     */
    public final boolean dismissPopMenu() {
        if (popMenu != null && popMenu.isShowing()) {
            togglePopMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Stored before the switch so that onDismiss, which runs after the menu closes, knows
        // which menu item was picked.
        clickedViewId = v.getId();

        switch (v.getId()) {

            // Each of the six menu buttons only closes the menu; its action runs in onDismiss.
            case R.id.button_two:
                togglePopMenu();
                break;

            case R.id.button_six:
                togglePopMenu();
                break;

            case R.id.button_four:
                togglePopMenu();
                break;

            case R.id.button_five:
                togglePopMenu();
                break;

            case R.id.button_one:
                togglePopMenu();
                break;

            case R.id.button_three:
                togglePopMenu();
                break;

            // The left button, labeled delete in edit mode, asks for confirmation; a null book
            // tells the dialog the ticked books are meant.
            case R.id.btn_cancel:
                if (selectedCount > 0) {
                    shelfUtil.showBookConfirmDialog(null, ShelfFragment.this, getActivity());
                } else {
                    selectedCount = 0;
                }
                break;

            // The right button, labeled move, opens the screen that picks a destination, but only
            // when something is ticked.
            case R.id.btn_sure:
                if (selectedCount > 0) {
                    startActivity(new Intent(getActivity(), ShelfSelectActivity.class));
                }
                break;

            case R.id.select_all_text:
                toggleSelectAll();
                break;
            case R.id.edit_done_button:
                exitEditMode();
                break;
            case R.id.add_book_button:
                togglePopMenu();
                break;
            // The dialog's isFollowMode flag picks the path. When it is true, a single book (from
            // handler message 0) or, if the book is null, all ticked books are removed. Otherwise
            // the dialog's group is emptied through selectAllInGroup, with isChecked passed as the
            // file flag.
            case R.id.ui_confirmdialog_right_btn:
                shelfUtil.getConfirmDialog().dismiss();
                boolean deleteFile = shelfUtil.getConfirmDialog().isFollowMode();
                if (deleteFile) {
                    ShelfBook book = shelfUtil.getConfirmDialog().getShelfBook();
                    if (book != null) {
                        shelfUtil.removeBook(book);
                        refreshAdapters();
                        // Only a book that was ticked reduces the count.
                        if (book.isSelect()) {
                            selectedCount--;
                            updateSelectedCount();
                        }
                    } else {
                        shelfUtil.removeSelectedBooks();
                        selectedCount = 0;
                        updateSelectedCount();
                        refreshAdapters();
                    }
                } else {
                    GroupItem group = shelfUtil.getConfirmDialog().getGroupItem();
                    boolean fromGroup = shelfUtil.getConfirmDialog().isChecked();
                    selectAllInGroup(group, fromGroup);
                }
                break;

            case R.id.ui_confirmdialog_left_btn:
                shelfUtil.getConfirmDialog().dismiss();
                break;

            case R.id.shelf_add_book_download:
                addBookDialog.dismiss();
                try {
                    // The store tab belongs to the parent activity and is switched to only when
                    // that parent is OriginalMainActivity.
                    Activity parent = getActivity().getParent();
                    if (parent instanceof OriginalMainActivity) {
                        final OriginalMainActivity mainActivity = (OriginalMainActivity) parent;
                        mainActivity.showStoreTab();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.shelf_add_book_import_local:
                addBookDialog.dismiss();
                openImport();
                break;

            case R.id.shelf_add_book_manager:
                addBookDialog.dismiss();
                if (AccountManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(getActivity(), PersonalPurchasedRecordActivity.class));
                } else {
                    openLogin();
                }
                break;
            // The mask and any other unmatched id toggle the pop menu.
            case R.id.add_book_popup_mask:
            default:
                togglePopMenu();
                break;

        }
    }

    /**
     * Keeps only a weak reference, so pending messages do not keep the fragment alive, and
     * messages arriving after it is collected are ignored. Message 0 asks to confirm removing one
     * book, 1 one group, and 2 carries a follow-sync result. Exceptions during handling are
     * printed and swallowed.
     */
    static class MyHandler extends Handler {

        private final WeakReference<ShelfFragment> fragmentRef;

        MyHandler(ShelfFragment fragment) {
            fragmentRef = new WeakReference<ShelfFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ShelfFragment fragment = fragmentRef.get();
            if (fragment != null) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 1:
                            fragment.shelfUtil.showGroupConfirmDialog((GroupItem) msg.obj, fragment, fragment.getActivity());
                            break;

                        case 2:
                            // The refresh spinner is closed for every message 2, whether it came
                            // from the server or was built locally.
                            int count = fragment.shelfUtil.handleSyncMessage(msg);
                            fragment.pullToRefreshGrid.onRefreshComplete();
                            // arg1 0 marks a server reply: a positive count redraws the grid and
                            // reports how many books were updated, zero reports that everything is
                            // current.
                            if (msg.arg1 == 0) {
                                if (count > 0) {
                                    fragment.refreshAdapters();
                                    UiUtil.showToast(String.format(fragment.getString(R.string.follow_update_success), count));
                                } else {
                                    UiUtil.showToast(R.string.book_is_newest);
                                }
                            }
                            break;
                        case 0:
                            fragment.shelfUtil.showBookConfirmDialog((ShelfBook) msg.obj, fragment, fragment.getActivity());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds a strong reference to the fragment, which stays reachable while the receiver is
     * registered.
     */
    static class ShelfReceiver extends BroadcastReceiver {
        final ShelfFragment fragment;

        ShelfReceiver(ShelfFragment fragment) {
            this.fragment = fragment;
        }

        public final void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("dangdang.broadcast.refresh.booklist");
            filter.addAction("dangdang.broadcast.refresh.grouplist");
            filter.addAction("dangdang.broadcast.delete.book");
            filter.addAction("finish_move_book");
            filter.addAction("group_to_edit_mode");
            filter.addAction("finish_group_select");
            filter.addAction("dangdang.broadcast.download.book");
            filter.addAction("dangdang.broadcast.finish.read");
            filter.addAction("dangdang.broadcast.import.booklist");
            // On API 33 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            // Older versions pass a permission named after this package, so only senders holding
            // it are delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter,
                        context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // New books are taken in from ShelfUtil's pending set before the grid redraws.
                if ("dangdang.broadcast.refresh.booklist".equals(intent.getAction())) {
                    fragment.shelfUtil.importPendingBooks();
                    fragment.refreshAdapters();
                } else if ("dangdang.broadcast.refresh.grouplist".equals(intent.getAction())) {
                    // The group list is rebuilt and reassigned, but the existing group adapter is
                    // only notified, not rebuilt.
                    fragment.groups = fragment.shelfUtil.refreshGroups(true);
                    fragment.refreshAdapters();
                } else if ("dangdang.broadcast.delete.book".equals(intent.getAction())) {
                    String bookDir = intent.getStringExtra("book_dir");
                    fragment.shelfUtil.removeBookByDir(bookDir);
                    fragment.refreshAdapters();

                } else if ("finish_move_book".equals(intent.getAction())) {
                    fragment.exitEditMode();
                    if (fragment.shelfUtil.isOrderByTime()) {
                        fragment.switchDisplayMode();
                    } else {
                        fragment.refreshAdapters();
                    }
                } else if ("group_to_edit_mode".equals(intent.getAction())) {
                    // Only type 1 enters edit mode; a missing extra reads as 0 and does nothing.
                    int editType = intent.getIntExtra("type", 0);
                    if (editType == 1) {
                        fragment.enterEditMode();
                    }
                } else if ("finish_group_select".equals(intent.getAction())) {
                    // For type 1, selectedCount is rebuilt by counting ticked books in every group
                    // rather than adjusted step by step. This reads fragment.groups, so it needs
                    // group mode.
                    int selectType = intent.getIntExtra("type", 0);
                    if (selectType == 1) {
                        fragment.refreshAdapters();
                        int count = 0;
                        for (GroupItem item : fragment.groups) {
                            for (ShelfBook book : item.list) {
                                if (book.isSelect()) {
                                    count++;
                                }
                            }
                        }
                        fragment.selectedCount = count;
                        fragment.updateSelectedCount();
                    }
                } else if ("dangdang.broadcast.download.book".equals(intent.getAction())) {
                    // A book built from the intent extras is added to the shelf, with its cover
                    // load tied to loadingGroups.
                    ShelfBook item = ShelfUtil.fromIntent(intent);
                    fragment.shelfUtil.addBook(item, fragment.getActivity(), fragment.loadingGroups);
                    fragment.refreshAdapters();
                } else if ("dangdang.broadcast.finish.read".equals(intent.getAction())) {
                    // Reading progress from the reader is stored through updateReadInfo. A missing
                    // isfollow reads as false and a missing localLastIndexOrder as 0. Afterwards a
                    // finish.reorder broadcast is sent and the grid redraws.
                    String bookId = intent.getStringExtra("bookId");
                    String readprogress = intent.getStringExtra("readprogress");
                    byte[] bookKey = intent.getByteArrayExtra("bookKey");
                    boolean isfollow = intent.getBooleanExtra("isfollow",false);
                    int localLastIndexOrder = intent.getIntExtra("localLastIndexOrder",0);
                    fragment.shelfUtil.updateReadInfo(bookId, readprogress, bookKey,isfollow,localLastIndexOrder);
                    fragment.getActivity().sendBroadcast(new Intent("dangdang.broadcast.finish.reorder"));
                    fragment.refreshAdapters();
                } else if ("dangdang.broadcast.import.booklist".equals(intent.getAction())) {
                    fragment.shelfUtil.syncLocalBooks();
                    fragment.refreshAdapters();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Lets the user choose a shelf group, or create a new one, as the destination for the currently
 * selected books, then moves them there and closes. init takes the shared ShelfUtil instance. If
 * the shelf is ordered by time it enters move mode. Otherwise it reads the source group index from
 * the intent's "index" extra, defaulting to -1. A grid tap or a newly created group calls
 * moveToGroup, which takes one of three paths: the flat book list in move mode, a single source
 * group, or every group. Each path saves the new group id through ShelfBookService and ends in
 * finishMove, which reorders, broadcasts and finishes.
 */
package com.dangdang.original.shelf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.ui.ShelfGridView;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.shelf.adapter.ShelfSelectAdapter;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.GroupType;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.utils.DeviceUtil;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class ShelfSelectActivity extends OriginalBaseActivity implements View.OnClickListener {
    //书架选择移动
    List<GroupItem> groupItems;
    /**
     * Adapter over groupItems; the new-group dialog inserts into that same list at index 1.
     */
    ShelfSelectAdapter adapter;
    ShelfUtil shelfUtil;
    /**
     * -1 means no source group was given, which sends moves through moveFromAllGroups.
     */
    int sourceIndex = -1;
    /**
     * Set once in init when the shelf is ordered by time, and never reset afterwards.
     */
    private boolean moveMode = false;
    private ShelfGridView gridView;

    /**
     * Puts a named target group (id other than 0) at position 1 of the group list. In move mode it
     * then clears the cached groups. Finally it broadcasts finish_move_book and closes the screen.
     */
    private void finishMove(GroupItem target) {
        if (target != null && target.type.getId() != 0) {
            // Removing before re-inserting at index 1 keeps the target from being listed twice.
            shelfUtil.refreshGroups(false).remove(target);
            shelfUtil.refreshGroups(false).add(1, target);
        }

        if (moveMode && shelfUtil != null) {
            shelfUtil.clearGroups();
        }

        sendBroadcast(new Intent("finish_move_book"));
        finish();
    }

    /**
     * Picks the move path: move mode first, then a known source group (sourceIndex >= 0),
     * otherwise a sweep of all groups.
     */
    private void moveToGroup(int targetIndex) {
        if (moveMode) {
            // In move mode selected books come from the flat book list, not from group lists, and
            // only the database is updated; finishMove(null) then skips reordering.
            List<ShelfBook> books = shelfUtil.refreshBooks(false);
            GroupItem target = shelfUtil.getGroupItem(targetIndex);
            List<ShelfBook> tempBooks = new ArrayList<ShelfBook>();
            for (ShelfBook book : books) {
                if (book.isSelect()) {
                    tempBooks.add(book);
                    book.setSelect(false);
                }
            }
            // 这里要查询数据库，更新groupId
            ShelfBookService.getInstance(this).moveBooksToGroup(tempBooks, target.type.getId());
            tempBooks.clear();
            finishMove(null);
        } else if (sourceIndex >= 0) {
            moveBetweenGroups(targetIndex);
        } else {
            moveFromAllGroups(targetIndex);
        }
    }

    /**
     * Moves the selected books of the group at sourceIndex into the group at targetIndex.
     */
    private void moveBetweenGroups(int targetIndex) {
        // The source id is read before any removal, because the source group may be deleted below.
        int sourceId = shelfUtil.getGroupItem(sourceIndex).type.getId();
        List<ShelfBook> sourceList = shelfUtil.getGroupItem(sourceIndex).list;
        GroupItem target = shelfUtil.getGroupItem(targetIndex);
        List<ShelfBook> tempBooks = new ArrayList<ShelfBook>();
        // 将选择的加入到tempBooks，同时设置为未选择
        for (ShelfBook book : sourceList) {
            if (book.isSelect()) {
                tempBooks.add(book);
                book.setSelect(false);
            }
        }
        // 如果目标组与原组不一样
        if (targetIndex != sourceIndex) {
            ShelfBookService.getInstance(this).moveBooksToGroup(tempBooks, target.type.getId());
            sourceList.removeAll(tempBooks);//原组删除
            // Inserting at index 0 puts the moved books at the front of the target group.
            target.list.addAll(0, tempBooks);

            // 去除源组分组
            if (!moveMode && sourceId != 0 && sourceList.isEmpty()) {
                shelfUtil.removeGroup(sourceIndex);
            }
        }
        tempBooks.clear();
        finishMove(target);
    }

    /**
     * Collects selected books from every group, saves them into the target group and deletes named
     * groups that end up empty.
     */
    private void moveFromAllGroups(int targetIndex) {
        List<ShelfBook> tempBooks = new ArrayList<ShelfBook>();
        List<GroupItem> groups = shelfUtil.refreshGroups(false);
        List<GroupItem> removeGroups = new ArrayList<GroupItem>();
        // The target is looked up before any group is removed, so targetIndex still points at the
        // intended group.
        GroupItem target = shelfUtil.getGroupItem(targetIndex);
        for (GroupItem groupItem : groups) {
            // 这边逆序循环，因为当删除的时候，后面的index才能保持不会被打乱
            for (int i = groupItem.list.size() - 1; i >= 0; i--) {
                ShelfBook b = groupItem.list.get(i);
                if (b.isSelect()) {
                    b.setSelect(false);
                    groupItem.list.remove(i);
                    tempBooks.add(b);
                }
            }
            // 空的源，不是“未分组记录”
            if (groupItem.list.isEmpty() && groupItem.type.getId() != 0) {
                removeGroups.add(groupItem);
            }
        }
        ShelfBookService.getInstance(this).moveBooksToGroup(tempBooks, target.type.getId());
        target.list.addAll(0, tempBooks);
        // 去除所有源组分组
        if (!removeGroups.isEmpty()) {
            shelfUtil.removeGroups(removeGroups);
        }
        tempBooks.clear();
        removeGroups.clear();
        finishMove(target);
    }

    @Override
    protected final void releaseResources() {
        // Drops the ShelfUtil reference; finishMove checks for null before clearing groups.
        shelfUtil = null;
    }


    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_book_group);
        shelfUtil = ShelfUtil.getInstance(this);
        if (shelfUtil.isOrderByTime()) {
            moveMode = true;
        } else {
            sourceIndex = getIntent().getIntExtra("index", -1);
        }
        ((TextView) findViewById(R.id.center_title)).setText(R.string.title_group_dialog);
        findViewById(R.id.back_btn).setOnClickListener(this);
        // Move mode passes true to refreshGroups, the other modes pass false.
        groupItems = shelfUtil.refreshGroups(moveMode);
        gridView = (ShelfGridView) findViewById(R.id.select_group_list1);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ShelfSelectAdapter(this, groupItems, gridView, activityName);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ignores taps when the adapter is gone or the position is past its count.
                if(adapter == null || position >= adapter.getCount()){
                    return;
                }
                if (position == adapter.getCount() - 1) {
                    // 最后一项为新建分组
                    final Dialog dialog = new Dialog(ShelfSelectActivity.this);
                    dialog.setContentView(R.layout.dialog_add_group);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    dialogWindow.setGravity(Gravity.CENTER);
                    // The dialog is 80% of the display width, and y = -50 lifts it above the exact
                    // centre.
                    p.width = (int) (DeviceUtil.getInstance(ShelfSelectActivity.this).getDisplayWidth() * 0.8); // 宽度为屏幕*0.8
                    p.y = -50;
                    dialogWindow.setAttributes(p);
                    final EditText text = (EditText) dialog.findViewById(R.id.group_name);
                    // 打开输入法
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// 弹出键盘
                    dialog.show();
                    // The view named add_button is relabelled as cancel and only dismisses the
                    // dialog.
                    Button add = (Button) dialog.findViewById(R.id.add_button);
                    add.setText(R.string.btn_cancel);
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The view named cancer_button is relabelled as create group and runs the
                    // creation logic.
                    Button cancer = (Button) dialog.findViewById(R.id.cancer_button);
                    cancer.setText(R.string.btn_create_group);
                    cancer.setOnClickListener(new View.OnClickListener() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onClick(View v) {
                            // 分组的逻辑 1、得到书籍选择 2、得到分组名字 3、添加这个分组 4、添加图书到这个分组
                            String groupName = text.getText().toString().trim();
                            boolean validate = false;
                            // The name is checked for a clash before it is checked for being
                            // empty, so an empty name is also passed to containsGroup.
                            if (ShelfBookService.getInstance(ShelfSelectActivity.this).containsGroup(groupName)) {
                                UiUtil.showToast(R.string.err_tip_group_exist);
                            } else if (groupName.length() > 0) {
                                validate = true;
                            } else {
                                UiUtil.showToast(R.string.tip_message_add_group_error);
                            }
                            // On a valid name it hides the keyboard, saves the group with the
                            // current time and uses the returned id to build the in-memory group.
                            if (validate) {
                                UiUtil.hideSoftInput(text);
                                dialog.dismiss();
                                long time = System.currentTimeMillis();
                                int id = ShelfBookService.getInstance(ShelfSelectActivity.this).addGroup(groupName, time);
                                GroupType type = new GroupType();
                                type.setId(id);
                                type.setCreateTime(time);
                                type.setName(groupName);
                                GroupItem groupItem = new GroupItem(type, new ArrayList<ShelfBook>());
                                groupItems.add(1, groupItem); // 加入最上面
                                // Inserting at index 1 shifts every group from index 1 down by
                                // one, so a source index above 0 is bumped. Example: 2 becomes 3.
                                // Index 0 is unaffected.
                                if (sourceIndex > 0) {
                                    sourceIndex += 1;
                                }
                                // Index 1 is the group just inserted, so the selected books go
                                // into it.
                                moveToGroup(1);
                            }
                        }
                    });
                } else {
                    moveToGroup(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

}

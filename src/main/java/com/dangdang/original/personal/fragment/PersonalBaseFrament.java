/*
 * Base for list-style personal-center fragments. A subclass must build rootView, with a
 * ui_listview list and an optional ui_empty panel, before onActivityCreated, which wires the
 * panel's ui_btn2 button. Replies to requests go through MyHandler, which clears the loading flag,
 * hides the loading indicator and routes message codes to onLoaded or onError. One panel shows
 * empty, error or custom states, and mode remembers which, so the single button either goes to the
 * store or retries. setUserVisibleHint calls loadData every time the fragment becomes visible, so
 * subclasses must guard against repeated loads.
 */
package com.dangdang.original.personal.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragment;
import com.dangdang.zframework.view.DDButton;

/**
 * 列表类型的个人中心界面的基类
 *
 * @see com.dangdang.original.personal.fragment.PersonalBellFragment
 * @see com.dangdang.original.personal.fragment.PersonalBookListFragment
 *
 */
public abstract class PersonalBaseFrament extends OriginalBaseFragment {

    /**
     * 页面无数据时的界面，默认为null，需要通过{@link PersonalBaseFrament#showEmptyState}
     * 和{@link PersonalBaseFrament#showStatus}方法进行
     * 显示和设置文字
     */
    protected View emptyView;

    protected MyHandler handler;

    /**
     * 用于logic里面判断是否已经添加了loading
     */
    protected boolean loading;

    protected ViewGroup rootView;

    /**
     * 当前fragment是否对用户可见
     */
    protected boolean visibleToUser;

    private DDButton button;

    /**
     * 0 : 空白或错误状态 1 : 状态
     */
    int mode;

    /**
     * mode is 1 only after showStatus; showEmptyState and showErrorState set it to 0, so on those
     * panels the button calls onRetry.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ui_btn2:
                    // 在显示空状态的情况下显示频道
                    if (mode == 1) {
                        onGoToStore();
                    } else {
                        onRetry();
                    }
                    break;
            }
        }
    };

    @Override
    public View createView(LayoutInflater inflater) {
        // Returns rootView as is, which is null unless set; subclasses override this to inflate
        // it, because getListView and onActivityCreated need it.
        return rootView;
    };

    /**
     * 显示为数据为空状态的界面
     */
    public final void showEmptyState() {
        mode = 0;
        setEmptyView(emptyView, R.drawable.empty_data, R.string.empty_data, R.string.empty_data_button);
    }

    /**
     * 显示为状态的界面
     * 
     * @param imgRes
     * @param textRes
     * @param buttonRes
     */
    public final void showStatus(int imgRes, int textRes, int buttonRes) {
        mode = 1;
        setEmptyView(emptyView, imgRes, textRes, buttonRes);
    }

    public abstract void onError(Message msg);

    /**
     * 显示为错误状态的界面
     */
    public final void showErrorState() {
        mode = 0;
        setEmptyView(emptyView, R.drawable.empty_data, R.string.empty_server_error, R.string.empty_data_button);
    };

    public abstract void onLoaded(Message msg);

    /**
     * 获取当前列表对应的view
     * 
     * @return
     */
    protected final View getListView() {
        if (rootView != null) {
            return rootView.findViewById(R.id.ui_listview);
        } else {
            throw new RuntimeException("please init mView in onCreateView");
        }
    }

    /**
     * 点击错误状态界面的按钮时的响应事件,subclass重写
     */
    protected void onRetry() {

    }

    /**
     * 点击空白状态时的响应，子类实现
     */
    protected void onGoToStore() {

    }

    /**
     * 子类加载数据的地方，需要进行判断
     */
    protected abstract void loadData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (rootView != null) {
            emptyView = rootView.findViewById(R.id.ui_empty);
            // If rootView or ui_empty is missing, emptyView stays null and no click listener is
            // attached; the button found here is cast to DDButton.
            if (emptyView != null) {
                button = (DDButton) emptyView.findViewById(R.id.ui_btn2);
                button.setOnClickListener(clickListener);
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * fragment可见时才加载数据
     * 
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            // Runs on every switch to visible, possibly before the view exists, so loadData must
            // check readiness itself.
            loadData();
        } else {
            visibleToUser = false;
        }
    }

    /**
     * Static, with an explicit fragment field instead of an implicit outer reference; the
     * no-argument Handler constructor binds it to the Looper of the thread that creates it.
     */
    static class MyHandler extends Handler {

        final PersonalBaseFrament fragment;

        MyHandler(PersonalBaseFrament fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Done for every message, including codes routed nowhere, so any reply ends the
            // pending state and lets the next request through.
            fragment.loading = false;
            fragment.hideLoading(fragment.rootView);
            // 101, 120 and 229 go to onLoaded; 102, 119, 162, 164 and 230 go to onError.
            switch (msg.what) {
                case 101:
                case 120:
                case 229:
                    fragment.onLoaded(msg);
                    break;
                case 102:
                case 119:
                case 162:
                case 164:
                case 230:
                    fragment.onError(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

}

/*
 * Scans the storage root on a background thread for text files of at least 1 KB, lists them with
 * select marks, and passes the list to AddToShelfAsyn to add to the shelf. createView inflates the
 * layout and calls initViews, which builds the adapter over the shared scanItems list, loads the
 * excluded paths and registers the receiver; only then does it start the worker. The worker
 * collects results in a local list and posts them through handler, and the posted runnable updates
 * scanItems and the views. onFragmentDestroy sets cancelled, which the worker checks between
 * entries. selectedCount must match the select flags: toggleItem, the select-all button,
 * clearSelection and ScanReceiver each adjust it, and updateButtons redraws the buttons from it.
 */
package com.dangdang.original.shelf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragment;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.shelf.AddToShelfAsyn;
import com.dangdang.original.shelf.adapter.QuickScanAdapter;
import com.dangdang.original.shelf.domain.ScanItem;
import com.dangdang.zframework.view.DDImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class QuickScanFragment extends OriginalBaseFragment implements
        View.OnClickListener {
    protected View rootView;
    protected QuickScanAdapter adapter;
    /**
     * Backing list of the adapter; it grows only in the runnable posted after the scan and shrinks
     * only in ScanReceiver.
     */
    protected List<ScanItem> scanItems = new ArrayList<ScanItem>();
    /**
     * Absolute paths that addIfEligible rejects; initViews fills it before the scan thread starts,
     * which addIfEligible needs.
     */
    protected HashSet<String> excludedPaths;
    protected ListView listView;
    protected View emptyView;

    private Button addButton;
    /**
     * Left button; onClick reads its current text to choose between selecting all and clearing the
     * selection.
     */
    Button confirmButton;
    private QuickScanFragment.ScanReceiver scanReceiver;
    /**
     * Each keyword is matched case-insensitively as a substring of a top-level folder name; a
     * match makes that folder scanned recursively instead of tested as a single file.
     */
    private final String[] skipKeywords = new String[] {
            "data", "download", "QQ", "UC", "baidu",
            "opera", "360", "bluetooth", "backup", "dangdangwifi",
            "book", "ebook"
    };
    /**
     * Number of items whose select flag is set; it drives the add button's count and enabling.
     */
    int selectedCount = 0;
    /**
     * scanning stops a second scan from starting while one runs; cancelled is set on destroy and
     * polled by the worker.
     */
    boolean scanning;
    boolean cancelled;
    Handler handler;

    /**
     * Holds the fragment only weakly and drops messages once it is gone; the scan uses it only for
     * post, whose runnables run as callbacks and never reach handleMessage.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<QuickScanFragment> fragmentRef;

        MyHandler(QuickScanFragment fragment) {
            fragmentRef = new WeakReference<QuickScanFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_shelf_quickscan,
                null);
        handler = new MyHandler(this);
        initViews();

        // 开启扫描
        if (scanItems.isEmpty() && !scanning) {
            // The loading overlay stays until the posted runnable hides it, whether or not
            // anything was found.
            showLoading((ViewGroup) rootView, -1);
            if (!scanning) {
                scanning = true;
                // Only the direct children of the storage root are listed here; keyword folders go
                // through scanDirectory, and every other entry is tested by addIfEligible as if it
                // were a single file.
                new Thread() {
                    @Override
                    public void run() {
                        File rootFile = new File(DDFileManager.getStorageRootPath());
                        final List<ScanItem> list = new ArrayList<ScanItem>();
                        if (rootFile.isDirectory()) {
                            File[] roots = rootFile.listFiles();
                            if (roots != null) {
                                for (File root : roots) {
                                    // On cancel the loop stops, but whatever was collected so far
                                    // is still posted below.
                                    if (cancelled) {
                                        scanning = false;
                                        break;
                                    }
                                    // only root folders whose names contain a keyword are searched recursively
                                    if (root.isDirectory() && matchesSkipKeyword(root)) {
                                        // scanDirectory returns null only when the scan was
                                        // cancelled before it looked at the folder.
                                        List<ScanItem> scanItemList = scanDirectory(root);
                                        if (scanItemList != null) {
                                            list.addAll(scanItemList);
                                        }
                                    } else {
                                        addIfEligible(root, list);
                                    }
                                }
                            }
                        }
                        // Results are handed back through the handler, so scanItems and the
                        // adapter are changed in the posted runnable, not on the worker.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scanning = false;
                                hideLoading((ViewGroup) rootView);
                                if (list != null) {
                                    scanItems.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    // With items found the select-all button is enabled and the
                                    // empty view hidden; with none, the empty view shows and the
                                    // button stays disabled as set in initViews.
                                    if (scanItems.size() > 0) {
                                        confirmButton.setEnabled(true);
                                    }
                                    if (scanItems.isEmpty()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }.start();
            }
        }
        return rootView;
    }

    /**
     * Walks the tree depth first, one recursion level per folder depth, and returns the accepted
     * files below the given folder. It returns null if cancelled on entry, an empty list when
     * listFiles gives null (for example an unreadable folder), and for a plain file just that file
     * if it qualifies.
     */
    private List<ScanItem> scanDirectory(File directory) {
        if (cancelled) {
            scanning = false;
            return null;
        }
        List<ScanItem> list = new ArrayList<ScanItem>();
        if (directory.isDirectory()) {
            File[] children = directory.listFiles();
            if (children == null) {
                return list;
            }

            for (File child : children) {
                if (cancelled) {
                    scanning = false;
                    break;
                }
                if (child.isDirectory()) {
                    List<ScanItem> newList = scanDirectory(child);
                    if (newList != null && newList.size() > 0) {
                        list.addAll(newList);
                    }
                } else {
                    addIfEligible(child, list);
                }
            }
        } else {
            addIfEligible(directory, list);
        }
        return list;
    }

    /**
     * Rejects files that DDFileManager does not treat as text, files under 1024 bytes, and paths
     * in excludedPaths. For example a 1023-byte notes.txt is skipped, while a 2048-byte one is
     * added unselected unless its path is excluded.
     */
    private void addIfEligible(File file, List<ScanItem> result) {
        if (!DDFileManager.isTxtFile(file.getName()) || file.length() < 1024L
                || excludedPaths.contains(file.getAbsolutePath())) {
            return;
        }
        result.add(new ScanItem(file, false));
    }

    /**
     * Both buttons start disabled; the scan result and updateButtons enable them later. The
     * receiver registered here is unregistered in onFragmentDestroy.
     */
    protected final void initViews() {
        emptyView = rootView.findViewById(R.id.empty_layout);
        confirmButton = (Button) rootView.findViewById(R.id.bt_left);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(R.string.common_select_all);
        confirmButton.setEnabled(false);
        addButton = (Button) rootView.findViewById(R.id.bt_right);
        addButton.setOnClickListener(this);
        addButton.setText(R.string.quickscan_add_btn);
        addButton.setEnabled(false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new QuickScanAdapter(getActivity(), scanItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleItem(view, position);
            }
        });
        excludedPaths = ShelfUtil.getInstance(
                getActivity()).getDownloadedBookDirs();
        scanReceiver = new QuickScanFragment.ScanReceiver(this);
        scanReceiver.register(getActivity());
    }

    @Override
    public void onAnimationEnd() {

    }

    /**
     * Both sides are lowercased with Locale.US before the substring test, so "QQBrowser" matches
     * "QQ" and "MyEBooks" matches "book". The loop stops at the first hit.
     */
    final boolean matchesSkipKeyword(File file) {
        boolean result = false;
        String name = file.getName();
        for (String keyword : skipKeywords) {
            if (name.toLowerCase(Locale.US).contains(
                    keyword.toLowerCase(Locale.US))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * With 3 of 5 items selected, the add button shows the formatted count 3 and is enabled; the
     * left button switches to cancel-select only when all 5 are selected. With none selected, both
     * buttons go back to their plain texts. The empty-list check runs last and overrides the
     * enabling.
     */
    final void updateButtons() {
        if (selectedCount > 0) {
            String allSelectStr = String.format(getString(R.string.quickscan_add_select_number), selectedCount);
            addButton.setText(allSelectStr);
            addButton.setEnabled(true);
            if (selectedCount == scanItems.size()) {
                confirmButton.setText(R.string.common_cancel_select);
            }
        } else {
            addButton.setText(R.string.quickscan_add_btn);
            addButton.setEnabled(false);
            confirmButton.setText(R.string.common_select_all);
        }
        // 判断是否还有扫描项
        if (scanItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(false);
            addButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Flips one item and redraws only the tapped row's mark instead of refreshing the whole
     * adapter; the counter moves by exactly one.
     */
    protected final void toggleItem(View v, int position) {
        ScanItem scanItem = scanItems.get(position);
        scanItem.select = !scanItem.select;

        DDImageView imageView = (DDImageView) v.findViewById(R.id.shelf_select);
        if (scanItem.select) {
            selectedCount++;
            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.btn_shelf_select_pressed);
            }
        } else {
            selectedCount--;
            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.btn_shelf_select_normal);
            }
        }
        updateButtons();
    }

    /**
     * Clears every flag and resets the counter to 0, then refreshes the rows and the buttons.
     */
    protected final void clearSelection() {
        String title = getString(R.string.common_select_all);
        confirmButton.setText(title);
        for (ScanItem si : scanItems) {
            si.select = false;
        }
        selectedCount = 0;
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_left:
                String title = getString(R.string.common_select_all);
                if (confirmButton.getText().toString().equals(title)) {
                    confirmButton.setText(getString(R.string.common_cancel_select));
                    selectedCount = 0;
                    for (ScanItem si : scanItems) {
                        if (!si.file.isDirectory()) {
                            selectedCount++;
                            si.select = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateButtons();
                } else {
                    clearSelection();
                }
                break;
            case R.id.bt_right:
                if (selectedCount > 0) {
                    showLoading((ViewGroup) rootView, -1);
                    ShelfBookService shelfBookService = ShelfBookService.getInstance(getActivity());
                    AddToShelfAsyn addTask = new AddToShelfAsyn(getActivity(), scanItems,
                            shelfBookService);
                    addTask.execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Setting cancelled lets the worker stop at its next check. unregisterReceiver is wrapped
     * because Android throws if the receiver is not registered; any exception is only printed.
     */
    @Override
    public void onFragmentDestroy() {
        cancelled = true;
        try {
            if (scanReceiver != null) {
                getActivity().unregisterReceiver(scanReceiver);
                scanReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for the book-list refresh action and drops the items that were selected. Iterating
     * from the end keeps indices still to be visited valid: for [A*, B, C*] it removes C, then A,
     * leaving [B] and lowering selectedCount by 2.
     */
    class ScanReceiver extends BroadcastReceiver {
        final QuickScanFragment fragment;

        ScanReceiver(QuickScanFragment fragment) {
            this.fragment = fragment;
        }

        public final void register(Context context) {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction("dangdang.broadcast.refresh.booklist");
            context.registerReceiver(this, ifilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("dangdang.broadcast.refresh.booklist".equals(intent.getAction())) {
                fragment.hideLoading((ViewGroup) fragment.rootView);
                int i = fragment.scanItems.size() - 1;
                for (; i >= 0; i--) {
                    if (fragment.scanItems.get(i).select) {
                        fragment.scanItems.remove(i);
                        fragment.selectedCount--;
                    }
                }
                fragment.adapter.notifyDataSetChanged();
                fragment.updateButtons();
            }
        }
    }

}

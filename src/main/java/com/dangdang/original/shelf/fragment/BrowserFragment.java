/*
 * Lets the user walk the file system from a saved starting directory, or the storage root when
 * none is saved, listing subdirectories and non-empty text files. Navigation happens through the
 * parent button or by tapping a directory row. Either way the code clears the selection, updates
 * currentPath and the path label, persists the path to shared preferences, then rescans.
 * scanDirectory orders entries by modification time through LongSparseArray keys and rebuilds the
 * inherited scanItems list behind the adapter. Tapping a file row toggles its selection instead.
 */
package com.dangdang.original.shelf.fragment;

import android.content.SharedPreferences;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.shelf.domain.ScanItem;
import com.dangdang.zframework.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class BrowserFragment extends QuickScanFragment {
    // Files with the same modification time get the next free key, so none is overwritten
    private static void putFileByModifiedTime(LongSparseArray<File> paramLongSparseArray, File paramFile) {
        long l = paramFile.lastModified();
        // Probes l, l+1, l+2 until a key is free. Two files both modified at 1000 end up under
        // 1000 and 1001. LongSparseArray keeps keys sorted, so index order is ascending
        // modification time.
        for (;; ++l) {
            if (paramLongSparseArray.get(l, null) != null)
                continue;
            paramLongSparseArray.put(l, paramFile);
            return;
        }
    }

    private void savePath(String key, String value) {
        // The preferences file name and the key are both "browser_path"; createView reads the same
        // pair back on the next start. commit() writes synchronously before the rescan.
        SharedPreferences.Editor localEditor = getActivity().getSharedPreferences("browser_path", 0).edit();
        localEditor.putString(key, value);
        localEditor.commit();
    }

    String currentPath;
    TextView pathView;
    Button parentButton;
    private View.OnClickListener parentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            switch (paramView.getId()) {
                case R.id.btn_parent:
                    // getParentFile() returns null at the file-system root, which disables the
                    // button instead of navigating.
                    File localFile = new File(BrowserFragment.this.currentPath).getParentFile();
                    if (localFile != null) {
                        BrowserFragment.this.parentButton.setEnabled(true);
                        BrowserFragment.this.clearSelection();
                        BrowserFragment.this.currentPath = localFile.getAbsolutePath();
                        BrowserFragment.this.pathView.setText(BrowserFragment.this.currentPath);
                        BrowserFragment.this.savePath("browser_path", BrowserFragment.this.currentPath);
                        BrowserFragment.this.scanDirectory(localFile);
                    } else {
                        BrowserFragment.this.parentButton.setEnabled(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void scanDirectory(File paramFile) {
        ArrayList<ScanItem> items;
        // listFiles() returns null when the path is not a readable directory; the list is then
        // emptied rather than left stale.
        File[] files = paramFile.listFiles();
        if (files == null) {
            items = null;
        } else {
            items = new ArrayList<ScanItem>();
            LongSparseArray<File> fileArray = new LongSparseArray<File>();
            LongSparseArray<File> dirArray = new LongSparseArray<File>();
            for (File localFile : files) {
                if (localFile.isFile()) {
                    putFileByModifiedTime(fileArray, localFile);
                    continue;
                }

                // Entries that are neither regular files nor directories are dropped.
                if (!localFile.isDirectory())
                    continue;
                putFileByModifiedTime(dirArray, localFile);
            }

            // Directories first, newest first
            for (int n = dirArray.size() - 1; n >= 0; --n)
                items.add(new ScanItem(dirArray.valueAt(n), false));

            // Then non-empty text files that are not excluded, newest first
            for (int i1 = fileArray.size() - 1; i1 >= 0; --i1) {
                File localFile = fileArray.valueAt(i1);
                boolean skip = (this.excludedPaths.contains(localFile.getAbsolutePath())) || (!"text/*".equals(FileUtil.getMimeType(localFile))) || (localFile.length() <= 0L);
                if (!skip)
                    items.add(new ScanItem(localFile, false));
            }
        }

        // scanItems is the list the adapter shows, so it is refilled in place and then the adapter
        // is notified.
        this.scanItems.clear();
        if (items != null)
            this.scanItems.addAll(items);
        this.adapter.notifyDataSetChanged();
        // Scrolls back to the top after each navigation when there is anything to show.
        if (!this.scanItems.isEmpty())
            this.listView.setSelection(0);
    }

    @Override
    public final View createView(LayoutInflater paramLayoutInflater) {
        this.rootView = paramLayoutInflater.inflate(R.layout.original_file_browser_frag, null);
        this.parentButton = ((Button) this.rootView.findViewById(R.id.btn_parent));
        this.parentButton.setOnClickListener(this.parentClickListener);
        this.pathView = ((TextView) this.rootView.findViewById(R.id.layout_path));
        // An empty string means no path was ever saved, so the storage root is used.
        String str = getActivity().getSharedPreferences("browser_path", 0).getString("browser_path", "");
        if (str.length() == 0)
            str = DDFileManager.getStorageRootPath();
        this.currentPath = str;
        this.pathView.setText(this.currentPath);
        // initViews runs before the list view gets its item listener below.
        initViews();
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes scanItems directly.
                ScanItem scanItem = BrowserFragment.this.scanItems.get(position);
                File localFile;
                if (scanItem.file.isDirectory()) {
                    localFile = scanItem.file;
                    BrowserFragment.this.clearSelection();
                    BrowserFragment.this.currentPath = localFile.getAbsolutePath();
                    BrowserFragment.this.parentButton.setEnabled(true);
                    BrowserFragment.this.pathView.setText(BrowserFragment.this.currentPath);
                    BrowserFragment.this.savePath("browser_path", BrowserFragment.this.currentPath);
                    BrowserFragment.this.scanDirectory(localFile);
                    return;
                }

                BrowserFragment.this.toggleItem(view, position);
            }
        });
        // The first listing is built once the path is known and the listener is attached.
        scanDirectory(new File(this.currentPath));
        return this.rootView;
    }

    @Override
    public final void onAnimationEnd() {
    }

    @Override
    public final void onFragmentDestroy() {
        super.onFragmentDestroy();
    }
}

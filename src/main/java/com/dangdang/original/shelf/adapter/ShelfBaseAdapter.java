/*
 * Shared base for the shelf grid adapters, turning shelf data into sized grid cells with covers
 * and download state. Subclasses must call init from their constructors before any layout helper
 * or cover load runs, since those read the context, list view and sizes it stores. getView hands
 * each cell to the abstract createItemView and turns a thrown exception into a blank View.
 * loadCover tags each ImageView with the cover URL it requested, and the shared drawableListener
 * later finds the view by that tag, so a recycled view that was retagged or cleared does not
 * receive an old image.
 */
package com.dangdang.original.shelf.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.RoundProgressBar;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.download.DownloadConstant.Status;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.network.image.ImageManager.DrawableListener;
import com.dangdang.zframework.utils.DeviceUtil;
import com.dangdang.zframework.utils.UiUtil;

import java.io.File;
import java.util.HashSet;

public abstract class ShelfBaseAdapter extends BaseAdapter {
	protected AbsListView listView;
	private Context context;
	private int itemWidth;
	private int smallSize;
	private int largeSize;
	/**
	 * Passed unchanged with every cover request to ImageManager.getImageDrawable.
	 */
	private Object loadTag;
	private HashSet<String> loadingKeys = new HashSet<String>();
	
	protected final void init(Context context, AbsListView listView, 
			Object loadTag){
		this.context = context;
		this.listView = listView;
		this.loadTag = loadTag;
		DeviceUtil deviceUtil=DeviceUtil.getInstance(context);
		int i=deviceUtil.getDisplayWidth();
		// Integer division gives one third of the display width, e.g. 1080 px gives 360 and 1081
		// px also gives 360.
		itemWidth = i/3;
		smallSize = UiUtil.dip2px(context, 36f);
		largeSize = UiUtil.dip2px(context, 48f);
		LogM.log("shelf", "ShelfBaseAdapter init widthPixels = " + context.getResources().getDisplayMetrics().widthPixels);
		LogM.log("shelf", "ShelfBaseAdapter init width = " + itemWidth);
		LogM.log("shelf", "ShelfBaseAdapter init w = " + smallSize);
		LogM.log("shelf", "ShelfBaseAdapter init h = " + largeSize);
	}
	
	/**
	 * An existing LayoutParams object is reused on recycled views; a view with none gets
	 * AbsListView.LayoutParams, the type an AbsListView child carries.
	 */
	protected final void setItemLayoutParams(View convertView){
		ViewGroup.LayoutParams lp = convertView.getLayoutParams();
	   	if(lp == null){
	   		convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	   	}else{
	   		lp.width = itemWidth;
	   		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
	   		convertView.setLayoutParams(lp);
	   	}
	}
	
	/**
	 * Every cover view gets the same fixed box, smallSize wide by largeSize tall (36dp by 48dp),
	 * whatever its position in the array.
	 */
	protected final void setCoverLayoutParams(View convertView, View[] covers){
		setItemLayoutParams(convertView);
		for(View view : covers){
			int w = smallSize;
			int h = largeSize;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
		   	if(lp == null){
		   		view.setLayoutParams(new AbsListView.LayoutParams(w, h));
		   	}else{
		   		lp.width = w;
	   			lp.height = h;
	   			view.setLayoutParams(lp);
		   	}
		}
	}
	
	private DrawableListener  drawableListener = new DrawableListener() {
		
        @Override
        public final void onImageLoaded(String url, Drawable drawable) {
            // Looks the target up by tag, so only a view still tagged with this URL is updated.
            ImageView imageView = (ImageView) listView.findViewWithTag(url);
            if(imageView != null){
                // On a failed load the view keeps the placeholder set by loadCover.
                if (drawable == null) {
                	//图片加载失败
                } else {
                	imageView.setImageDrawable(drawable);
                }
            }
        }
    };
    
    public final void loadCover(final ImageView imageView, String url, String size) {
        try {
            if (imageView == null) {
                return;
            }
		// Empty URLs and the literal strings "no_cover" and "null" all count as no cover.
		if (!TextUtils.isEmpty(url) 
				&& !url.equals("no_cover")
				&& !url.equals("null")
				) {
		    url = ImageManager.getInstance().adjustUrlForSize(url, size);
            // The tag is the same adjusted URL passed to getImageDrawable, which is what the
            // listener searches for.
            imageView.setTag(url);
		    Drawable drawable = ImageManager.getInstance().getImageDrawable(url, drawableListener, loadTag);

			    // A non-null result is shown at once; otherwise the placeholder stays until
			    // onImageLoaded arrives for this URL.
			    if (drawable != null) {
			        imageView.setImageDrawable(drawable);
			    } else {
			        imageView.setImageResource(R.drawable.covermr);
				}
        	}else{
        		imageView.setImageResource(R.drawable.covermr);
                        // Clearing the tag stops a pending load for this view's earlier URL from
                        // finding it.
                        imageView.setTag(null);
        	}
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
	}
	
	/**
	 * Null observers are dropped here because the framework's observable throws
	 * IllegalArgumentException on null.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
	/**
	 * 设置单本书籍容器布局
	 */
	protected final void setBookLayoutParams(View convertView){
		ViewGroup.LayoutParams lp = convertView.getLayoutParams();
		// A fixed 260dp height, with the 60dp bottom padding set below.
		int height = UiUtil.dip2px(context,260);
	   	if(lp == null){
	   		convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, height));
	   	}else{
	   		lp.width = itemWidth;
	   		lp.height = height;
	   		convertView.setLayoutParams(lp);
	   	}
	   	convertView.setPadding(0, 0, 0, UiUtil.dip2px(context, 60));
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			return createItemView(position, convertView);
		}catch(IndexOutOfBoundsException e){
			notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
		return new View(context);
	}
	
	protected abstract View createItemView(int position, View convertView);
	
	/**
	 * Percent is bytes on disk times 100 over the book size, done in long to avoid overflow, e.g.
	 * 512000 of 2048000 gives 25; zero when the size is not positive or the zip is missing. The
	 * trailing slash is stripped first, so "/books/123/" becomes "/books/123.zip".
	 */
	private static int getDownloadPercent(ShelfBook book) {
		// The download's file: the book dir's zip, as ShelfDownload names it.
		File destFile = new File(book.getBookDir().replaceAll("/$", "") + ".zip");
		if (book.getBookSize() > 0 && destFile.exists() && destFile.isFile()) {
			long destSize = destFile.length();
			return (int) (destSize * 100 / book.getBookSize());
		}
		return 0;
	}
	
	protected static void updateProgressBar(ShelfBook book, RoundProgressBar roundProgressBar) {
		// A missing status is written back to the book as UNSTART.
		if(book.getDownloadStatus() == null){
			book.setDownloadStatus(Status.UNSTART);
		}
		switch (book.getDownloadStatus()) {
		// Stopped states show the on-disk percent and also call setComplete(true).
		case UNSTART:
		case FAILED:
		case PAUSE:
			roundProgressBar.setProgress(getDownloadPercent(book), true);
			roundProgressBar.setComplete(true);
			break;
		// Active states only refresh the percent.
		case DOWNLOADING:
		case PENDING:
		case WAIT:
		case RESUME:
			roundProgressBar.setProgress(getDownloadPercent(book), true);
			break;
		// FINISH and any other status leave the bar untouched.
		case FINISH:
			default:
			break;
		}
	}
	
	/**
	 * Both views show only when the media id has DDFileManager's id prefix; INVISIBLE keeps their
	 * layout space, and the title is only written when shown.
	 */
	public static void bindFileState(String mediaId, String title, View iconView, TextView textView){
		if(iconView != null){
			if(DDFileManager.hasIdPrefix(mediaId)){
				iconView.setVisibility(View.VISIBLE);
			}else{
				iconView.setVisibility(View.INVISIBLE);
			}
		}
		if(textView != null){
			if(DDFileManager.hasIdPrefix(mediaId)){
				textView.setVisibility(View.VISIBLE);
				textView.setText(title);
			}else{
				textView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
}

/*
 * Plays a chapter's barrages as a rolling column of four recycled item views and reports which one
 * the user taps. Callers load a list with addBarrages or addBarrage under a BarrageKey, then start
 * playback with play, resume or a window visibility change, because loading leaves the view
 * paused. A Timer started at inflation posts a message every 1600 ms while unpaused and while
 * items remain. The handler binds barrages[currentIndex] to slot currentIndex % 4, animates it up
 * and out, saves the advanced index in the index cache for that key and may fetch the next page of
 * ten. Item window positions, recorded by the handler and the animation listener, are used with
 * the last touch event by the click listener to map a tap back to a barrage.
 */
package com.dangdang.original.reader.view.barrage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.cache.impl.BarrageIndexCache;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.manager.BarrageManager;
import com.dangdang.original.reader.manager.BaseBookManager;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.image.ImageManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 弹幕列表视图
 */
public class BarrageContentView extends RelativeLayout{

    /** 列表视图的容器ID数组 */
    private int[]                  rootIds            = {R.id.barrage_content_root0, R.id.barrage_content_root1, R.id.barrage_content_root2, R.id.barrage_content_root3};
    /** 列表视图的头像ID数组 */
    private int[]                  headImageIds       = {R.id.barrage_content_head0, R.id.barrage_content_head1, R.id.barrage_content_head2, R.id.barrage_content_head3};
    /** 列表视图的弹幕内容ID数组 */
    private int[]                  contentTextIds     = {R.id.barrage_content_text0, R.id.barrage_content_text1, R.id.barrage_content_text2, R.id.barrage_content_text3};

    /** 弹幕列表视图中所有子项 */
    List<View>                     itemViews          = new ArrayList<View>();

    /** 要显示的弹幕列表 */
    List<Barrage>                  barrages           = new ArrayList<Barrage>();

    /** 弹幕列表项视图在窗口中的Y坐标列表 */
    Map<View, Integer>             viewPositions      = new Hashtable<View, Integer>();

    /** 弹幕项的高度 */
    int                            itemHeight         = 100;

    /**
     * Cancelled and set to null on detach. A cancelled Timer cannot be scheduled again, so
     * startRefreshTimer builds a new one.
     */
    private Timer                  refreshTimer;

    /**
     * Stays set after the timer is cancelled. onAttachedToWindow uses it as the sign that the
     * timer had been started and should be rebuilt.
     */
    private TimerTask              refreshTask;

    /**
     * Position in barrages of the next item to show. After each shown item it is stored per key in
     * the index cache, and resume, addBarrage and addBarrages reload it from there.
     */
    int                            currentIndex       = 0;

    /**
     * True until play, resume or the window becoming visible. reset, stop and the window hiding
     * set it again. While it is true, the timer posts nothing.
     */
    boolean                        paused             = true;

    /**
     * Created without a looper argument, so messages run on the thread that constructed the view.
     * The timer thread only posts, and all view changes happen here.
     */
    Handler                        handler            = new Handler() {
                                                          @Override
                                                          public void handleMessage(Message msg) {
                                                              // The four slots are reused in turn, so barrage 5
                                                              // goes to slot 1. With one message every 1600 ms, a
                                                              // slot comes back after 6400 ms, which is later than
                                                              // the 5600 ms its previous animation lasts.
                                                              int slot = currentIndex % 4;
                                                              final View newItemView = itemViews.get(slot);
                                                              newItemView.clearAnimation();

                                                              // Checked again here because the list or the index
                                                              // may change between the timer's check and this
                                                              // message.
                                                              if (currentIndex < barrages.size()) {
                                                                  Barrage nextBarrage = barrages. get(currentIndex);
                                                                  ViewHolder vh = (ViewHolder) newItemView. getTag();

                                                                  String imageUrl = nextBarrage .getHeadPic();
                                                                  // A head picture is requested only when
                                                                  // getIsAnonymous() is "0" and a URL is given;
                                                                  // otherwise a fixed default resource is shown. The
                                                                  // image view is tagged with the URL so that a later
                                                                  // load can find it through drawableListener. A
                                                                  // drawable returned at once is set now.
                                                                  if ("0".equals(nextBarrage . getIsAnonymous()) && !TextUtils.isEmpty(imageUrl)) {
                                                                      vh.headImage.setTag(imageUrl);
                                                                      Drawable drawable = ImageManager .getInstance().getImageDrawable(imageUrl,drawableListener, imageUrl);
                                                                      if (drawable != null) {
                                                                          vh.headImage.setImageDrawable(drawable);
                                                                      }
                                                                  }else {
                                                                      vh.headImage.setImageResource(2130838034);
                                                                  }
                                                                  vh.contentText.setText(nextBarrage. getContent());

                                                                  // 更新Y坐标
                                                                  int[] locArray = new int[2];
                                                                  // The window Y at the start of the animation is the
                                                                  // first clickable position of this slot.
                                                                  newItemView.getLocationInWindow(locArray);
                                                                  viewPositions.put(newItemView , locArray[1]);
                                                                  newItemView.setVisibility(VISIBLE);

                                                                  // 前三段逐段上移，最后一段淡出
                                                                  AnimationSet animationSet = new AnimationSet(true);
                                                                  // Steps 0 to 2 are 800 ms upward moves of itemHeight
                                                                  // plus 10 pixels, starting at 0, 1600 and 3200 ms.
                                                                  // Step 3 fades from opaque to clear between 4800 and
                                                                  // 5600 ms. Each step has its own listener carrying
                                                                  // its step number, which updates the recorded
                                                                  // position when that step ends.
                                                                  for (int i = 0; i < 4; i++) {
                                                                      if (i != 3) {
                                                                          TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                                                                                  -itemHeight- 10);
                                                                          translateAnimation .setDuration(800);
                                                                          translateAnimation.setStartOffset(i* 2 * 800);
                                                                          translateAnimation.setAnimationListener( new SimpleAnimationListener(BarrageContentView.this, newItemView, i));
                                                                          animationSet. addAnimation(translateAnimation);
                                                                      }else {
                                                                          AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                                                          alphaAnimation.setDuration(800);
                                                                          alphaAnimation .setStartOffset(6 * 800);
                                                                          alphaAnimation.setAnimationListener( new SimpleAnimationListener(BarrageContentView.this, newItemView, 3));
                                                                          animationSet. addAnimation(alphaAnimation);
                                                                      }
                                                                  }
                                                                  newItemView.startAnimation(animationSet);
                                                                  // The advanced index is saved at once, so a later
                                                                  // resume or reload under the same key continues
                                                                  // after this barrage.
                                                                  currentIndex++;
                                                                  
                                                                  log("put index to cache,mBarrageKey="+String.valueOf(mBarrageKey)+",mCurrentIndex="+currentIndex);
                                                                  indexCache.putIndex(mBarrageKey, Integer.valueOf(currentIndex));
                                                                  
                                                                  // Runs after the index moves, so loadMoreBarrages
                                                                  // can see that every loaded barrage has been shown.
                                                                  loadMoreBarrages();
                                                              }
                                                          }
                                                      };

    /**
     * Called when an image arrives later. The image view is looked up by its URL tag, so the
     * drawable is set only on a slot still tagged with that URL, and nothing happens if no slot
     * is.
     */
    ImageManager.DrawableListener 	drawableListener	= new ImageManager.DrawableListener() {

        @Override
        public final void onImageLoaded(String url, final Drawable drawable) {
            ImageView v = (ImageView) findViewWithTag(url);
            if (v != null && drawable != null) {
                v.setImageDrawable(drawable);
            }
        }
    };

    /**
     * Tests whether the last touch lies inside the item whose recorded Y is y; a y of -1 means the
     * item is not clickable and gives null. The touch Y must lie from y to y + itemHeight
     * inclusive, and X from readWidth - item width - 50 to readWidth. For example, with readWidth
     * 1080 and an item 600 wide, X from 430 to 1080 hits. lastTouchEvent must already have been
     * set by onTouchEvent.
     */
    protected final Barrage findClickedBarrage(final View newItemView, final int y) {
        Barrage result = null;
        if (y != -1) {
            int clickY = (int) lastTouchEvent.getY();
            if (clickY >= y && clickY <= (y + itemHeight) ) {
                int clickX = (int) lastTouchEvent.getX();
                int readWidth = ReadConfig.getInstance().getReadWidth() ;
                if (clickX >= (readWidth - newItemView.getWidth() - 50)
                        && clickX <= readWidth) {
                    ViewHolder vh = (ViewHolder) newItemView.getTag();
                    String content = vh.contentText.getText().toString();
                    // The barrage is found by its shown text, so of two barrages with the same
                    // content, the earlier one in the list is returned.
                    result = findBarrage(content);
                } else {
                    log("clickX = " + clickX + ",readWidth="
                            + readWidth + ",width="
                            + newItemView.getWidth());
                }
            } else {
                log("clickY = " + clickY + ",locationY="
                        + y + ",mItemHeight="
                        + itemHeight);
            }
        }
        return result;
    }

    final void log(String msg) {
        LogM.log(getClass().getSimpleName(), msg);
    }

    /**
     * Builds a point key covering the whole chapter of the current key, from index 0 to the end
     * index that getIndexRange gives for the chapter's page count. It asks the barrage manager
     * with no callback, so only the points it returns directly are used. Those points are kept
     * only if they fall inside the current key's start and end, inclusive. mBarrageKey must be set
     * and its chapter must be found.
     */
    private List<Integer> getCachedPoints() {
        BarragePointKey key = new BarragePointKey();

        BaseBookManager bookManager = DDReadApp.getInstance().getBookManager();
        BaseReadBook book = DDReadApp.getInstance().getBook();

        BaseChapter chapter = bookManager.getChapterById(mBarrageKey.getChapterId());

        key.setChapterId(chapter.getId());
        IndexRange indexRange = bookManager.getIndexRange(chapter, chapter.getPageCount());

        key.setStartIndex(0);
        key.setEndIndex(indexRange.getEndIndex());
        key.setMediaId(book.getMediaId());
        List<Integer> cache = BarrageManager.getInstance().getBarragePoints(key, (BarrageManager.IBarragePointCallback) null );

        List<Integer> list = new ArrayList<Integer>();
        if (cache != null) {
            for (Integer point : cache) {
                if (point >= mBarrageKey.getStartIndex()
                        && point <= mBarrageKey.getEndIndex()) {
                    list.add(point);
                }
            }
        }
        return list;
    }

    /**
     * Stops, hides and marks every slot as not clickable by storing -1 as its position.
     */
    private void clearItemViews() {
        for (View view : itemViews) {
            view.clearAnimation();
            view.setVisibility( INVISIBLE);
            viewPositions.put(view, -1);
        }
    }

    /**
     * Leaves mBarrageKey and the index cache untouched; only the list, the pause flag, the index
     * and the slots are cleared.
     */
    private void reset() {
        barrages.clear();
        paused = true;
        currentIndex = 0;
        clearItemViews();
    }

    /**
     * Returns the first barrage whose content equals the text, or null if none does.
     */
    private Barrage findBarrage(final String content) {
        for (Barrage barrage : barrages) {
            if (content.equals(barrage.getContent())) {
                return barrage;
            }
        }
        return null;
    }

    /**
     * A private copy of the last touch, read by findClickedBarrage when the click arrives after
     * the event.
     */
    private MotionEvent	lastTouchEvent;
    /**
     * Index cache singleton, set in onFinishInflate. It maps each BarrageKey to the next index to
     * show.
     */
    BarrageIndexCache indexCache;
    /**
     * Key of the list now loaded. It is null before the first load and after resetIfKeyChanged
     * sees a different key.
     */
    BarrageKey mBarrageKey;
    BarrageContentView.OnItemClickListener mItemClickListener;

    public BarrageContentView(Context context) {
        super(context);
    }

    public BarrageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageContentView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Asks for the next page only when the key has more, every loaded barrage has been shown, and
     * the list size is a multiple of ten, the page size the callback uses. For example, once 20
     * barrages have been shown, the last one's comment id is passed as the place to continue from;
     * with 27 loaded, nothing is requested. The list must not be empty here, which holds when this
     * is called from the handler after showing one.
     */
    protected final void loadMoreBarrages() {
        if (mBarrageKey != null) {
            if (!mBarrageKey.isHasMore()) {
                log("loadMoreBarrages  hasMore()="+mBarrageKey.isHasMore());
                return;
            } else {
                int size = barrages.size();
                if (currentIndex < size) {
                    log("loadMoreBarrages  mCurrentIndex < size");
                    return;
                }
                if (size % 10 != 0) {
                    log("loadMoreBarrages  size % BARRAGE_PAGE_SIZE != 0");
                    return;
                }
                // A blank comment id, or no cached points in range, means nothing is fetched.
                String commentId = barrages.get(size - 1)
                        .getBarrageCommentId();
                if (!TextUtils.isEmpty(commentId)) {
                    List<Integer> cachePoints = getCachedPoints();
                    if (cachePoints.size() > 0) {
                        log("loadMoreBarrages  cachePoints="
                                + cachePoints);
                        BarrageManager.getInstance().fetchBarrages(
                                mBarrageKey, cachePoints, commentId,
                                mBarrageCallback);
                    }
                }
            }
        }
    }

    /**
     * An unset key or an equal key changes nothing. Any other key clears the key and the list, so
     * the next load adopts its own key.
     */
    public final void resetIfKeyChanged(final BarrageKey key) {
        if (mBarrageKey == null || mBarrageKey.equals(key)) {
        } else {
            mBarrageKey = null;
            reset();
        }
    }

    /**
     * A single barrage is inserted at the saved index so it shows next. The cached index is capped
     * at the list size so the insert stays in range.
     */
    public final void addBarrage(final BarrageKey key, final Barrage barrage) {
        if (key == null) {
        } else {
            // A new key discards the old list first, so the list only holds barrages of one key.
            if (!key.equals(mBarrageKey)) {
                reset();
                mBarrageKey = key;
            }
            if (mBarrageKey != null) {
                currentIndex = indexCache.getIndex(mBarrageKey);
                log("get index from cache,mBarrageKey="
                        + mBarrageKey + ",mCurrentIndex="
                        + currentIndex);
            }
            // For example, with a cached index of 15 and 12 loaded barrages, the new one is
            // inserted at 12, the end of the list.
            currentIndex = Math.min(currentIndex, barrages.size());
            barrages.add(currentIndex, barrage);
        }
    }

    /**
     * 添加弹幕列表
     *
     * @param key
     *            弹幕键对象
     * @param list
     *            弹幕列表
     */
    public final void addBarrages(final BarrageKey key,
                                  List<Barrage> list) {
        if (key == null) {
        } else {
            if (!key.equals(mBarrageKey))
                mBarrageKey = key;
            // Unlike addBarrage, this resets even when the key is the same, so the given list
            // replaces the old one and playback is left paused.
            reset();
            if (mBarrageKey != null) {
                // The saved index is not capped here. If it is 15, the timer posts nothing until
                // the list holds more than 15 barrages.
                currentIndex = indexCache.getIndex(mBarrageKey);
                log("get index from cache,mBarrageKey="
                        + mBarrageKey + ",mCurrentIndex="
                        + currentIndex);
            }
            barrages.addAll(list);
        }
    }

    /**
     * Receives the pages requested by loadMoreBarrages. A null list, or a page for another key
     * such as one arriving after the key changed, is dropped.
     */
    private BarrageManager.IBarrageCallback 	mBarrageCallback	= new BarrageManager.IBarrageCallback() {

        @Override
        public final void onBarragesLoaded(BarrageKey key,
                                           List<Barrage> barrageList) {
            log("mBarrageCallback ,key="
                    + key.toString() + ",barrages="
                    + barrageList);
            if (barrageList == null) {
            } else if (mBarrageKey != null && mBarrageKey.equals(key)) {
                // A page of fewer than ten marks the key as having no more, which stops
                // loadMoreBarrages. Pages are appended without a reset, so playback continues into
                // them.
                if (barrageList.size() < 10) {
                    mBarrageKey.setHasMore(false);
                }
                barrages.addAll(barrageList);
            }
        }
    };

    public final void setOnItemClickListener(
                                             BarrageContentView.OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    /**
     * Unpauses without reloading the index, so playback goes on from currentIndex.
     */
    public final void play() {
        paused = false;
    }

    /**
     * Restarts from the index saved for the current key, or from 0 when there is no key.
     */
    public final void resume() {
        currentIndex = 0;
        if (mBarrageKey != null) {
            currentIndex = indexCache.getIndex(mBarrageKey);
        }
        paused = false;
    }

    /**
     * Keeps the list and the index; only the slots are cleared and the timer stops posting.
     */
    public final void stop() {
        clearItemViews();
        paused = true;
    }

    /**
     * 获取弹幕列表
     *
     * @return 弹幕列表
     */
    public final List<Barrage> getBarrages() {
        // The list itself is returned, the same object the timer and the handler read.
        return barrages;
    }

    /**
     * 更新弹幕列表项的样式
     */
    public final void updateItemStyles() {
        // Day mode uses one background with black text, and night mode another with white text.
        boolean readOnDayMode = !ReadConfig.getInstance().isNightMode() ;
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            ViewHolder vh = (ViewHolder) view.getTag();
            if (readOnDayMode) {
                view.setBackgroundResource(2130837861);
                vh.contentText
                        .setTextColor( 0xff000000);
            } else {
                view.setBackgroundResource(2130837860);
                vh.contentText.setTextColor( 0xffffffff);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateItemStyles();
        // Rebuilds the timer only if one was started before and cancelled on detach; the first
        // timer comes from onFinishInflate.
        if (refreshTimer == null && refreshTask != null) {
            startRefreshTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indexCache = BarrageIndexCache.getInstance();
        // Item height in pixels from a dimension resource. It sets both the upward step of the
        // animation and the height of a clickable item.
        itemHeight = getContext().getResources().getDimensionPixelSize( 2131165208);
        for (int i = 0; i < 4; i++) {
            View itemView = findViewById(rootIds[i]);
            ViewHolder vh = new ViewHolder();
            vh.headImage = (ImageView) findViewById(headImageIds[i]);
            vh.contentText = (TextView) findViewById(contentTextIds[i]);
            // Items show at most two lines of text.
            vh.contentText.setMaxLines(2);
            itemView.setTag(vh);
            itemViews.add(itemView);
        }
        updateItemStyles();
        // Clicks on this view go to contentClickListener, which maps the last touch to a slot.
        setOnClickListener( contentClickListener );
        // Must follow the loop above, because the handler reads itemViews.
        startRefreshTimer();
    }

    private void startRefreshTimer() {
        // Runs on the timer thread. It reads the list, the index and the flag without locking, and
        // only posts an empty message.
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                int size = barrages.size();
                if (currentIndex < size) {
                    if (!paused) {
                        log("timer send message ,time="
                                + System.currentTimeMillis()
                                + "isPause=" + paused
                                + ",mCurrentIndex="
                                + currentIndex + ",size="
                                + size);
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };
        // First check after 800 ms, then every 1600 ms, the same spacing as the moves in the
        // handler's animation.
        refreshTimer.schedule(refreshTask, 800, 1600);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The previous copy is returned to the pool before a new one is taken. A copy is kept
        // because the event passed in may be reused after this call.
        if (lastTouchEvent != null) {
            lastTouchEvent.recycle();
        }
        lastTouchEvent = MotionEvent.obtain(e);
        return super.onTouchEvent(e);
    }

    private OnClickListener contentClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < itemViews.size(); i++) {
                final View newItemView = itemViews.get(i);
                // Slots are checked in order from 0 to 3, and the first hit wins. A slot whose
                // position is -1 gives no hit in findClickedBarrage.
                if (viewPositions.containsKey(newItemView)) {
                    int loc = viewPositions.get(newItemView);
                    Barrage tempBarrage = findClickedBarrage(newItemView, loc);
                    if (tempBarrage != null) {
                        // The reported position is the indexOf of the found barrage in the current
                        // list.
                        if (mItemClickListener != null)
                            mItemClickListener.onItemClick(tempBarrage, barrages.indexOf(tempBarrage));
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        clearFocus();
        // Hiding the window pauses playback and clears the slots. Showing it unpauses, which also
        // starts playback after a load.
        if (visibility == VISIBLE) {
            paused = false;
        } else {
            paused = true;
            clearItemViews();
        }
    }

    /**
     * 弹幕列表项点击监听器
     *
     */
    public interface OnItemClickListener {
        /**
         * 点击的弹幕项
         * 
         * @param barrage
         *            点击的弹幕项
         * @param position
         * 			  点击的弹幕项在列表中的位置
         */
        public void onItemClick(final Barrage barrage, final int position);
    }

    /**
     * 弹幕项每段动画结束后更新其Y坐标
     */
    static class SimpleAnimationListener implements Animation.AnimationListener {
		/**
		 * Owner view whose position map and item height this listener uses.
		 */
		final BarrageContentView	contentView;
		private View	itemView;
		/** 动画段的序号，3为最后的淡出段 */
		private int		slot;

		public SimpleAnimationListener(BarrageContentView contentView, View itemView, int slot) {
			this.contentView = contentView;
			this.itemView = itemView;
			this.slot = slot;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			itemView.setVisibility(View.INVISIBLE);
			// Each step end hides the item. Steps 0 to 2 record the item's window Y less (step +
			// 1) × itemHeight; with itemHeight 100 and a window Y of 500, step 1 stores 300. The
			// fade step stores -1, so the item can no longer be clicked.
			if (slot != 3) {
				int[] locArray = new int[2];
				itemView.getLocationInWindow(locArray);
				contentView.viewPositions.put(itemView, locArray[1] - (slot + 1)
						* contentView.itemHeight);
			}else {
				contentView.viewPositions.put(itemView, -1);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

    /**
     * 弹幕列表项的视图模型
     *
     */
    static class ViewHolder {
        /**
         * Head picture and text of one slot, stored as the slot view's tag in onFinishInflate.
         */
        ImageView	headImage;
		TextView	contentText;
	}
}

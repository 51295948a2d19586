/*
 * Holds the single reading session in a static instance. init builds and links the read layout, a
 * book manager chosen by the book's type, the page adapter, the gesture detector and listener, the
 * window manager and the note and service managers, which other code reaches through the getters.
 * startRead picks a start chapter and page and hands them to the page adapter, and restartRead
 * first resets the book manager and empties the page caches. init must run before startRead, and
 * release tears the parts down in turn and clears the static instance, so the next getInstance
 * builds a new one.
 */
package com.dangdang.original.reader;

import android.app.Activity;
import android.content.Context;

import com.dangdang.original.cloud.MarkNoteManager;
import com.dangdang.original.cloud.ServiceManager;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.activity.ReaderActivity;
import com.dangdang.original.reader.adapter.DDPageAdapter;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.cache.impl.BarrageCache;
import com.dangdang.original.reader.cache.impl.BarrageIndexCache;
import com.dangdang.original.reader.cache.impl.BarragePointCache;
import com.dangdang.original.reader.cache.impl.CompBookCache;
import com.dangdang.original.reader.cache.impl.PageBitmapCache;
import com.dangdang.original.reader.config.ReadInfo;
import com.dangdang.original.reader.dialog.BuyDialogManager;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.OriginalBook;
import com.dangdang.original.reader.function.impl.DDFunctionManager;
import com.dangdang.original.reader.manager.BarrageManager;
import com.dangdang.original.reader.manager.BaseBookManager;
import com.dangdang.original.reader.manager.GoToParams;
import com.dangdang.original.reader.manager.impl.OriginalBookManager;
import com.dangdang.original.reader.manager.impl.TxtBookManager;
import com.dangdang.original.reader.view.DDGestureDetector;
import com.dangdang.original.reader.view.IReadLayout;
import com.dangdang.original.reader.view.barrage.BarrageWindow;
import com.dangdang.original.reader.view.impl.DDGestureDectetorListener;
import com.dangdang.original.reader.view.impl.DDReadLayout;
import com.dangdang.original.reader.view.window.DDWindowManager;
import com.dangdang.zframework.log.LogM;

public class DDReadApp {

  private Context context;
  private Activity activity;

  private IReadLayout readLayout;

  private IPageAdapter pageAdapter;

  private BaseReadBook book;
  private BaseBookManager bookManager;

  private DDGestureDetector gestureDetector;

  private IReaderEventListener eventListener;

  private MarkNoteManager markNoteManager;

  private ServiceManager serviceManager;

  private DDGestureDetector.IGestureDectetorListener gestureListener;

  /**
   * Created lazily by getInstance and set back to null at the end of release.
   */
  private static DDReadApp instance = null;

  private DDReadApp() {

  }

  public static DDReadApp getInstance() {
    if (instance == null) {
      instance = new DDReadApp();
    }
    return instance;
  }

  private void log(String message) {
    LogM.log(this.getClass().getSimpleName(), message);
  }

  public void init(Context ctx, BaseReadBook book) {
    this.book = book;
    // context is always replaced, but activity is set only when ctx is an Activity; otherwise it
    // keeps its previous value.
    if (ctx instanceof Activity) {
      activity = (Activity) ctx;
    }
    this.context = ctx;

    // Functions are registered against this instance before the reading parts are built.
    DDFunctionManager.getInstance().registerFunctions(this);

    // read layout
    readLayout = new DDReadLayout(this.context);

    // book manager
    switch (this.book.getBookType()) {
      case 2:
        // Type 2 casts the book to OriginalBook, so that type must come with an OriginalBook
        // instance.
        bookManager = new OriginalBookManager(this.context, (OriginalBook) this.book);
        break;
      case 3:
        bookManager = new TxtBookManager(this.context, this.book);
        break;
      default:
        // Any other type leaves no book manager, so startRead does nothing.
        bookManager = null;
        break;
    }

    // View手势处理事件
    gestureDetector = new DDGestureDetector(this.context, readLayout);

    // adapter
    pageAdapter = new DDPageAdapter(this.context, bookManager, this.book);
    // The adapter and the layout are linked both ways, and release undoes both links.
    pageAdapter.setReadLayout(readLayout);
    this.readLayout.setAdapter(this.pageAdapter);

    // GestureDectetorListener
    gestureListener = new DDGestureDectetorListener(this.context, this.readLayout, pageAdapter);
    readLayout.setGestureDetector(gestureDetector, gestureListener);

    DDWindowManager windowManager = DDWindowManager.getInstance();
    windowManager.init(this.context, readLayout);
    // The window manager takes its floating and note operations from the gesture listener, so the
    // listener must exist before these calls.
    windowManager.setFloatingOperation(gestureListener.getFloatingOperation());
    windowManager.setNoteOperation(gestureListener.getNoteWindowOperation());
    serviceManager = new ServiceManager(this.context);
    // The note manager is built on top of the service manager created just above.
    markNoteManager = new MarkNoteManager(serviceManager);
    BuyDialogManager.init(context);
  }

  public void setEventListener(IReaderEventListener l) {
    this.eventListener = l;
  }

  public void startRead(ReadInfo readInfo) {
    if (bookManager != null) {
      log("START READ");
      String id = readInfo.getReadChapterId();
      BaseChapter chapter = null;
      // A saved chapter id missing from the book falls back to the current chapter, just as a null
      // id does.
      if (id != null) {
        chapter = bookManager.getChapterById(id);
        if (chapter == null) {
          log("readInfo chapter id  is not null,but book is changed,get first");
          chapter = bookManager.getCurrentChapter();
        }
      } else {
        log("readInfo chapter id  is null,get first");
        chapter = bookManager.getCurrentChapter();
      }

      // With no chapter at all, a toast is shown through the function manager and a ReaderActivity
      // context is finished.
      if (chapter == null) {
        DDFunctionManager.getInstance().execute("function.code.showtoast", "chapter is null");
        if (context instanceof ReaderActivity) {
          ((ReaderActivity) context).finish();
        }
        return;
      }

      GoToParams goToParams = new GoToParams();
      // The saved element index is used only when the chosen chapter is the saved one and is read
      // from ReadInfo.getInstance(), not the argument; a fallback chapter or a null id starts at
      // page 0.
      goToParams.setPageIndex(chapter.getId().equals(id) ? ReadInfo.getInstance().getReadElementIndex() : 0);
      goToParams.setChapter(chapter);
      LogM.log("DEV", "startRead :" + System.currentTimeMillis());
      // Goes through the static instance, which is this object while the session is live.
      DDReadApp.getInstance().pageAdapter.goTo(goToParams);
    }
  }

  public void restartRead(ReadInfo readInfo, boolean clearBarrage) {
    // Resets the book manager, font, adapter and page caches before startRead, so pages are laid
    // out again; barrage caches are cleared only when clearBarrage is true.
    bookManager.reset();
    bookManager.setDefaultFont();
    pageAdapter.refresh();
    PageBitmapCache.getInstance().clearAll();
    CompBookCache.getInstance().clearAll();
    log("reStartRead clear barrage,clearBarrage=" + clearBarrage);
    if (clearBarrage) {
      BarrageCache.getInstance().clearAll();
      BarrageIndexCache.getInstance().clearAll();
    }
    startRead(readInfo);
  }

  public IReadLayout getReadLayout() {
    return readLayout;
  }

  public BaseBookManager getBookManager() {
    return bookManager;
  }

  public DDGestureDetector getGestureDetector() {
    return gestureDetector;
  }

  public IPageAdapter getPageAdapter() {
    return pageAdapter;
  }

  public IReaderEventListener getEventListener() {
    return eventListener;
  }

  public MarkNoteManager getMarkNoteManager() {
    return markNoteManager;
  }

  public ServiceManager getServiceManager() {
    return serviceManager;
  }

  public DDGestureDetector.IGestureDectetorListener getGestureListener() {
    return gestureListener;
  }

  public BaseReadBook getBook() {
    return book;
  }

  public Context getContext() {
    return context;
  }

  public Activity getActivity() {
    return activity;
  }

  /**
   * Empties the shared caches first, then detaches the layout, adapter and gesture objects,
   * destroys the book manager and the window and dialog managers, and finally clears the static
   * instance.
   */
  public void release() {
    BarragePointCache.getInstance().clearAll();
    BarrageCache.getInstance().release();
    BarrageIndexCache.getInstance().release();
    BarrageManager.getInstance().release();
    BarrageWindow.getInstance().release();
    PageBitmapCache.getInstance().release();
    CompBookCache.getInstance().release();
    DDFunctionManager.getInstance().clear();

    if (readLayout != null) {
      // The layout is asked for its next page and a refresh before its adapter and gesture
      // detector are set to null.
      readLayout.prepareNextPage();
      readLayout.refreshPages();
      readLayout.setAdapter(null);
      readLayout.setGestureDetector(null, null);
      readLayout = null;
    }

    if (pageAdapter != null) {
      pageAdapter.refresh();
      pageAdapter.release();
      pageAdapter.setReadLayout(null);
      pageAdapter = null;
    }

    gestureDetector = null;
    pageAdapter = null;
    gestureListener = null;

    if (bookManager != null) {
      bookManager.destroy();
      bookManager = null;
    }

    DDWindowManager.getInstance().release();
    serviceManager = null;
    markNoteManager = null;
    eventListener = null;
    activity = null;
    // The buy dialog manager is released only when one exists.
    if(BuyDialogManager.getInstance() != null) {
      BuyDialogManager.getInstance().release();
    }
    book = null;
    instance = null;
    log("releasereleaserelease");
  }

  /**
   * Callbacks for reader events; the listener is stored by setEventListener, read back by
   * getEventListener and cleared by release.
   */
  public static interface IReaderEventListener {

    public void onReaderReady();

    public void onPageChanged(int curIndex);

    public void onChapterEvent(int chapterIndex, int selStart, int selEnd, String selText,
        String noteText);
  }
}

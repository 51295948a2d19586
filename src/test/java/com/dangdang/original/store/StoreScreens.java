package com.dangdang.original.store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.store.activity.StoreActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;

import org.robolectric.Robolectric;

import java.util.List;

/** Opening store screens as the app does. */
final class StoreScreens {

	private StoreScreens() {
	}

	/** Starts the screen the app started last for cls, as the system would. */
	static <T extends Activity> T open(Class<T> cls) {
		Intent intent = AppTestSupport.started(cls);
		assertNotNull(cls.getSimpleName() + " started", intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The visible texts of the screen. */
	static List<String> texts(Activity activity) {
		return AppTestSupport.texts(activity.getWindow().getDecorView());
	}

	/** The detail page of a book, opened from the store tab's recommend page once it shows title. */
	static StoreBookDetailActivity detail(String saleId, String title) {
		StoreActivity store = AppTestSupport.openStore();
		AppTestSupport.nextClick();
		StorePage.of(store.getFragmentGroup().getCurrentFragment()).bridge.showBookDetail(saleId);
		final StoreBookDetailActivity detail = open(StoreBookDetailActivity.class);
		assertTrue(AppTestSupport.idleUntil(() -> texts(detail).contains(title)));
		return detail;
	}
}

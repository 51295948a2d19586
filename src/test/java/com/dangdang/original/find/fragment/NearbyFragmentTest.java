/*
 * Checks that the nearby fragment in the find screen first shows a location failure when no test
 * position is set. After a test position is set and refresh is tapped, it shows that position's
 * coordinates.
 */
package com.dangdang.original.find.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.find.FindActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nearby, in the find screen: the position the location stand-in reports, or its failure. */
@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
	}

	@After
	public void tearDown() throws Exception {
		// The test position is cleared so a position set here cannot let a later test skip the
		// failure path.
		LocationClient.clearTestLocation();
		AppTestSupport.resetSingletons();
	}

	@Test
	public void showsFailureWithoutPositionThenTheTestPositionOnRetry() {
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		find.replaceFragment(new NearbyFragment(), R.id.content_layout);
		// The null check covers the time before the fragment's view exists. With no test position,
		// the first attempt must end in the failure text.
		assertTrue(AppTestSupport.idleUntil(() -> find.findViewById(R.id.tv_location) != null
				&& "Location failed, please try again later".equals(((TextView) find.findViewById(R.id.tv_location)).getText().toString())));

		LocationClient.setTestLocation(39.9, 116.4);
		find.findViewById(R.id.btn_nearby_refresh).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> ((TextView) find.findViewById(R.id.tv_location)).getText().toString().contains("39.9, 116.4")));
	}
}

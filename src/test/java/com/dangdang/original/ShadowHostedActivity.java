package com.dangdang.original;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part for activity groups under Robolectric: an activity started through a
 * LocalActivityManager has its group as parent (Robolectric's ShadowActivity answers only a
 * parent set on the shadow), and it finishes through its group, as Activity.finish does on a
 * device (Robolectric's finish only marks the activity itself).
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	protected void finish() {
		Activity parent = (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		if (parent != null) {
			parent.finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}
}

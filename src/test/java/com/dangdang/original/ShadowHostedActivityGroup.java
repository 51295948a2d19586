package com.dangdang.original;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * An activity group is an activity too: it takes ShadowHostedActivity's parent and finish (in place
 * of Robolectric's ShadowActivityGroup, which only adds a current activity nothing sets).
 */
@Implements(ActivityGroup.class)
public class ShadowHostedActivityGroup extends ShadowHostedActivity {
}

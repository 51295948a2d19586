/*
 * Binds two views of MyRedEnvelopeListActivity by resource id. inject looks up each required view
 * in source and casts it into the target field, throwing if the view is missing; reset clears both
 * fields.
 */
package com.dangdang.original.personal.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class MyRedEnvelopeListActivity$$ViewInjector<T extends MyRedEnvelopeListActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131362312, "field 'mRedEnvelopeTitleBar'");
    target.mRedEnvelopeTitleBar = finder.castView(view, 2131362312, "field 'mRedEnvelopeTitleBar'");
    view = finder.findRequiredView(source, 2131362099, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, 2131362099, "field 'mContentLayout'");
  }

  /**
   * Nulls both fields so the activity stops holding the views.
   */
  @Override public void reset(T target) {
    target.mRedEnvelopeTitleBar = null;
    target.mContentLayout = null;
  }
}

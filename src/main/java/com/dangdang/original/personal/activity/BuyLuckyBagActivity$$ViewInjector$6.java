/*
 * Click listener that calls the activity's close when its view is clicked, which finishes the
 * activity without setting a result; the injector field is not read here.
 */
package com.dangdang.original.personal.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class BuyLuckyBagActivity$$ViewInjector$6 extends DebouncingOnClickListener{
  final BuyLuckyBagActivity$$ViewInjector injector;
  final BuyLuckyBagActivity target;

  BuyLuckyBagActivity$$ViewInjector$6(BuyLuckyBagActivity$$ViewInjector injector, BuyLuckyBagActivity target)
  {
    this.injector = injector;
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    this.target.close();
  }
}

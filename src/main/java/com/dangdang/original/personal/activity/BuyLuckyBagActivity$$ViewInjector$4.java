/*
 * Click listener for the third bag option that passes the clicked view to onSelectBag, which tells
 * the options apart by view id and takes the bag from the tag.
 */
package com.dangdang.original.personal.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class BuyLuckyBagActivity$$ViewInjector$4 extends DebouncingOnClickListener{
  final BuyLuckyBagActivity$$ViewInjector injector;
  final BuyLuckyBagActivity target;

  BuyLuckyBagActivity$$ViewInjector$4(BuyLuckyBagActivity$$ViewInjector injector, BuyLuckyBagActivity target)
  {
    this.injector = injector;
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    this.target.onSelectBag(view);
  }
}

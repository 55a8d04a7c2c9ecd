/*
 * Wires the home page fragment's fields to views in an inflated layout and sends taps on eight of
 * those views to the fragment's single onViewClicked method. The constructor looks up every view
 * by id and casts it to the field's type. It also keeps its own reference to each clickable view
 * so that unbind can later detach that view's listener. unbind must run once after the
 * constructor: it nulls the fragment's view fields, removes the click listeners and drops its own
 * references, so the fragment and the views stop pointing at each other.
 */
package com.lorbeno.uluc.enterprise.ui.homepage.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.androidkun.xtablayout.XTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorbeno.uluc.enterprise.R;
import com.youth.banner.Banner;

/**
 * One instance serves one fragment and one view tree. target stays non-null from construction
 * until unbind, and unbind checks that state to reject a second call.
 */
public class FragementHomePage_ViewBinding implements Unbinder {
  private FragementHomePage target;

  /**
   * Each of these View fields holds one clickable view between binding and unbinding, so that
   * unbind can call setOnClickListener(null) on the same object that received a listener.
   */
  private View view7f0905a5;

  private View view7f0905a6;

  private View view7f0905a3;

  private View view7f0905a4;

  private View view7f090574;

  private View view7f090572;

  private View view7f090405;

  private View view7f0905b6;

  /**
   * findRequiredView and findRequiredViewAsType throw an exception naming the quoted field when
   * the id is missing from source, and castView throws when the view has another type. A layout
   * edit that removes or retypes any of these ids therefore fails here, at construction, rather
   * than later.
   */
  public FragementHomePage_ViewBinding(final FragementHomePage target, View source) {
    this.target = target;

    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_find_friend, "field 'tvFindFriend' and method 'onViewClicked'");
    target.tvFindFriend = Utils.castView(view, R.id.tv_find_friend, "field 'tvFindFriend'", TextView.class);
    view7f0905a5 = view;
    // Every listener forwards to the same onViewClicked, so that method has to tell the views
    // apart by id. DebouncingOnClickListener ignores taps on any debounced view until the main
    // thread has run the task it posts after an accepted tap, so a quick double tap runs the
    // handler once. The lambda holds the target parameter directly, which is why unbind removes
    // the listener itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_check_company, "field 'tvCheckCompany' and method 'onViewClicked'");
    target.tvCheckCompany = Utils.castView(view, R.id.tv_check_company, "field 'tvCheckCompany'", TextView.class);
    view7f0905a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_find_mai, "field 'tvFindMai' and method 'onViewClicked'");
    target.tvFindMai = Utils.castView(view, R.id.tv_find_mai, "field 'tvFindMai'", TextView.class);
    view7f0905a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_find_more, "field 'tvFindMore' and method 'onViewClicked'");
    target.tvFindMore = Utils.castView(view, R.id.tv_find_more, "field 'tvFindMore'", TextView.class);
    view7f0905a4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ivXdq and tvXdq get no listener; of these three views, only mcvXdq reports taps.
    target.ivXdq = Utils.findRequiredViewAsType(source, R.id.iv_xdq, "field 'ivXdq'", ImageView.class);
    target.tvXdq = Utils.findRequiredViewAsType(source, R.id.tv_xdq, "field 'tvXdq'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mcv_xdq, "field 'mcvXdq' and method 'onViewClicked'");
    target.mcvXdq = Utils.castView(view, R.id.mcv_xdq, "field 'mcvXdq'", MaterialCardView.class);
    view7f090574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivSxb = Utils.findRequiredViewAsType(source, R.id.iv_sxb, "field 'ivSxb'", ImageView.class);
    target.tvSxb = Utils.findRequiredViewAsType(source, R.id.tv_sxb, "field 'tvSxb'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mcv_sxb, "field 'mcvSxb' and method 'onViewClicked'");
    target.mcvSxb = Utils.castView(view, R.id.mcv_sxb, "field 'mcvSxb'", MaterialCardView.class);
    view7f090572 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add, "field 'tvAdd' and method 'onViewClicked'");
    // tvAdd is bound as an ImageView, so the fragment's field must be declared as ImageView or one
    // of its supertypes.
    target.tvAdd = Utils.castView(view, R.id.tv_add, "field 'tvAdd'", ImageView.class);
    view7f090405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onViewClicked'");
    target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
    view7f0905b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining views are bound for the fragment's own use and get no listener, so unbind only
    // nulls their fields.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarlayout = Utils.findRequiredViewAsType(source, R.id.toolbarlayout, "field 'toolbarlayout'", CollapsingToolbarLayout.class);
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", XTabLayout.class);
    target.ll = Utils.findRequiredViewAsType(source, R.id.ll, "field 'll'", LinearLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, com.holdingfuture.flutterapp.R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
  }

  @Override
  public void unbind() {
    FragementHomePage target = this.target;
    // Reading target into a local first lets the method clear this.target before touching the
    // fragment, so a second call finds null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.tvFindFriend = null;
    target.tvCheckCompany = null;
    target.tvFindMai = null;
    target.tvFindMore = null;
    target.ivXdq = null;
    target.tvXdq = null;
    target.mcvXdq = null;
    target.ivSxb = null;
    target.tvSxb = null;
    target.mcvSxb = null;
    target.tvAdd = null;
    target.tvSearch = null;
    target.toolbar = null;
    target.toolbarlayout = null;
    target.tablayout = null;
    target.ll = null;
    target.appbar = null;
    target.viewPager = null;
    target.refreshLayout = null;

    // Removing each listener ends the view's hold on the lambda and, through it, on the fragment;
    // nulling the field ends this object's hold on the view.
    view7f0905a5.setOnClickListener(null);
    view7f0905a5 = null;
    view7f0905a6.setOnClickListener(null);
    view7f0905a6 = null;
    view7f0905a3.setOnClickListener(null);
    view7f0905a3 = null;
    view7f0905a4.setOnClickListener(null);
    view7f0905a4 = null;
    view7f090574.setOnClickListener(null);
    view7f090574 = null;
    view7f090572.setOnClickListener(null);
    view7f090572 = null;
    view7f090405.setOnClickListener(null);
    view7f090405 = null;
    view7f0905b6.setOnClickListener(null);
    view7f0905b6 = null;
  }
}

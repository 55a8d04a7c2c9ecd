/*
 * Connects SelectMemberActivity3's layout views to its annotated fields and sends their clicks to
 * onViewClicked. The constructor looks up each required view by id under a root view, the window's
 * decor view by default, and casts it to the field's type. Views that get click listeners are also
 * kept in fields so unbind can remove those listeners. Ids come from two R classes, matching the
 * ones used in the activity's annotations. unbind works once: it nulls the target's fields,
 * detaches the listeners and marks the binding as cleared.
 */
package com.lorbeno.uluc.enterprise.ui.friends.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbeno.uluc.enterprise.R;

public class SelectMemberActivity3_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled in unbind; a null value means the bindings were already
   * cleared.
   */
  private SelectMemberActivity3 target;

  /**
   * This field and the four below keep the five clickable views so unbind can remove their
   * listeners.
   */
  private View view7f09033b;

  private View view7f09060a;

  private View view7f0900c6;

  private View view7f0900c8;

  private View view7f0900c7;

  /**
   * Uses the decor view as the lookup root, so the activity's content view must already be set.
   */
  public SelectMemberActivity3_ViewBinding(SelectMemberActivity3 target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectMemberActivity3_ViewBinding(final SelectMemberActivity3 target, View source) {
    this.target = target;

    View view;
    // Throws if left_back is missing under source, and the message names both the field and
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.left_back, "field 'leftBack' and method 'onViewClicked'");
    target.leftBack = Utils.castView(view, R.id.left_back, "field 'leftBack'", ImageView.class);
    view7f09033b = view;
    // The debouncing listener drops a second click that comes before the first has been
    // dispatched. All five clickable views share one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleCenter = Utils.findRequiredViewAsType(source, R.id.titleCenter, "field 'titleCenter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.titleRight, "field 'titleRight' and method 'onViewClicked'");
    target.titleRight = Utils.castView(view, R.id.titleRight, "field 'titleRight'", TextView.class);
    view7f09060a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
    // search_edittext, btn_my_friends and btn_my_org_list resolve through
    // com.holdingfuture.flutterapp.R, like the activity's own annotations for these fields.
    target.searchEdittext = Utils.findRequiredViewAsType(source, com.holdingfuture.flutterapp.R.id.search_edittext, "field 'searchEdittext'", EditText.class);
    target.searchParent = Utils.findRequiredViewAsType(source, R.id.searchParent, "field 'searchParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, com.holdingfuture.flutterapp.R.id.btn_my_friends, "field 'btnMyFriends' and method 'onViewClicked'");
    target.btnMyFriends = Utils.castView(view, com.holdingfuture.flutterapp.R.id.btn_my_friends, "field 'btnMyFriends'", TextView.class);
    view7f0900c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.holdingfuture.flutterapp.R.id.btn_my_org_list, "field 'btnMyOrgList' and method 'onViewClicked'");
    target.btnMyOrgList = Utils.castView(view, com.holdingfuture.flutterapp.R.id.btn_my_org_list, "field 'btnMyOrgList'", TextView.class);
    view7f0900c8 = view;
    // btn_my_org_list is also wired to onViewClicked, even though that method's switch has no case
    // for it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.expandablelistview = Utils.findRequiredViewAsType(source, R.id.expandablelistview, "field 'expandablelistview'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_my_group_list, "field 'btnMyGroupList' and method 'onViewClicked'");
    target.btnMyGroupList = Utils.castView(view, R.id.btn_my_group_list, "field 'btnMyGroupList'", TextView.class);
    view7f0900c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SelectMemberActivity3 target = this.target;
    // A second unbind call fails here instead of dereferencing the fields it already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields lets the views be collected together with the layout.
    target.leftBack = null;
    target.titleCenter = null;
    target.titleRight = null;
    target.titleBar = null;
    target.searchEdittext = null;
    target.searchParent = null;
    target.btnMyFriends = null;
    target.btnMyOrgList = null;
    target.expandablelistview = null;
    target.progressBar = null;
    target.btnMyGroupList = null;

    // Removing each listener drops the views' references to the activity through the captured
    // target.
    view7f09033b.setOnClickListener(null);
    view7f09033b = null;
    view7f09060a.setOnClickListener(null);
    view7f09060a = null;
    view7f0900c6.setOnClickListener(null);
    view7f0900c6 = null;
    view7f0900c8.setOnClickListener(null);
    view7f0900c8 = null;
    view7f0900c7.setOnClickListener(null);
    view7f0900c7 = null;
  }
}

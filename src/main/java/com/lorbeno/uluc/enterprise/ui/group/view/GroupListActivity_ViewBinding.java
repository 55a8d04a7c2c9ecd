/*
 * Connects GroupListActivity's annotated fields to views in its layout and wires the back arrow to
 * onViewClicked; unbind reverses both. Each lookup is required, so a missing id fails binding at
 * once rather than leaving a null field. Ids come from two R classes:
 * com.holdingfuture.flutterapp.R for the search box and list, and the enterprise R for the rest.
 */
package com.lorbeno.uluc.enterprise.ui.group.view;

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

public class GroupListActivity_ViewBinding implements Unbinder {
  private GroupListActivity target;

  /**
   * Holds the back-arrow view so unbind can remove the click listener set on it.
   */
  private View view7f09033b;

  public GroupListActivity_ViewBinding(GroupListActivity target) {
    // Uses the window's decor view as the root in which every id is searched.
    this(target, target.getWindow().getDecorView());
  }

  public GroupListActivity_ViewBinding(final GroupListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.left_back, "field 'leftBack' and method 'onViewClicked'");
    target.leftBack = Utils.castView(view, R.id.left_back, "field 'leftBack'", ImageView.class);
    view7f09033b = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap calls onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.titleCenter = Utils.findRequiredViewAsType(source, R.id.titleCenter, "field 'titleCenter'", TextView.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.titleRight, "field 'titleRight'", TextView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
    target.imageSearch = Utils.findRequiredViewAsType(source, R.id.image_search, "field 'imageSearch'", ImageView.class);
    target.searchEdittext = Utils.findRequiredViewAsType(source, com.holdingfuture.flutterapp.R.id.search_edittext, "field 'searchEdittext'", EditText.class);
    target.searchParent = Utils.findRequiredViewAsType(source, R.id.searchParent, "field 'searchParent'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, com.holdingfuture.flutterapp.R.id.list_view, "field 'listView'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    GroupListActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftBack = null;
    target.titleCenter = null;
    target.titleRight = null;
    target.titleBar = null;
    target.imageSearch = null;
    target.searchEdittext = null;
    target.searchParent = null;
    target.listView = null;
    target.progressBar = null;

    // Detaches the click listener so the view stops referring back to the activity.
    view7f09033b.setOnClickListener(null);
    view7f09033b = null;
  }
}

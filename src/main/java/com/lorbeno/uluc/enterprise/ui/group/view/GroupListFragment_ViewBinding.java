/*
 * Assigns the fragment's listView and progressBar from the given root view and fails at once if
 * either id is missing. unbind nulls both fields and throws if called a second time.
 */
package com.lorbeno.uluc.enterprise.ui.group.view;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.holdingfuture.flutterapp.R;

public class GroupListFragment_ViewBinding implements Unbinder {
  private GroupListFragment target;

  public GroupListFragment_ViewBinding(GroupListFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    // The two ids come from different R classes.
    target.progressBar = Utils.findRequiredViewAsType(source, com.lorbeno.uluc.enterprise.R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    GroupListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.progressBar = null;
  }
}

/*
 * Binds the list fragment's RecyclerView and refresh layout fields to views in its inflated
 * layout, and clears them again in unbind. The constructor fails if either id is missing, and
 * unbind must run only once, since a second call throws.
 */
package com.lorbeno.uluc.enterprise.ui.homepage.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.lorbeno.uluc.enterprise.R;

public class FrgamentCommon_ViewBinding implements Unbinder {
  private FrgamentCommon target;

  public FrgamentCommon_ViewBinding(FrgamentCommon target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.refersh = Utils.findRequiredViewAsType(source, R.id.refersh, "field 'refersh'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FrgamentCommon target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.refersh = null;
  }
}

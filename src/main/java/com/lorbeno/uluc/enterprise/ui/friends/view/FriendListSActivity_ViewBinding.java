/*
 * Binds the activity's annotated fields to views and wires its click handler. The constructor
 * looks up each required view by id in a source view, casts it, and assigns it to the matching
 * field of the target. The three clickable views get debounced listeners that all forward to
 * target.onViewClicked. unbind reverses this by clearing the fields and listeners, and it may run
 * only once.
 */
package com.lorbeno.uluc.enterprise.ui.friends.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.widget.SearchView;
import com.lorbeno.uluc.enterprise.baseui.widget.SideBar;
import com.lorbeno.uluc.enterprise.baseui.widget.ULListView;

public class FriendListSActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private FriendListSActivity target;

    /**
     * The three clickable views are kept only so unbind can detach their listeners.
     */
    private View viewLeftBack;
    private View viewIvSelectDetail;
    private View viewBtnOkSelect;

    public FriendListSActivity_ViewBinding(FriendListSActivity target) {
        // Uses the window's decor view as the source, so the lookup covers the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    public FriendListSActivity_ViewBinding(final FriendListSActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent; the description string names the field
        // and method for that error message.
        view = Utils.findRequiredView(source, R.id.left_back, "field 'leftBack' and method 'onViewClicked'");
        target.leftBack = Utils.castView(view, R.id.left_back, "field 'leftBack'", ImageView.class);
        viewLeftBack = view;
        // Debounced so that a rapid second tap does not call onViewClicked again before the first
        // has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views without click handlers use findRequiredViewAsType, which does the lookup and the
        // cast in one call.
        target.titleCenter = Utils.findRequiredViewAsType(source, R.id.titleCenter, "field 'titleCenter'", TextView.class);
        target.titleRight = Utils.findRequiredViewAsType(source, R.id.titleRight, "field 'titleRight'", TextView.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
        target.searchEdittext = Utils.findRequiredViewAsType(source, com.holdingfuture.flutterapp.R.id.search_edittext, "field 'searchEdittext'", SearchView.class);
        target.searchParent = Utils.findRequiredViewAsType(source, R.id.searchParent, "field 'searchParent'", LinearLayout.class);
        target.tvSelectCount = Utils.findRequiredViewAsType(source, com.holdingfuture.flutterapp.R.id.tv_select_count, "field 'tvSelectCount'", TextView.class);
        view = Utils.findRequiredView(source, com.holdingfuture.flutterapp.R.id.iv_select_detail, "field 'ivSelectDetail' and method 'onViewClicked'");
        target.ivSelectDetail = Utils.castView(view, com.holdingfuture.flutterapp.R.id.iv_select_detail, "field 'ivSelectDetail'", ImageView.class);
        viewIvSelectDetail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, com.holdingfuture.flutterapp.R.id.btn_ok_select, "field 'btnOkSelect' and method 'onViewClicked'");
        target.btnOkSelect = Utils.castView(view, com.holdingfuture.flutterapp.R.id.btn_ok_select, "field 'btnOkSelect'", TextView.class);
        viewBtnOkSelect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.selectBottomContainer = Utils.findRequiredViewAsType(source, com.holdingfuture.flutterapp.R.id.select_bottom_container, "field 'selectBottomContainer'", LinearLayout.class);
        target.rcvFriend = Utils.findRequiredViewAsType(source, com.holdingfuture.flutterapp.R.id.rcv_friend, "field 'rcvFriend'", ULListView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.sideBar = Utils.findRequiredViewAsType(source, R.id.sideBar, "field 'sideBar'", SideBar.class);
    }

    @Override
    public void unbind() {
        FriendListSActivity target = this.target;
        // A second call finds target already null and throws rather than clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.leftBack = null;
        target.titleCenter = null;
        target.titleRight = null;
        target.titleBar = null;
        target.searchEdittext = null;
        target.searchParent = null;
        target.tvSelectCount = null;
        target.ivSelectDetail = null;
        target.btnOkSelect = null;
        target.selectBottomContainer = null;
        target.rcvFriend = null;
        target.progressBar = null;
        target.sideBar = null;

        // Removing the listeners drops the anonymous classes that hold the activity, so the views
        // no longer keep it reachable.
        viewLeftBack.setOnClickListener(null);
        viewLeftBack = null;
        viewIvSelectDetail.setOnClickListener(null);
        viewIvSelectDetail = null;
        viewBtnOkSelect.setOnClickListener(null);
        viewBtnOkSelect = null;
    }
}

/*
 * Connects FriendListActivity's annotated fields to the views in its layout, wires the back
 * button, and later clears them. The constructor looks up each id in the source view and stores
 * the view on the target. The lookup throws if a required view is missing or has the wrong type.
 * left_back also gets a debouncing click listener that calls onViewClicked. unbind nulls every
 * field and removes that listener, and a second call throws because the target reference is
 * cleared first.
 */
package com.lorbeno.uluc.enterprise.ui.friends.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.widget.SideBar;
import com.lorbeno.uluc.enterprise.baseui.widget.ULListView;

import info.hoang8f.android.segmented.SegmentedGroup;

public class FriendListActivity_ViewBinding implements Unbinder {
    private FriendListActivity target;

    /**
     * Kept separately so unbind can remove the click listener after the target's fields are
     * nulled.
     */
    private View leftBackView;

    public FriendListActivity_ViewBinding(FriendListActivity target) {
        // Uses the window's decor view as the search root, so the content view must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public FriendListActivity_ViewBinding(final FriendListActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.left_back, "field 'leftBack' and method 'onViewClicked'");
        target.leftBack = Utils.castView(view, R.id.left_back, "field 'leftBack'", ImageView.class);
        leftBackView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
        // call onViewClicked twice.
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
        // This id comes from com.holdingfuture.flutterapp.R rather than the app's own R class.
        target.searchEdittext = Utils.findRequiredViewAsType(source, com.holdingfuture.flutterapp.R.id.search_edittext, "field 'searchEdittext'", EditText.class);
        target.searchParent = Utils.findRequiredViewAsType(source, R.id.searchParent, "field 'searchParent'", LinearLayout.class);
        target.allContacts = Utils.findRequiredViewAsType(source, R.id.all_contacts, "field 'allContacts'", RadioButton.class);
        target.sealchatContact = Utils.findRequiredViewAsType(source, R.id.sealchat_contact, "field 'sealchatContact'", RadioButton.class);
        target.contactsTab = Utils.findRequiredViewAsType(source, R.id.contacts_tab, "field 'contactsTab'", SegmentedGroup.class);
        target.searchContanier = Utils.findRequiredViewAsType(source, R.id.search_contanier, "field 'searchContanier'", LinearLayout.class);
        target.friendListView = Utils.findRequiredViewAsType(source, R.id.friend_list_view, "field 'friendListView'", ULListView.class);
        target.contactheaderCatalog = Utils.findRequiredViewAsType(source, R.id.contactheader_catalog, "field 'contactheaderCatalog'", TextView.class);
        target.LLFriend = Utils.findRequiredViewAsType(source, R.id.LL_friend, "field 'LLFriend'", LinearLayout.class);
        target.sideBar = Utils.findRequiredViewAsType(source, R.id.sideBar, "field 'sideBar'", SideBar.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FriendListActivity target = this.target;
        // Guards against a second unbind: the target reference is nulled just below, so a repeat
        // call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.leftBack = null;
        target.titleCenter = null;
        target.titleRight = null;
        target.titleBar = null;
        target.imageSearch = null;
        target.searchEdittext = null;
        target.searchParent = null;
        target.allContacts = null;
        target.sealchatContact = null;
        target.contactsTab = null;
        target.searchContanier = null;
        target.friendListView = null;
        target.contactheaderCatalog = null;
        target.LLFriend = null;
        target.sideBar = null;
        target.progressBar = null;

        // Removing the listener drops its reference to the target, and nulling the field lets the
        // view be released.
        leftBackView.setOnClickListener(null);
        leftBackView = null;
    }
}

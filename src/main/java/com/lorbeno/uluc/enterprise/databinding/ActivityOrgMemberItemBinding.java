/*
 * Declares the typed binding for the activity_org_member_item layout: five views from that row,
 * the member variable, and static inflate and bind factories. setMember is abstract and is
 * implemented in ActivityOrgMemberItemBindingImpl, which fills the avatar and both texts; the
 * checkbox and orgItemUser are exposed here for callers, and the binding writes nothing to them.
 */
package com.lorbeno.uluc.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.ui.org.model.Member;

/**
 * Typed holder for the activity_org_member_item row (variable member): avatar, name, department
 * and job of a member, with the selection checkbox and the clickable user area.
 */
public abstract class ActivityOrgMemberItemBinding extends ViewDataBinding {
    /**
     * Exposed for callers to wire up; the binding sets no value on it.
     */
    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final ImageView ivAvatar;

    @NonNull
    public final LinearLayout orgItemUser;

    @NonNull
    public final TextView tvJob;

    @NonNull
    public final TextView tvName;

    /**
     * Written only through setMember; getMember returns it, and it is null until set.
     */
    @Bindable
    protected Member mMember;

    protected ActivityOrgMemberItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CheckBox checkbox, ImageView ivAvatar, LinearLayout orgItemUser, TextView tvJob, TextView tvName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkbox = checkbox;
        this.ivAvatar = ivAvatar;
        this.orgItemUser = orgItemUser;
        this.tvJob = tvJob;
        this.tvName = tvName;
    }

    /**
     * The implementation records the change and schedules a rebind rather than writing the views
     * at once.
     */
    public abstract void setMember(@Nullable Member member);

    @Nullable
    public Member getMember() {
        return mMember;
    }

    /**
     * Uses the default binding component; the four-argument overload takes one explicitly.
     */
    @NonNull
    public static ActivityOrgMemberItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOrgMemberItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityOrgMemberItemBinding>inflateInternal(inflater, R.layout.activity_org_member_item, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityOrgMemberItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOrgMemberItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent and without attaching.
        return ViewDataBinding.<ActivityOrgMemberItemBinding>inflateInternal(inflater, R.layout.activity_org_member_item, null, false, component);
    }

    /**
     * Wraps an already inflated row instead of inflating a new one.
     */
    public static ActivityOrgMemberItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityOrgMemberItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must come from activity_org_member_item, because the result is cast to this binding type.
        return (ActivityOrgMemberItemBinding)bind(component, view, R.layout.activity_org_member_item);
    }
}

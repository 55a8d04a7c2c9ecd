/*
 * Declares the typed binding for the activity_org_info_memane_item layout: the two text views
 * found in that layout, the name and count variables, and static inflate and bind factories. The
 * setters are abstract and are implemented in ActivityOrgInfoMemaneItemBindingImpl, which stores
 * into mName and mCount and schedules a rebind; the getters here only return those fields.
 */
package com.lorbeno.uluc.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorbeno.uluc.enterprise.R;

/**
 * Typed holder for the activity_org_info_memane_item row (variables name and count): a name with
 * its member count.
 */
public abstract class ActivityOrgInfoMemaneItemBinding extends ViewDataBinding {
    /**
     * Holds the text built from count; tvName holds name.
     */
    @NonNull
    public final TextView tvMemberCount;

    @NonNull
    public final TextView tvName;

    /**
     * Written only through setName in the implementation; getName returns it unchanged, and it is
     * null until set.
     */
    @Bindable
    protected String mName;

    @Bindable
    protected Integer mCount;

    protected ActivityOrgInfoMemaneItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView tvMemberCount, TextView tvName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvMemberCount = tvMemberCount;
        this.tvName = tvName;
    }

    public abstract void setName(@Nullable String name);

    @Nullable
    public String getName() {
        return mName;
    }

    public abstract void setCount(@Nullable Integer count);

    @Nullable
    public Integer getCount() {
        return mCount;
    }

    /**
     * Uses the default binding component held by DataBindingUtil; the four-argument overload takes
     * one explicitly.
     */
    @NonNull
    public static ActivityOrgInfoMemaneItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOrgInfoMemaneItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the layout itself, so root and attachToRoot have their usual LayoutInflater
        // meaning.
        return ViewDataBinding.<ActivityOrgInfoMemaneItemBinding>inflateInternal(inflater, R.layout.activity_org_info_memane_item, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityOrgInfoMemaneItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOrgInfoMemaneItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent and without attaching, leaving the caller to add the root
        // view.
        return ViewDataBinding.<ActivityOrgInfoMemaneItemBinding>inflateInternal(inflater, R.layout.activity_org_info_memane_item, null, false, component);
    }

    /**
     * Wraps a view that is already inflated instead of inflating a new one.
     */
    public static ActivityOrgInfoMemaneItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityOrgInfoMemaneItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must come from activity_org_info_memane_item, because the result is cast to this binding type.
        return (ActivityOrgInfoMemaneItemBinding)bind(component, view, R.layout.activity_org_info_memane_item);
    }
}

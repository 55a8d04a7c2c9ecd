/*
 * Declares the typed binding for the fragment_org_list_item layout: the logo image and two text
 * views, the org variable, and static inflate and bind factories. setOrg is abstract and left to a
 * subclass, while getOrg only returns the stored mOrg.
 */
package com.lorbeno.uluc.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity;

/**
 * Typed holder for the fragment_org_list_item row (variable org): logo, name and industry of an
 * organisation.
 */
public abstract class FragmentOrgListItemBinding extends ViewDataBinding {
    /**
     * These final view references are set once in the constructor from the inflated layout.
     */
    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvType;

    /**
     * Returned by getOrg; it is null until a subclass stores a value.
     */
    @Bindable
    protected OrgInfoEntity mOrg;

    protected FragmentOrgListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView ivLogo, TextView tvName, TextView tvType) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivLogo = ivLogo;
        this.tvName = tvName;
        this.tvType = tvType;
    }

    public abstract void setOrg(@Nullable OrgInfoEntity org);

    @Nullable
    public OrgInfoEntity getOrg() {
        return mOrg;
    }

    @NonNull
    public static FragmentOrgListItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOrgListItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the layout itself; root and attachToRoot mean what they mean for
        // LayoutInflater.
        return ViewDataBinding.<FragmentOrgListItemBinding>inflateInternal(inflater, R.layout.fragment_org_list_item, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentOrgListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOrgListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching.
        return ViewDataBinding.<FragmentOrgListItemBinding>inflateInternal(inflater, R.layout.fragment_org_list_item, null, false, component);
    }

    /**
     * Wraps an already inflated view, using the default component.
     */
    public static FragmentOrgListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOrgListItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must come from fragment_org_list_item, because the result is cast to this binding type.
        return (FragmentOrgListItemBinding)bind(component, view, R.layout.fragment_org_list_item);
    }
}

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
 * Typed holder for the fragment_org_list_kind header row (variable title).
 */
public abstract class FragmentOrgListKindBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvKindTitle;

    @Bindable
    protected String mTitle;

    protected FragmentOrgListKindBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView tvKindTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvKindTitle = tvKindTitle;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public static FragmentOrgListKindBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOrgListKindBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentOrgListKindBinding>inflateInternal(inflater, R.layout.fragment_org_list_kind, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentOrgListKindBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOrgListKindBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentOrgListKindBinding>inflateInternal(inflater, R.layout.fragment_org_list_kind, null, false, component);
    }

    public static FragmentOrgListKindBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOrgListKindBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must come from fragment_org_list_kind, because the result is cast to this binding type.
        return (FragmentOrgListKindBinding)bind(component, view, R.layout.fragment_org_list_kind);
    }
}

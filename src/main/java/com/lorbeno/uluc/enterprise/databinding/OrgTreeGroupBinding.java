/*
 * Holds typed references to the arrow image and the three text views of the org_tree_group layout,
 * plus three bindable values: group type, count and name. A subclass supplies the setters, while
 * the getters here return the stored fields directly. The static inflate overloads build the
 * layout through ViewDataBinding.inflateInternal, and bind attaches to a view that has already
 * been inflated. Overloads that take no component pass DataBindingUtil.getDefaultComponent() to
 * the deprecated form that does.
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

public abstract class OrgTreeGroupBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivArrow;

    @NonNull
    public final TextView tvMemberCount;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvType;

    @Bindable
    protected String mGroupType;

    @Bindable
    protected Integer mCount;

    @Bindable
    protected String mName;

    /**
     * The subclass looks up the four child views and passes them in here. This constructor only
     * stores them and hands _localFieldCount to ViewDataBinding unchanged.
     */
    protected OrgTreeGroupBinding(Object _bindingComponent, View _root,
        int _localFieldCount, ImageView ivArrow, TextView tvMemberCount, TextView tvName,
        TextView tvType) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivArrow = ivArrow;
        this.tvMemberCount = tvMemberCount;
        this.tvName = tvName;
        this.tvType = tvType;
    }

    /**
     * Left abstract, so the concrete binding decides what storing the value involves. getGroupType
     * just reads the field back.
     */
    public abstract void setGroupType(@Nullable String groupType);

    @Nullable
    public String getGroupType() {
        return mGroupType;
    }

    public abstract void setCount(@Nullable Integer count);

    @Nullable
    public Integer getCount() {
        return mCount;
    }

    public abstract void setName(@Nullable String name);

    @Nullable
    public String getName() {
        return mName;
    }

    @NonNull
    public static OrgTreeGroupBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form, adding only the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static OrgTreeGroupBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Uses the org_tree_group layout id here, so every inflate path produces the same view
        // tree.
        return ViewDataBinding.<OrgTreeGroupBinding>inflateInternal(inflater, R.layout.org_tree_group, root, attachToRoot, component);
    }

    @NonNull
    public static OrgTreeGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static OrgTreeGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with a null parent and attachToRoot false, so the caller must add the returned
        // root view to a parent itself.
        return ViewDataBinding.<OrgTreeGroupBinding>inflateInternal(inflater, R.layout.org_tree_group, null, false, component);
    }

    public static OrgTreeGroupBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static OrgTreeGroupBinding bind(@NonNull View view, @Nullable Object component) {
        // Passes the org_tree_group layout id along with the view and casts the result to this
        // type.
        return (OrgTreeGroupBinding)bind(component, view, R.layout.org_tree_group);
    }
}

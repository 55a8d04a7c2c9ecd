/*
 * Rebinds the member row from one variable: a change to member, or a full refresh, rereads the
 * avatar, username and department-and-job text from the Member and writes all three views
 * together. The dirty mask uses bit 0x1 for member and 0x2 for a full refresh; setMember sets its
 * bit, notifies observers and requests a rebind, and executeBindings takes and clears the mask
 * under the lock before reading.
 */
package com.lorbeno.uluc.enterprise.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorbeno.uluc.enterprise.BR;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.ui.org.model.Member;

/**
 * Binds member to the row: avatar (circle, default head), username and "department job".
 */
public class ActivityOrgMemberItemBindingImpl extends ActivityOrgMemberItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 3 are the binding_ tags of the layout; the two views used only by id follow.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.checkbox, 4);
        sViewsWithIds.put(R.id.org_item_user, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityOrgMemberItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are six slots in total, 0 being the root LinearLayout; the casts in the private
        // constructor must match each slot's view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityOrgMemberItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Only views carrying a binding tag have it cleared; checkbox and orgItemUser keep theirs.
        this.ivAvatar.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvJob.setTag(null);
        this.tvName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the full-refresh bit alone; the 0x3 mask in executeBindings matches it, so
                // a new binding writes every view once.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false and changes nothing.
        if (BR.member == variableId) {
            setMember((Member) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setMember(@Nullable Member Member) {
        this.mMember = Member;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.member);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String memberAvatar = null;
        String memberUsername = null;
        String memberDepAndJob = null;
        Member member = mMember;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null member leaves all three values null, and the views receive null.
                if (member != null) {
                    // read member.avatar
                    memberAvatar = member.getAvatar();
                    // read member.username
                    memberUsername = member.getUsername();
                    // read member.depAndJob
                    memberDepAndJob = member.getDepAndJob();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            com.lorbeno.uluc.enterprise.databinding.CustomBindingAdapter.setAvatar(this.ivAvatar, memberAvatar);
            // tvJob shows the combined department and job value, and tvName shows the username.
            TextViewBindingAdapter.setText(this.tvJob, memberDepAndJob);
            TextViewBindingAdapter.setText(this.tvName, memberUsername);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so field changes never trigger a rebind.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): member
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}

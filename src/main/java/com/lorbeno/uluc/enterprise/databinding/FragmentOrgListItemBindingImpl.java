/*
 * Shows one organisation in a list row: its logo, its name and an industry label. setOrg stores
 * the entity and sets dirty bit 0x1, and invalidateAll sets bit 0x2; both then ask for a rebind.
 * executeBindings takes a snapshot of those bits and clears them under the lock. If either bit was
 * set, it reads the entity's fields and pushes them to the three views. mDirtyFlags is the only
 * state these methods share.
 */
package com.lorbeno.uluc.enterprise.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorbeno.uluc.enterprise.BR;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity;

/**
 * Binds org to the row: round logo (organisation placeholder), name, and the industry name, or
 * the industry of the basic info when the name is missing.
 */
public class FragmentOrgListItemBindingImpl extends FragmentOrgListItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentOrgListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The bindings array holds the layout's four views: index 0 is the root LinearLayout, and
        // indexes 1 to 3 are passed on as the logo, name and type views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentOrgListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.ivLogo.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvName.setTag(null);
        this.tvType.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass still binds, even before any org is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: any earlier bit is replaced, and executeBindings tests
                // both bits together, so either one causes the same full rebind.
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
        // Any other variable id returns false, which tells the caller that this row does not
        // declare that variable.
        if (BR.org == variableId) {
            setOrg((OrgInfoEntity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setOrg(@Nullable OrgInfoEntity Org) {
        this.mOrg = Org;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.org);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together means a setOrg that lands during binding sets
            // a fresh bit and schedules another pass, and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String orgLogoPath = null;
        String orgOrganizationName = null;
        String orgIndustryName = null;
        OrgInfoEntity.HfOrganizationBasicInfoEntity orgHfOrganizationBasicInfo = null;
        String orgHfOrganizationBasicInfoIndustry = null;
        String orgIndustryNameJavaLangObjectNullOrgHfOrganizationBasicInfoIndustry = null;
        OrgInfoEntity org = mOrg;

        if ((dirtyFlags & 0x3L) != 0) {
                // With org null every value stays null, so both texts are cleared and setImage
                // gets a null path together with the placeholder resource.
                if (org != null) {
                    // read org.logoPath
                    orgLogoPath = org.getLogoPath();
                    // read org.organizationName
                    orgOrganizationName = org.getOrganizationName();
                    // read org.industryName
                    orgIndustryName = org.getIndustryName();
                    // read org.hfOrganizationBasicInfo
                    orgHfOrganizationBasicInfo = org.getHfOrganizationBasicInfo();
                }
                if (orgHfOrganizationBasicInfo != null) {
                    // read org.hfOrganizationBasicInfo.industry
                    orgHfOrganizationBasicInfoIndustry = orgHfOrganizationBasicInfo.getIndustry();
                }
                // org.industryName ?? org.hfOrganizationBasicInfo.industry
                orgIndustryNameJavaLangObjectNullOrgHfOrganizationBasicInfoIndustry = ((orgIndustryName) != (null)) ? (orgIndustryName) : (orgHfOrganizationBasicInfoIndustry);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            com.lorbeno.uluc.enterprise.databinding.CustomBindingAdapter.setImage(this.ivLogo, orgLogoPath, true, R.mipmap.orgnanization_1);
            TextViewBindingAdapter.setText(this.tvName, orgOrganizationName);
            TextViewBindingAdapter.setText(this.tvType, orgIndustryNameJavaLangObjectNullOrgHfOrganizationBasicInfoIndustry);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so changes inside org do not rebind the row; setOrg
        // must be called again.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): org
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}

/*
 * Turns layout ids and view tags into binding objects for five item and group layouts.
 * getDataBinder maps a layout id to a local constant through INTERNAL_LAYOUT_ID_LOOKUP, then
 * checks the root view's tag against the expected "layout/<name>_0" string before building the
 * matching binding. getLayoutId runs the other way, from tag string to layout id, while
 * convertBrIdToString maps the BR numbers to their names. collectDependencies adds one further
 * mapper from the data binding library.
 */
package com.lorbeno.uluc.enterprise;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorbeno.uluc.enterprise.databinding.ActivityOrgInfoMemaneItemBindingImpl;
import com.lorbeno.uluc.enterprise.databinding.ActivityOrgMemberItemBindingImpl;
import com.lorbeno.uluc.enterprise.databinding.FragmentOrgListItemBindingImpl;
import com.lorbeno.uluc.enterprise.databinding.FragmentOrgListKindBindingImpl;
import com.lorbeno.uluc.enterprise.databinding.OrgTreeGroupBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so the ">
   * 0" test in getDataBinder separates known layouts from unknown ones.
   */
  private static final int LAYOUT_ACTIVITYORGINFOMEMANEITEM = 1;

  private static final int LAYOUT_ACTIVITYORGMEMBERITEM = 2;

  private static final int LAYOUT_FRAGMENTORGLISTITEM = 3;

  private static final int LAYOUT_FRAGMENTORGLISTKIND = 4;

  private static final int LAYOUT_ORGTREEGROUP = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorbeno.uluc.enterprise.R.layout.activity_org_info_memane_item, LAYOUT_ACTIVITYORGINFOMEMANEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorbeno.uluc.enterprise.R.layout.activity_org_member_item, LAYOUT_ACTIVITYORGMEMBERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorbeno.uluc.enterprise.R.layout.fragment_org_list_item, LAYOUT_FRAGMENTORGLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorbeno.uluc.enterprise.R.layout.fragment_org_list_kind, LAYOUT_FRAGMENTORGLISTKIND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorbeno.uluc.enterprise.R.layout.org_tree_group, LAYOUT_ORGTREEGROUP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0, skips the whole block and falls through to the final null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag fails here, before any tag comparison.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYORGINFOMEMANEITEM: {
          // For example, fragment_org_list_item maps to 3 and its view must carry the tag
          // "layout/fragment_org_list_item_0". A different tag throws rather than returning null.
          if ("layout/activity_org_info_memane_item_0".equals(tag)) {
            return new ActivityOrgInfoMemaneItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_org_info_memane_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYORGMEMBERITEM: {
          if ("layout/activity_org_member_item_0".equals(tag)) {
            return new ActivityOrgMemberItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_org_member_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTORGLISTITEM: {
          if ("layout/fragment_org_list_item_0".equals(tag)) {
            return new FragmentOrgListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_org_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTORGLISTKIND: {
          if ("layout/fragment_org_list_kind_0".equals(tag)) {
            return new FragmentOrgListKindBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_org_list_kind is invalid. Received: " + tag);
        }
        case  LAYOUT_ORGTREEGROUP: {
          if ("layout/org_tree_group_0".equals(tag)) {
            return new OrgTreeGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for org_tree_group is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is none of the five in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty view array returns null before any lookup, so views[0] below is never read
    // out of range.
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is examined; an untagged first view of a known layout throws.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A missing key returns 0 instead of unboxing null.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 6.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the same seven id-to-name pairs as BR, so both must change together when a property is
   * added.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "org");
      sKeys.put(2, "name");
      sKeys.put(3, "count");
      sKeys.put(4, "member");
      sKeys.put(5, "group_type");
      sKeys.put(6, "title");
    }
  }

  /**
   * The keys are the same tag strings that getDataBinder compares against. This table,
   * INTERNAL_LAYOUT_ID_LOOKUP and the switch must all list the same five layouts.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_org_info_memane_item_0", com.lorbeno.uluc.enterprise.R.layout.activity_org_info_memane_item);
      sKeys.put("layout/activity_org_member_item_0", com.lorbeno.uluc.enterprise.R.layout.activity_org_member_item);
      sKeys.put("layout/fragment_org_list_item_0", com.lorbeno.uluc.enterprise.R.layout.fragment_org_list_item);
      sKeys.put("layout/fragment_org_list_kind_0", com.lorbeno.uluc.enterprise.R.layout.fragment_org_list_kind);
      sKeys.put("layout/org_tree_group_0", com.lorbeno.uluc.enterprise.R.layout.org_tree_group);
    }
  }
}

/*
 * Maps layout tags and layout resource ids to the binding classes for four activity layouts, and
 * maps BR numbers back to their names. getLayoutId turns a tag string into a layout resource id
 * through InnerLayoutIdLookup. getDataBinder turns that resource id into a local number from 1 to
 * 4 and checks the root view's tag before it builds the matching binding. convertBrIdToString
 * reads InnerBrLookup, whose entries mirror the BR constants, and collectDependencies adds the
 * base adapters mapper.
 */
package com.beltador.fitnesscentral;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.beltador.fitnesscentral.databinding.ActivityDashboardBindingImpl;
import com.beltador.fitnesscentral.databinding.ActivityEditProfileBindingImpl;
import com.beltador.fitnesscentral.databinding.ActivityPlansBindingImpl;
import com.beltador.fitnesscentral.databinding.ActivityProfileBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 so that 0, which SparseIntArray.get returns for a missing key, can
   * only mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYDASHBOARD = 1;

  private static final int LAYOUT_ACTIVITYEDITPROFILE = 2;

  private static final int LAYOUT_ACTIVITYPLANS = 3;

  private static final int LAYOUT_ACTIVITYPROFILE = 4;

  /**
   * Keys are R.layout resource ids; the capacity of 4 matches the four layouts put in the static
   * block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dashboard, LAYOUT_ACTIVITYDASHBOARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit_profile, LAYOUT_ACTIVITYEDITPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_plans, LAYOUT_ACTIVITYPLANS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profile, LAYOUT_ACTIVITYPROFILE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.activity_plans gives 3, while a layout that was not registered gives 0 and
    // falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag must name this exact layout variant; a known layout whose tag names
      // anything else throws IllegalArgumentException instead of building a binding.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDASHBOARD: {
          if ("layout/activity_dashboard_0".equals(tag)) {
            return new ActivityDashboardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dashboard is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITPROFILE: {
          if ("layout/activity_edit_profile_0".equals(tag)) {
            return new ActivityEditProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPLANS: {
          if ("layout/activity_plans_0".equals(tag)) {
            return new ActivityPlansBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_plans is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFILE: {
          if ("layout/activity_profile_0".equals(tag)) {
            return new ActivityProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup; for a known layout only the first
    // view's tag is checked, and this overload builds no binding.
    if(views == null || views.length == 0) {
      return null;
    }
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
    // A null tag maps to 0, the same value an unknown tag gets, because HashMap.get returns null
    // for a missing key.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any number outside 0 to 30.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The name is fully qualified because the library mapper has the same simple name as this
    // class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * This table sits in a nested class, so under Java's class initialization its 31 entries are
   * filled only when convertBrIdToString first touches it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(31);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "activate_membership");
      sKeys.put(2, "address");
      sKeys.put(3, "available");
      sKeys.put(4, "checkins");
      sKeys.put(5, "color");
      sKeys.put(6, "count");
      sKeys.put(7, "dashboard");
      sKeys.put(8, "dob");
      sKeys.put(9, "email");
      sKeys.put(10, "end_date");
      sKeys.put(11, "firstName");
      sKeys.put(12, "full_name");
      sKeys.put(13, "gender");
      sKeys.put(14, "gym_id");
      sKeys.put(15, "gym_member_no");
      sKeys.put(16, "gym_plan_id");
      sKeys.put(17, "id");
      sKeys.put(18, "is_recurring");
      sKeys.put(19, "lastName");
      sKeys.put(20, "next_billing");
      sKeys.put(21, "phone");
      sKeys.put(22, "picture_url");
      sKeys.put(23, "plan");
      sKeys.put(24, "plan_name");
      sKeys.put(25, "profile");
      sKeys.put(26, "recurring_amount");
      sKeys.put(27, "referral_code");
      sKeys.put(28, "reserved");
      sKeys.put(29, "status");
      sKeys.put(30, "token");
    }
  }

  /**
   * The keys are the same tag strings getDataBinder compares against, so any tag that getLayoutId
   * resolves also passes that check.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_dashboard_0", com.beltador.fitnesscentral.R.layout.activity_dashboard);
      sKeys.put("layout/activity_edit_profile_0", com.beltador.fitnesscentral.R.layout.activity_edit_profile);
      sKeys.put("layout/activity_plans_0", com.beltador.fitnesscentral.R.layout.activity_plans);
      sKeys.put("layout/activity_profile_0", com.beltador.fitnesscentral.R.layout.activity_profile);
    }
  }
}

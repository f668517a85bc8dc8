/*
 * Keeps four text views of the dashboard layout in step with one DashboardData object. Setting the
 * object registers this binding as its observer, sets the single dirty bit and requests a rebind.
 * A change event for any of the listed properties sets the same bit. When the rebind runs,
 * executeBindings clears the bit, reads the four getters and writes each string to its view, so
 * any change refreshes all four views.
 */
package com.beltador.fitnesscentral.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.beltador.fitnesscentral.BR;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.models.DashboardData;

/**
 * Fills the views of layout/activity_dashboard from the DashboardData bound as "dashboard", and again whenever one
 * of the bound properties notifies a change.
 */
public class ActivityDashboardBindingImpl extends ActivityDashboardBinding {
  /**
   * Maps each layout view id to its slot in the bindings array. Slots 1 to 4 hold the text views,
   * so mapBindings is asked for 5 slots to make index 4 valid.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.checkins_count, 1);
    sViewsWithIds.put(R.id.available_count, 2);
    sViewsWithIds.put(R.id.reserved_count, 3);
    sViewsWithIds.put(R.id.inventory_count, 4);
  }

  private final TextView mboundView1;
  private final TextView mboundView2;
  private final TextView mboundView3;
  private final TextView mboundView4;

  // Bit 0x1 marks every binding dirty; the views are few, so they are all refreshed together.
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityDashboardBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ActivityDashboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 gives one observable slot, id 0, which setDashboard fills with the
    // dashboard object.
    super(bindingComponent, root, 1);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView4 = (TextView) bindings[4];
    setRootTag(root);
    // Replaces the all-ones start value with 0x1 and schedules the first pass, so the views are
    // filled even if setDashboard is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.dashboard == variableId) {
      setDashboard((DashboardData) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setDashboard(DashboardData dashboard) {
    // Moves the property-change listener from any earlier DashboardData to this one, so edits to a
    // replaced object no longer reach onFieldChange.
    updateRegistration(0, dashboard);
    this.mDashboard = dashboard;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.dashboard);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is not checked because slot 0 is the only observed object. Returning true makes
    // the base class schedule a rebind; any other property id leaves the views untouched.
    if (fieldId == BR._all || fieldId == BR.checkins || fieldId == BR.available || fieldId == BR.reserved || fieldId == BR.count) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Cleared before the values are read, so a change that arrives while the views are being
      // written sets the bit again and triggers one more pass rather than being lost.
      mDirtyFlags = 0;
    }
    DashboardData dashboard = mDashboard;
    String checkins = null;
    String available = null;
    String reserved = null;
    String count = null;
    // With no dashboard bound, all four strings stay null and each view is given null text.
    if (dashboard != null) {
      checkins = dashboard.getCheckins();
      available = dashboard.getAvailable();
      reserved = dashboard.getReserved();
      count = dashboard.getCount();
    }
    TextViewBindingAdapter.setText(this.mboundView1, checkins);
    TextViewBindingAdapter.setText(this.mboundView2, available);
    TextViewBindingAdapter.setText(this.mboundView3, reserved);
    TextViewBindingAdapter.setText(this.mboundView4, count);
  }
}

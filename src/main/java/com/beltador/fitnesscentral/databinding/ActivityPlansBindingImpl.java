/*
 * Keeps five text views of the plans layout in step with one PlanData object: name, status,
 * recurring amount, next billing date and end date. setPlan observes the object, sets the single
 * dirty bit and requests a rebind. A change notice for any of those five properties sets the same
 * bit. executeBindings then clears it and refreshes all five views together from the current plan.
 */
package com.beltador.fitnesscentral.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.beltador.fitnesscentral.BR;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.models.PlanData;

/**
 * Fills the views of layout/activity_plans from the PlanData bound as "plan", and again whenever one
 * of the bound properties notifies a change.
 */
public class ActivityPlansBindingImpl extends ActivityPlansBinding {
  /**
   * Five views fill slots 1 to 5, so mapBindings is asked for 6 slots to make index 5 valid.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.plan_title, 1);
    sViewsWithIds.put(R.id.plan_status_text, 2);
    sViewsWithIds.put(R.id.plan_amount, 3);
    sViewsWithIds.put(R.id.next_billing, 4);
    sViewsWithIds.put(R.id.expiry_date, 5);
  }

  private final TextView mboundView1;
  private final TextView mboundView2;
  private final TextView mboundView3;
  private final TextView mboundView4;
  private final TextView mboundView5;

  // Bit 0x1 marks every binding dirty; the views are few, so they are all refreshed together.
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityPlansBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private ActivityPlansBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 reserves observed slot 0 for the plan.
    super(bindingComponent, root, 1);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView5 = (TextView) bindings[5];
    setRootTag(root);
    // Turns the all-ones start value into 0x1 and schedules the first pass, so the views are
    // written even before setPlan is called.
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
    if (BR.plan == variableId) {
      setPlan((PlanData) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setPlan(PlanData plan) {
    // Moves the listener from any earlier PlanData to the new one, and to none when plan is null.
    updateRegistration(0, plan);
    this.mPlan = plan;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    // Notifies the binding's own listeners that the "plan" variable changed, before the rebind is
    // requested.
    notifyPropertyChanged(BR.plan);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Any of the five property ids or BR._all sets the one dirty bit, and returning true makes the
    // base class schedule the pass. Other ids are ignored.
    if (fieldId == BR._all || fieldId == BR.plan_name || fieldId == BR.status || fieldId == BR.recurring_amount || fieldId == BR.next_billing || fieldId == BR.end_date) {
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
      // Cleared before the plan is read, so a change made during the pass sets the bit again and
      // the views catch up on the next pass.
      mDirtyFlags = 0;
    }
    PlanData plan = mPlan;
    String plan_name = null;
    String status = null;
    String recurring_amount = null;
    String next_billing = null;
    String end_date = null;
    // Without a plan all five strings stay null. For example, unbinding with setPlan(null) passes
    // null to every view.
    if (plan != null) {
      plan_name = plan.getPlan_name();
      status = plan.getStatus();
      recurring_amount = plan.getRecurring_amount();
      next_billing = plan.getNext_billing();
      end_date = plan.getEnd_date();
    }
    // The view order matches slots 1 to 5: plan_title gets the name and expiry_date gets the end
    // date.
    TextViewBindingAdapter.setText(this.mboundView1, plan_name);
    TextViewBindingAdapter.setText(this.mboundView2, status);
    TextViewBindingAdapter.setText(this.mboundView3, recurring_amount);
    TextViewBindingAdapter.setText(this.mboundView4, next_billing);
    TextViewBindingAdapter.setText(this.mboundView5, end_date);
  }
}

/*
 * Shows a member's name, email and referral code from a UserDetails object bound as the profile.
 * Setting the profile observes it and requests a rebind. A change notice for any of those three
 * properties sets the single dirty bit, and executeBindings refreshes all three views at once.
 */
package com.beltador.fitnesscentral.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.beltador.fitnesscentral.BR;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.models.UserDetails;

/**
 * Fills the views of layout/activity_profile from the UserDetails bound as "profile", and again whenever one
 * of the bound properties notifies a change.
 */
public class ActivityProfileBindingImpl extends ActivityProfileBinding {
  /**
   * Three views fill slots 1 to 3, so mapBindings is asked for 4 slots.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.profile_name, 1);
    sViewsWithIds.put(R.id.profile_email, 2);
    sViewsWithIds.put(R.id.profile_referral_code, 3);
  }

  private final TextView mboundView1;
  private final TextView mboundView2;
  private final TextView mboundView3;

  // Bit 0x1 marks every binding dirty; the views are few, so they are all refreshed together.
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityProfileBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private ActivityProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Observed slot 0 holds the profile; it is the binding's only observed object.
    super(bindingComponent, root, 1);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView3 = (TextView) bindings[3];
    setRootTag(root);
    // Resets the flags to 0x1 and schedules a first pass, so the views are filled even before a
    // profile arrives.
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
    if (BR.profile == variableId) {
      setProfile((UserDetails) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setProfile(UserDetails profile) {
    // Moves the change listener from any earlier profile to the new one, so only the current
    // profile's notices can set the dirty bit.
    updateRegistration(0, profile);
    this.mProfile = profile;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.profile);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only these three property ids and BR._all matter here. A notice for phone or address, which
    // this layout does not show, returns false and causes no rebind.
    if (fieldId == BR._all || fieldId == BR.full_name || fieldId == BR.email || fieldId == BR.referral_code) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // The bit is cleared before the profile is read, so a notice arriving during the pass leads to
    // another pass rather than stale text.
    synchronized (this) {
      mDirtyFlags = 0;
    }
    UserDetails profile = mProfile;
    String full_name = null;
    String email = null;
    String referral_code = null;
    // With no profile bound, each of the three views is given null text.
    if (profile != null) {
      full_name = profile.getFull_name();
      email = profile.getEmail();
      referral_code = profile.getReferral_code();
    }
    TextViewBindingAdapter.setText(this.mboundView1, full_name);
    TextViewBindingAdapter.setText(this.mboundView2, email);
    TextViewBindingAdapter.setText(this.mboundView3, referral_code);
  }
}

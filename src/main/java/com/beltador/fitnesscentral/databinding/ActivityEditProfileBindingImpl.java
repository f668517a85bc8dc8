/*
 * Writes a UserDetails object into the four fields of the profile editing form: name and date of
 * birth as text views, phone and address as editable fields. setProfile observes the object and
 * requests a rebind. A change notice for name, phone, dob or address sets the one dirty bit, and
 * executeBindings then copies all four values into the views in a single pass.
 */
package com.beltador.fitnesscentral.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.beltador.fitnesscentral.BR;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.models.UserDetails;

/**
 * Fills the views of layout/activity_edit_profile from the UserDetails bound as "profile", and again whenever one
 * of the bound properties notifies a change.
 */
public class ActivityEditProfileBindingImpl extends ActivityEditProfileBinding {
  /**
   * Slots 2 and 4 are EditTexts and slots 1 and 3 are TextViews; the casts in the private
   * constructor depend on this order matching the view types in the layout.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.edit_name, 1);
    sViewsWithIds.put(R.id.edit_phone, 2);
    sViewsWithIds.put(R.id.edit_dob, 3);
    sViewsWithIds.put(R.id.edit_address, 4);
  }

  private final TextView mboundView1;
  private final EditText mboundView2;
  private final TextView mboundView3;
  private final EditText mboundView4;

  // Bit 0x1 marks every binding dirty; the views are few, so they are all refreshed together.
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityEditProfileBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ActivityEditProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed slot, id 0, holds the profile.
    super(bindingComponent, root, 1);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView2 = (EditText) bindings[2];
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView4 = (EditText) bindings[4];
    setRootTag(root);
    // Resets the flags to 0x1 and schedules the first fill before the caller has bound any
    // profile.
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
    // Swaps the listener from any earlier profile to this one, so only the current object's
    // changes mark the views dirty.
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
    // These ids are the ones the data binding compiler derives from UserDetails' @Bindable
    // getters, such as getFull_name giving full_name. A change to any other property, for example
    // email, is ignored here.
    if (fieldId == BR._all || fieldId == BR.full_name || fieldId == BR.phone || fieldId == BR.dob || fieldId == BR.address) {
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
      // Clearing first means a change that lands while the views are being written sets the bit
      // again and causes another pass.
      mDirtyFlags = 0;
    }
    UserDetails profile = mProfile;
    String full_name = null;
    String phone = null;
    String dob = null;
    String address = null;
    // A null profile leaves all four values null, and that null is what each view receives.
    if (profile != null) {
      full_name = profile.getFull_name();
      phone = profile.getPhone();
      dob = profile.getDob();
      address = profile.getAddress();
    }
    // Each rebind writes the stored values over anything typed into phone and address. UserDetails
    // has no setters, so in practice this happens only when a profile is set or the binding is
    // invalidated.
    TextViewBindingAdapter.setText(this.mboundView1, full_name);
    TextViewBindingAdapter.setText(this.mboundView2, phone);
    TextViewBindingAdapter.setText(this.mboundView3, dob);
    TextViewBindingAdapter.setText(this.mboundView4, address);
  }
}

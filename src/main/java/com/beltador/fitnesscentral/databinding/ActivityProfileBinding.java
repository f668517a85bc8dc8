package com.beltador.fitnesscentral.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltador.fitnesscentral.models.UserDetails;

/**
 * Binding of layout/activity_profile, in the form the data binding compiler generates: the
 * "profile" variable of the layout.
 */
public abstract class ActivityProfileBinding extends ViewDataBinding {
  @Bindable
  protected UserDetails mProfile;

  protected ActivityProfileBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setProfile(UserDetails profile);
}

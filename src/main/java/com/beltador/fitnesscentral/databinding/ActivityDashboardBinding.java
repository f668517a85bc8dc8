package com.beltador.fitnesscentral.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltador.fitnesscentral.models.DashboardData;

/**
 * Binding of layout/activity_dashboard, in the form the data binding compiler generates: the
 * "dashboard" variable of the layout.
 */
public abstract class ActivityDashboardBinding extends ViewDataBinding {
  @Bindable
  protected DashboardData mDashboard;

  protected ActivityDashboardBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setDashboard(DashboardData dashboard);
}

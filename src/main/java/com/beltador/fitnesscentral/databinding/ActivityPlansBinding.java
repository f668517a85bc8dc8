package com.beltador.fitnesscentral.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltador.fitnesscentral.models.PlanData;

/**
 * Binding of layout/activity_plans, in the form the data binding compiler generates: the
 * "plan" variable of the layout.
 */
public abstract class ActivityPlansBinding extends ViewDataBinding {
  @Bindable
  protected PlanData mPlan;

  protected ActivityPlansBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setPlan(PlanData plan);
}

/*
 * Observable holder for one membership plan's fields, exposed to data binding. id is the only
 * long, and every other value, including dates, amounts and the recurring flag, is a string. Each
 * @Bindable getter yields a generated BR id named after the property, and each setter writes the
 * field and then fires notifyPropertyChanged with that id, so bound views redraw. The constructor
 * sets all ten fields without notifying.
 */
package com.beltador.fitnesscentral.models;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.beltador.fitnesscentral.BR;

import java.io.Serializable;

public class PlanData extends BaseObservable implements Serializable {
    private long id;
    private String gym_id;
    private String gym_plan_id;
    private String next_billing;
    private String end_date;
    private String status;
    private String plan_name;
    private String recurring_amount;
    private String color;
    private String is_recurring;

    /**
     * Takes ten positional arguments in field order, nine of them strings. A swapped pair of
     * strings still compiles, so callers must match this order exactly.
     */
    public PlanData(long id, String gym_id, String gym_plan_id, String next_billing, String end_date, String status,
                    String plan_name, String recurring_amount, String color, String is_recurring) {
        this.id = id;
        this.gym_id = gym_id;
        this.gym_plan_id = gym_plan_id;
        this.next_billing = next_billing;
        this.end_date = end_date;
        this.status = status;
        this.plan_name = plan_name;
        this.recurring_amount = recurring_amount;
        this.color = color;
        this.is_recurring = is_recurring;
    }

    @Bindable
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        // The BR name comes from the getter with "get" dropped and the next letter lowercased:
        // getId gives id, and getGym_plan_id gives gym_plan_id.
        notifyPropertyChanged(BR.id);
    }

    @Bindable
    public String getGym_id() {
        return gym_id;
    }

    public void setGym_id(String gym_id) {
        this.gym_id = gym_id;
        notifyPropertyChanged(BR.gym_id);
    }

    @Bindable
    public String getGym_plan_id() {
        return gym_plan_id;
    }

    public void setGym_plan_id(String gym_plan_id) {
        this.gym_plan_id = gym_plan_id;
        notifyPropertyChanged(BR.gym_plan_id);
    }

    @Bindable
    public String getNext_billing() {
        return next_billing;
    }

    public void setNext_billing(String next_billing) {
        this.next_billing = next_billing;
        notifyPropertyChanged(BR.next_billing);
    }

    @Bindable
    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
        notifyPropertyChanged(BR.end_date);
    }

    @Bindable
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        notifyPropertyChanged(BR.status);
    }

    @Bindable
    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
        notifyPropertyChanged(BR.plan_name);
    }

    @Bindable
    public String getRecurring_amount() {
        return recurring_amount;
    }

    public void setRecurring_amount(String recurring_amount) {
        this.recurring_amount = recurring_amount;
        notifyPropertyChanged(BR.recurring_amount);
    }

    @Bindable
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
        notifyPropertyChanged(BR.color);
    }

    @Bindable
    public String getIs_recurring() {
        return is_recurring;
    }

    public void setIs_recurring(String is_recurring) {
        this.is_recurring = is_recurring;
        // is_recurring is stored as the string it was given; nothing here turns it into a boolean.
        notifyPropertyChanged(BR.is_recurring);
    }
}

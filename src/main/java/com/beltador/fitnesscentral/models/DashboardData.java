package com.beltador.fitnesscentral.models;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.io.Serializable;

/**
 * Observable dashboard counters held as strings. Each setter refreshes the bindings of its own
 * property.
 */
public class DashboardData extends BaseObservable implements Serializable {

    private String checkins;
    private String available;
    private String reserved;
    private String count;

    public DashboardData(String checkins, String available, String reserved, String count) {
        this.checkins = checkins;
        this.available = available;
        this.reserved = reserved;
        this.count = count;
    }

    @Bindable
    public String getCheckins() {
        return checkins;
    }

    // Numeric arguments are the generated data binding property ids
    public void setCheckins(String checkins) {
        this.checkins = checkins;
        // These ids are fixed literals, so they must match the generated BR values for each
        // property name.
        notifyPropertyChanged(4);
    }

    @Bindable
    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
        notifyPropertyChanged(3);
    }

    @Bindable
    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
        notifyPropertyChanged(28);
    }

    @Bindable
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
        notifyPropertyChanged(6);
    }
}

/*
 * Observable holder for four dashboard strings used through data binding. Each getter is
 * @Bindable, and each setter stores the value and then calls notifyPropertyChanged with the
 * matching generated BR id, so bound views refresh. Serializable lets the whole object be passed
 * as one value.
 */
package com.beltador.fitnesscentral.models;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.beltador.fitnesscentral.BR;

import java.io.Serializable;

public class DashboardData extends BaseObservable implements Serializable {

    private String checkins;
    private String available;
    private String reserved;
    private String count;

    /**
     * The constructor assigns fields without notifying, so bound views read these values when they
     * bind. Later changes must go through the setters to reach those views.
     */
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

    public void setCheckins(String checkins) {
        this.checkins = checkins;
        notifyPropertyChanged(BR.checkins);
    }

    @Bindable
    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
        notifyPropertyChanged(BR.available);
    }

    @Bindable
    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
        notifyPropertyChanged(BR.reserved);
    }

    @Bindable
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
        notifyPropertyChanged(BR.count);
    }
}

/*
 * Holds one gym class entry as the fragments parse it from JSON, and converts it into a Parcel and
 * back. Every value except the id and the registered flag is a string, so counts such as the
 * registration count and the attendance cap arrive as text. writeToParcel and the Parcel
 * constructor must keep the same field order. CREATOR is what Android uses to rebuild instances,
 * singly or as arrays.
 */
package com.beltador.fitnesscentral.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassData implements Parcelable {
    private long class_id;
    private String class_name;
    private String recurring_days;
    private String start_time;
    /**
     * Filled from the classRegCount JSON key by the fragments.
     */
    private String reg_count;
    private String attendance_cap;
    private boolean registered;
    private String class_location;

    /**
     * The argument order puts class_location before registered, which differs from the Parcel
     * order, and callers pass both by position.
     */
    public ClassData(long class_id, String class_name, String recurring_days, String start_time, String reg_count,
                     String attendance_cap, String class_location, boolean registered) {
        this.class_id = class_id;
        this.class_name = class_name;
        this.recurring_days = recurring_days;
        this.start_time = start_time;
        this.reg_count = reg_count;
        this.attendance_cap = attendance_cap;
        this.registered = registered;
        this.class_location = class_location;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping any two reads would
     * put values into the wrong fields or misread the byte for registered.
     */
    protected ClassData(Parcel in) {
        class_id = in.readLong();
        class_name = in.readString();
        recurring_days = in.readString();
        start_time = in.readString();
        reg_count = in.readString();
        attendance_cap = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads as
        // true.
        registered = in.readByte() != 0;
        class_location = in.readString();
    }

    public static final Creator<ClassData> CREATOR = new Creator<ClassData>() {
        @Override
        public ClassData createFromParcel(Parcel in) {
            return new ClassData(in);
        }

        @Override
        public ClassData[] newArray(int size) {
            return new ClassData[size];
        }
    };

    public long getClass_id() {
        return class_id;
    }

    public void setClass_id(long class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getRecurring_days() {
        return recurring_days;
    }

    public void setRecurring_days(String recurring_days) {
        this.recurring_days = recurring_days;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getReg_count() {
        return reg_count;
    }

    public void setReg_count(String reg_count) {
        this.reg_count = reg_count;
    }

    public String getAttendance_cap() {
        return attendance_cap;
    }

    public void setAttendance_cap(String attendance_cap) {
        this.attendance_cap = attendance_cap;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public String getClass_location() {
        return class_location;
    }

    public void setClass_location(String class_location) {
        this.class_location = class_location;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(class_id);
        dest.writeString(class_name);
        dest.writeString(recurring_days);
        dest.writeString(start_time);
        dest.writeString(reg_count);
        dest.writeString(attendance_cap);
        dest.writeByte((byte) (registered ? 1 : 0));
        dest.writeString(class_location);
    }
}

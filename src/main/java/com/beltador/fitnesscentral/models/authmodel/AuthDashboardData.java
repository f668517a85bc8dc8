/*
 * Holds the dashboard figures that Gson maps from the login JSON: four counts, an inventory list
 * and a meta-info object, each bound to its snake_case key by @SerializedName. AuthModel carries
 * it under the dashboardData key, so it is filled whenever an AuthModel is parsed, including from
 * the JSON that Utilities stores after login. Serializable lets it be written with Java
 * serialization along with the AuthModel that holds it.
 */
package com.beltador.fitnesscentral.models.authmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AuthDashboardData implements Serializable
{

    /**
     * The counts are boxed Long, so each is null when its key is missing or is JSON null; unboxing
     * one without a check throws NullPointerException.
     */
    @SerializedName("member_water_count")
    @Expose
    private Long memberWaterCount;

    @SerializedName("checkins_this_month")
    @Expose
    private Long checkinsThisMonth;

    @SerializedName("available_classes")
    @Expose
    private Long availableClasses;

    @SerializedName("reserved_classes_count")
    @Expose
    private Long reservedClassesCount;

    /**
     * Stays null, not an empty list, when the key is absent from the JSON.
     */
    @SerializedName("inventory")
    @Expose
    private List<AuthInventory> inventory = null;

    @SerializedName("meta_info")
    @Expose
    private AuthMetaInfo metaInfo;

    public Long getCheckinsThisMonth() {
        return checkinsThisMonth;
    }

    public void setCheckinsThisMonth(Long checkinsThisMonth) {
        this.checkinsThisMonth = checkinsThisMonth;
    }

    public Long getAvailableClasses() {
        return availableClasses;
    }

    public void setAvailableClasses(Long availableClasses) {
        this.availableClasses = availableClasses;
    }

    public Long getReservedClassesCount() {
        return reservedClassesCount;
    }

    public void setReservedClassesCount(Long reservedClassesCount) {
        this.reservedClassesCount = reservedClassesCount;
    }

    public Long getMemberWaterCount() {
        return memberWaterCount;
    }

    public void setMemberWaterCount(Long memberWaterCount) {
        this.memberWaterCount = memberWaterCount;
    }

    public List<AuthInventory> getInventory() {
        return inventory;
    }

    public void setInventory(List<AuthInventory> inventory) {
        this.inventory = inventory;
    }

    public AuthMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(AuthMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }
}

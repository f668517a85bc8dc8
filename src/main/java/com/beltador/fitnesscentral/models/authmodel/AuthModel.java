/*
 * Root object of the login response as Gson reads it: the token, the user, dashboard figures, the
 * member's default gym location, the list of locations and a success flag. Utilities.saveLoginData
 * keeps the raw response text and getSavedLoginData parses it back into this class, so field names
 * and @SerializedName keys must keep matching that stored JSON for an earlier saved login to keep
 * loading.
 */
package com.beltador.fitnesscentral.models.authmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AuthModel implements Serializable
{

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("user")
    @Expose
    private AuthUser user;
    /**
     * Unlike its siblings this key is camelCase; changing it to dashboard_data would stop the
     * nested AuthDashboardData from being read.
     */
    @SerializedName("dashboardData")
    @Expose
    private AuthDashboardData dashboardData;
    @SerializedName("member_default_gym_location")
    @Expose
    private AuthMemberDefaultGymLocation memberDefaultGymLocation;
    @SerializedName("locations")
    @Expose
    private List<AuthLocation> locations;
    /**
     * Boxed, so null when the response omits success; a plain if on it throws NullPointerException
     * in that case.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public AuthUser getUser() {
        return user;
    }

    public void setUser(AuthUser user) {
        this.user = user;
    }

    public AuthDashboardData getDashboardData() {
        return dashboardData;
    }

    public void setDashboardData(AuthDashboardData dashboardData) {
        this.dashboardData = dashboardData;
    }

    /**
     *
     * @return
     * The memberDefaultGymLocation
     */
    public AuthMemberDefaultGymLocation getMemberDefaultGymLocation() {
        return memberDefaultGymLocation;
    }

    /**
     *
     * @param memberDefaultGymLocation
     * The member_default_gym_location
     */
    public void setMemberDefaultGymLocation(AuthMemberDefaultGymLocation memberDefaultGymLocation) {
        this.memberDefaultGymLocation = memberDefaultGymLocation;
    }

    public List<AuthLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<AuthLocation> locations) {
        this.locations = locations;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}

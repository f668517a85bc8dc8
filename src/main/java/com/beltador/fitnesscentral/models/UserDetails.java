/*
 * Holds one member's account and contact data. It is built in full by its constructor from parsed
 * JSON and read through getters. Every field is set only in the constructor, and the class has no
 * setters, so nothing in it fires a property change. Views bound to it refresh only when a new
 * object is bound.
 */
package com.beltador.fitnesscentral.models;

import androidx.databinding.Bindable;
import androidx.databinding.BaseObservable;

/**
 * The signed-in member, stored as JSON by Utilities.saveUser and bound as "profile" on the profile
 * screens. The member number is a boxed Long, so callers can test it for null.
 */
public class UserDetails extends BaseObservable {

    /**
     * The session token. EditProfile sends it with update-profile and copies it into the rebuilt
     * object, because that response is not read for a token.
     */
    private String token;
    private long id;
    private long gym_id;
    /**
     * The only boxed numeric field; the constructor's primitive long argument is auto-boxed into
     * it.
     */
    private Long gym_member_no;
    private String full_name;
    private String email;
    private String activate_membership;
    private String phone;
    private String gender;
    private String dob;
    private String address;
    private String picture_url;
    private String referral_code;
    private String first_name;
    private String last_name;
    private boolean waiver_checked;

    /**
     * Parameters map to fields one for one in order, except waiver_has_been_signed, which is
     * stored as waiver_checked.
     */
    public UserDetails(String token, long id, long gym_id, long gym_member_no, String full_name, String email,
                       String activate_membership, String phone, String gender, String dob, String address,
                       String picture_url, String referral_code, String first_name, String last_name,
                       boolean waiver_has_been_signed) {
        this.token = token;
        this.id = id;
        this.gym_id = gym_id;
        this.gym_member_no = gym_member_no;
        this.full_name = full_name;
        this.email = email;
        this.activate_membership = activate_membership;
        this.phone = phone;
        this.gender = gender;
        this.dob = dob;
        this.address = address;
        this.picture_url = picture_url;
        this.referral_code = referral_code;
        this.first_name = first_name;
        this.last_name = last_name;
        this.waiver_checked = waiver_has_been_signed;
    }

    @Bindable
    public String getToken() {
        return token;
    }

    @Bindable
    public long getId() {
        return id;
    }

    @Bindable
    public long getGym_id() {
        return gym_id;
    }

    @Bindable
    public Long getGym_member_no() {
        return gym_member_no;
    }

    @Bindable
    public String getFull_name() {
        return full_name;
    }

    @Bindable
    public String getEmail() {
        return email;
    }

    @Bindable
    public String getActivate_membership() {
        return activate_membership;
    }

    @Bindable
    public String getPhone() {
        return phone;
    }

    @Bindable
    public String getGender() {
        return gender;
    }

    @Bindable
    public String getDob() {
        return dob;
    }

    @Bindable
    public String getAddress() {
        return address;
    }

    @Bindable
    public String getPicture_url() {
        return picture_url;
    }

    @Bindable
    public String getReferral_code() {
        return referral_code;
    }

    /**
     * The compiler takes this property's name from the getter, so it is firstName rather than
     * first_name, unlike the underscore getters above.
     */
    @Bindable
    public String getFirstName() {
        return first_name;
    }

    @Bindable
    public String getLastName() {
        return last_name;
    }

    public boolean getWaiver_checked() {
        return waiver_checked;
    }
}

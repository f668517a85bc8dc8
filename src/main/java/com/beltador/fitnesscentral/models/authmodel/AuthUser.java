/*
 * Maps the login response's "user" object through Gson. Each snake_case key named in
 * @SerializedName fills the camelCase field beneath it. @Expose only has an effect when the Gson
 * instance is built to skip fields without it.
 */
package com.beltador.fitnesscentral.models.authmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "user" object of the login response. Boxed types stay null for absent keys.
 */
public class AuthUser implements Serializable
{

    /**
     * Long rather than long, so an absent or null "id" can be told apart from 0.
     */
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("gym_id")
    @Expose
    private Long gymId;
    @SerializedName("gym_member_no")
    @Expose
    private Long gymMemberNo;
    /**
     * Filled from "full_name"; without the annotation Gson would look for a key named "fullName".
     */
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("activate_membership")
    @Expose
    private String activateMembership;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("picture_url")
    @Expose
    private String pictureUrl;
    @SerializedName("referral_code")
    @Expose
    private String referralCode;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    /**
     * The waiver flag as a Boolean, so its value can be true, false or null.
     */
    @SerializedName("waiver_has_been_signed")
    @Expose
    private Boolean waiverHasBeenSigned;

}

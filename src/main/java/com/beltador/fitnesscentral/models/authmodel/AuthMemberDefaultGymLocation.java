/*
 * Maps the "id" and "name" keys of the member's home gym location through Gson. EditProfile turns
 * the id into the location_id it sends with a profile update.
 */
package com.beltador.fitnesscentral.models.authmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The member's home gym location, "member_default_gym_location" in the login response.
 */
public class AuthMemberDefaultGymLocation implements Serializable
{

    /**
     * Boxed, so a response without "id" leaves it null rather than 0.
     */
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}

/*
 * Carries the meta_info object of the dashboard JSON: a towel field kept as raw text rather than a
 * boolean, and a message string, both null when their keys are absent.
 */
package com.beltador.fitnesscentral.models.authmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthMetaInfo implements Serializable
{

    @SerializedName("is_with_a_towel")
    @Expose
    private String isWithATowel;
    @SerializedName("message")
    @Expose

    private String message;

    public String getIsWithATowel() {
        return isWithATowel;
    }

    public void setIsWithATowel(String isWithATowel) {
        this.isWithATowel = isWithATowel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}

/*
 * Holds the user's profile fields as Gson fills them from a JSON reply. Each field is bound to a
 * hyphenated key through @SerializedName. The class has getters only and no setters.
 */
package com.fensavan.chemistsolution.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user as the server sends it (getOTP and registration replies), filled by Gson.
 */
public class User {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * The JSON keys are hyphenated, so the annotation, not the field name, decides the mapping. A
     * field can be renamed without changing parsing, but changing the annotation's string breaks
     * it.
     */
    @SerializedName("store-name")
    @Expose
    private String storeName;
    @SerializedName("store-pincode")
    @Expose
    private String storePincode;
    @SerializedName("drug-license-number")
    @Expose
    private String drugLicenseNumber;
    @SerializedName("mobile-number")
    @Expose
    private String mobileNumber;
    @SerializedName("created-at")
    @Expose
    private String createdAt;
    @SerializedName("state")
    @Expose
    private String state;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStorePincode() {
        return storePincode;
    }

    public String getDrugLicenseNumber() {
        return drugLicenseNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * In the app's stored time format, "yyyy-MM-dd HH:mm:ss".
     */
    public String getCreatedAt() {
        // A plain string as received; Utils.getFirstDateFromString parses it and gives null if it
        // is not in that format.
        return createdAt;
    }

    public String getState() {
        return state;
    }
}

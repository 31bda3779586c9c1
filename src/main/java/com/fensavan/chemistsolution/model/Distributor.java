/*
 * Holds one distributor's contact details as strings. They are filled by the nine-argument
 * constructor, or left null by the empty one, and some can be changed later through setters.
 * Favourite status is kept as the text "true" or "false" rather than a boolean. The public type
 * field carries a view-type tag that defaults to view-type-normal.
 */
package com.fensavan.chemistsolution.model;

public class Distributor {
    private String mCompanyName;
    private String mContactName;
    private String mPhone;
    private String mShortAddress;
    private String mEmail;
    private String mLongAddress;
    private String mDistributorId;
    private String mTimeStamp;
    /**
     * Any value other than exactly "true" reads as not favourite. A null passed to the constructor
     * makes both isFav and toggleFav throw NullPointerException.
     */
    private String mIsFav = "false";
    public String type = "view-type-normal";

    public Distributor() {
    }

    /**
     * Argument order differs from field order: the id comes first and longAddress comes before
     * email. All nine arguments are Strings, so misplaced arguments still compile.
     */
    public Distributor(String distributorId, String companyName, String contactName, String phone, String shortAddress, String longAddress, String email, String timeStamp, String isFav) {
        mCompanyName = companyName;
        mContactName = contactName;
        mPhone = phone;
        mShortAddress = shortAddress;
        mLongAddress = longAddress;
        mEmail = email;
        mDistributorId = distributorId;
        mTimeStamp = timeStamp;
        mIsFav = isFav;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getShortAddress() {
        return mShortAddress;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getDistributorId() {
        return mDistributorId;
    }

    public void setDistributorId(String mDistributorId) {
        this.mDistributorId = mDistributorId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getLongAddress() {
        return mLongAddress;
    }

    public void setLongAddress(String mLongAddress) {
        this.mLongAddress = mLongAddress;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public boolean isFav() {
        return mIsFav.equals("true");
    }

    /**
     * Flips between the two strings, and any value other than "true", such as "yes", becomes
     * "true".
     */
    public void toggleFav() {
        if (mIsFav.equals("true"))
            mIsFav = "false";
        else
            mIsFav = "true";
    }
}

/*
 * Describes one product, which Gson maps from JSON through @SerializedName keys such as drug-id
 * and mrp, and which is passed between Android components as a Parcelable. The substitute and
 * favourite flags are stored as the strings "true"/"false" and are read as booleans by comparing
 * with "true". writeToParcel and the Parcel constructor must list the same fields in the same
 * order, because a Parcel holds values by position, not by name.
 */
package com.fensavan.chemistsolution.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product implements Parcelable{

    /**
     * serial, subsDifference, type and schemeId have no annotations, so Gson matches them, if at
     * all, only by their plain field names; none is tied to a hyphenated JSON key.
     */
    private int serial;
    @SerializedName("drug-id")
    @Expose
    private String drugId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("manufacturer")
    @Expose
    private String manufacturer;
    @SerializedName("manufacturer-id")
    @Expose
    private String manufacturerId;
    @SerializedName("mrp")
    @Expose
    private String mrp;
    /**
     * Gson creates instances through the public no-argument constructor, so this default and those
     * of isSubstitute and isFav remain when the JSON omits the key.
     */
    @SerializedName("scheme")
    @Expose
    private String scheme = "no-scheme";
    @SerializedName("start-date")
    @Expose
    private String startDate;
    @SerializedName("end-date")
    @Expose
    private String endDate;
    @SerializedName("pack-form")
    @Expose
    private String packForm;
    @SerializedName("rx-type")
    @Expose
    private String rxType;
    @SerializedName("product-type")
    @Expose
    private String productType;
    private String subsDifference;
    @SerializedName("is-substitute")
    @Expose
    private String isSubstitute = "false";
    @SerializedName("is-fav")
    @Expose
    private String isFav = "false";
    /**
     * Unlike the other flags, this one is a real boolean; it is not written to the Parcel, so it
     * is false after unparcelling.
     */
    @SerializedName("is-dummy")
    @Expose
    private boolean mIsDummy;
    @SerializedName("brand-name")
    @Expose
    private String brandName;
    public String type = "view-type-normal";
    public String schemeId;

    public Product() {
    }

    /**
     * Only the exact string "true" counts. A null isFav, such as one set from an explicit JSON
     * null, makes this throw NullPointerException.
     */
    public boolean isFav() {
        return isFav.equals("true");
    }

    public void toggleFav() {
        if (isFav.equals("true"))
            isFav = "false";
        else
            isFav = "true";
    }

    public String getDrugId() {
        return drugId;
    }

    public String getSchemeId(){
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setSerial(int s) {
        serial = s;
    }

    public int getSerial() {
        return serial;
    }

    public void setDrugId(String id) {
        this.drugId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * No method on this class resets the substitute flag, so once it is marked it stays "true" for
     * this object.
     */
    public void setAsSubstitute() {
        isSubstitute = "true";
    }

    public void setAsFavorite() {
        isFav = "true";
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isSubstitute() {
        return isSubstitute.equals("true");
    }

    public String getPackForm() {
        return packForm;
    }

    public void setPackForm(String packForm) {
        this.packForm = packForm;
    }

    public String getRxType() {
        return rxType;
    }

    public void setRxType(String rxType) {
        this.rxType = rxType;
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getSubsDifference() {
        return subsDifference;
    }

    public void setSubsDifference(String subsDifference) {
        this.subsDifference = subsDifference;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public boolean isDummy() {
        return mIsDummy;
    }

    public void setIsDummy(boolean isDummy) {
        this.mIsDummy = isDummy;
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes sixteen strings in a fixed order. serial, mIsDummy and type are not written, so a
        // copy rebuilt from the Parcel has serial 0, mIsDummy false and type view-type-normal from
        // the field initializer.
        dest.writeString(this.isSubstitute);
        dest.writeString(this.isFav);
        dest.writeString(this.brandName);
        dest.writeString(this.schemeId);
        dest.writeString(this.drugId);
        dest.writeString(this.name);
        dest.writeString(this.manufacturer);
        dest.writeString(this.manufacturerId);
        dest.writeString(this.mrp);
        dest.writeString(this.scheme);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.packForm);
        dest.writeString(this.rxType);
        dest.writeString(this.productType);
        dest.writeString(this.subsDifference);
    }

    /**
     * Must read in exactly the order writeToParcel wrote. Swapping two reads here silently swaps
     * those fields, for example name and manufacturer, since all are strings.
     */
    protected Product(Parcel in) {
        this.isSubstitute = in.readString();
        this.isFav = in.readString();
        this.brandName = in.readString();
        this.schemeId = in.readString();
        this.drugId = in.readString();
        this.name = in.readString();
        this.manufacturer = in.readString();
        this.manufacturerId = in.readString();
        this.mrp = in.readString();
        this.scheme = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.packForm = in.readString();
        this.rxType = in.readString();
        this.productType = in.readString();
        this.subsDifference = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild a Product from a Parcel, and uses
     * newArray when it unparcels arrays of products.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}

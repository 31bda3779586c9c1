/*
 * Holds one search result: its id, name, brand name, price, item type, company, product type and a
 * dummy flag. All are set by the constructor and each can be replaced through its own setter.
 * Every value except the dummy flag is a String, including the price, so it is kept exactly as
 * received with no numeric parsing.
 */
package com.fensavan.chemistsolution.model;

public class Search {
    private String mItemId;
    private String mItemName;
    private String mItemBrandName;
    private String mMrp;
    private String mItemType;
    private String mProductType;
    private String mCompanyName;
    /**
     * There is no no-argument constructor, so every instance receives all eight values at
     * creation.
     */
    private boolean mIsDummy;

    /**
     * Argument order differs from field order: companyName comes before productType. Both are
     * Strings, so swapping them in a call compiles without complaint and stores each in the
     * other's field.
     */
    public Search(String itemId, String itemName, String itemBrandName, String mrp, String itemType, String companyName, String productType, boolean isDummy) {
        mItemId = itemId;
        mItemName = itemName;
        mItemBrandName = itemBrandName;
        mMrp = mrp;
        mItemType = itemType;
        mCompanyName = companyName;
        mProductType = productType;
        mIsDummy = isDummy;
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public String getItemBrandName() {
        return mItemBrandName;
    }

    public void setItemBrandName(String mItemBrandName) {
        this.mItemBrandName = mItemBrandName;
    }

    public String getMrp() {
        return mMrp;
    }

    public void setMrp(String mMrp) {
        this.mMrp = mMrp;
    }

    public String getItemType() {
        return mItemType;
    }

    public void setItemType(String mItemType) {
        this.mItemType = mItemType;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public String getProductType() {
        return mProductType;
    }

    public void setProductType(String mProductType) {
        this.mProductType = mProductType;
    }

    public boolean isDummy() {
        return mIsDummy;
    }

    public void setIsDummy(boolean mIsDummy) {
        this.mIsDummy = mIsDummy;
    }
}

/*
 * Wraps one list of search suggestions. The list is kept as passed, not copied, so changes to it
 * show through getList.
 */
package com.fensavan.chemistsolution.model;

import java.util.ArrayList;

/**
 * One page of search suggestions.
 */
public class PageInfo {
    private ArrayList<Search> mList;

    public PageInfo(ArrayList<Search> list) {
        mList = list;
    }

    public ArrayList<Search> getList() {
        return mList;
    }
}

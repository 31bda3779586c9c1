package com.fensavan.chemistsolution.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when the list is scrolled to within VISIBLE_THRESHOLD rows of its end. It
 * calls again only after the list has grown, so a page that brings no rows ends the paging.
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Item count when the last load was asked for; true until the list grows past it.
     */
    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    private int mCurrentPage = 0;

    public RecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = mLinearLayoutManager.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            mCurrentPage++;
            onLoadMore(mCurrentPage, totalItemCount);
            mLoading = true;
        }
    }

    /**
     * currentPage counts the loads asked for, from 1; totalItemsCount is the list's size then.
     */
    public abstract void onLoadMore(int currentPage, int totalItemsCount);
}

/*
 * Callback that reports a clicked item's position together with its view.
 */
package com.fensavan.chemistsolution.ui.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position, View view);
}

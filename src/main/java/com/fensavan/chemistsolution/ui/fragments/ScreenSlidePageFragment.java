/*
 * Shows one onboarding image, chosen by the "position" argument. The fragment must be created with
 * arguments, because the bundle is read without a null check, and position must be 0 or 1 to index
 * the two-entry mImages table.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensavan.chemistsolution.R;

public class ScreenSlidePageFragment extends Fragment {


    ImageView iv;
    private static final int[] mImages = new int[]{
            R.drawable.ic_onboarding1,
            R.drawable.ic_onboarding3};

    public ScreenSlidePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
        iv = (ImageView) rootView.findViewById(R.id.fragment_image);

        Bundle bundle = getArguments();
        int pos = bundle.getInt("position");
        // Any other position throws ArrayIndexOutOfBoundsException here.
        iv.setImageDrawable(getResources().getDrawable(mImages[pos]));

        return rootView;
    }

}

/*
 * Shows two onboarding pages in a ViewPager. On the start button it stores app state 2, opens
 * LoginActivity and finishes itself.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.ui.adapters.TabPagerAdapter;
import com.fensavan.chemistsolution.ui.fragments.ScreenSlidePageFragment;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;

/**
 * Onboarding shown on the first launch: two slide pages, then sign-in. App state 2 is stored so
 * that SplashActivity opens LoginActivity on later launches.
 */
public class PromoActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // ScreenSlidePageFragment knows positions 0 and 1 only.
        for (int position = 0; position < 2; position++) {
            // Each page gets its position, 0 or 1, as an argument before it is added. The empty
            // title gives the pages no tab text.
            Fragment page = new ScreenSlidePageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            page.setArguments(args);
            adapter.addFragment(page, "");
        }
        ((ViewPager) findViewById(R.id.promo_pager)).setAdapter(adapter);
        findViewById(R.id.promo_start).setOnClickListener(this);
        // Sent on every creation, including after a rotation.
        AnalyticsHelper.getInstance().sendEvent("PROMO");
    }

    @Override
    public void onClick(View v) {
        // Written before LoginActivity starts; Utils.setAppState saves it with apply, which writes
        // it to disk in the background.
        Utils.setAppState(this, 2);
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes this screen from the back stack, so back from LoginActivity does not
        // return to the onboarding.
        finish();
        // Called after startActivity and finish so the slide animation applies to this transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}

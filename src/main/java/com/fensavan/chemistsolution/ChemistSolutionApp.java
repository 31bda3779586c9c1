package com.fensavan.chemistsolution;

import android.app.Application;

import com.fensavan.chemistsolution.utils.Utils;

/**
 * The application. It keeps itself for getInstance, which AnalyticsHelper reads for its context.
 */
public class ChemistSolutionApp extends Application {

    private static ChemistSolutionApp mInstance;

    public static ChemistSolutionApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public String getDeviceID() {
        return Utils.getDeviceId(this);
    }
}

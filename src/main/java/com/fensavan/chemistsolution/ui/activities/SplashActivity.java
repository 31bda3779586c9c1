/*
 * Acts as the launch screen. It first stops a duplicate launcher start and runs a one-time
 * first-install setup. It then asks the server for the latest version with the stored phone,
 * pincode and store name. On a reply, a failure or a parse error alike it calls splashViewFinish,
 * which chooses the next screen from the stored API key, promo flag and app state. The splash
 * stays up until that request completes or fails, and an ok reply's version and type are stored
 * through Utils before routing.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.BuildConfig;
import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;
import com.songline.uninstall.UninstallSession;
import com.songline.uninstall.segmentIO.Traits;
import com.songline.uninstall.segmentIO.UninstallAnalytics;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    @Bind(R.id.txtCompanyName) TextView txtCompanyName;
    @Bind(R.id.logo) ImageView logo;
    @Bind(R.id.splash_desc) TextView splashDesc;
    private static final long SPLASH_TIME_OUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // Avoid stacking a second launcher instance on top of an existing task
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                return;
            }
        }

        UninstallSession.init(SplashActivity.this, 1);

        // The flag defaults to true, so it reads true on the first run. It is then written as
        // false with a synchronous commit, so the identify calls run only once per install of the
        // app data.
        SharedPreferences settings = getSharedPreferences("notiphi_prefs", MODE_PRIVATE);
        boolean isFirstTimeInstall = settings.getBoolean("isFirstTimeInstall", true);
        if (isFirstTimeInstall) {
            UninstallAnalytics.with(SplashActivity.this).identify(new Traits().putEmail("YOUR_EMAIL_ID"));
            UninstallAnalytics.with(SplashActivity.this).identify(new Traits().putUsername("YOUR_USER_ID"));

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isFirstTimeInstall", false);
            editor.commit();
        }

        Utils.setCustomFontsForTextView(this, txtCompanyName, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(this, splashDesc, "fonts/Avenir-Heavy.ttf");

        init();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Makes later getIntent() calls return the newest intent instead of the one that created
        // the activity.
        setIntent(intent);
    }

    private void init() {
        DCApiAdapter.ReapService apiService = DCApiAdapter.getService();
        Call<ResponseBody> call = apiService.getVersion(
                Utils.getPhoneNumber(SplashActivity.this),
                Utils.getStorePincode(SplashActivity.this),
                Utils.getStoreName(SplashActivity.this),
                BuildConfig.VERSION_NAME,
                TAG);
        // Retrofit's enqueue runs the request in the background and delivers callbacks on the main
        // thread, so splashViewFinish can start activities.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx reply, body() is null. The resulting exception lands in the
                    // catch just like a JSON error, so every path still reaches splashViewFinish.
                    JSONObject res = new JSONObject(response.body().string());
                    // Any status other than "ok" leaves the stored version and type unchanged.
                    if (res.getString("status").equals("ok")) {
                        JSONObject data = res.getJSONObject("data");
                        Utils.setLatestVersion(SplashActivity.this, data.getString("version"));
                        Utils.setLatestVersionType(SplashActivity.this, data.getString("type"));
                    }
                    splashViewFinish();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException: " + e.getMessage());
                    splashViewFinish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                splashViewFinish();
            }
        });
    }

    /**
     * With an API key, the dashboard opens and this activity finishes. Otherwise the promo
     * is shown once, then login opens only when the app state is 2. In any other state nothing is
     * started and the splash just closes.
     */
    public void splashViewFinish() {
        AnalyticsHelper.getInstance().sendEvent("SPLASH");
        Log.d(TAG, "apikey present: " + (Utils.getApiKey(this) != null));
        if (Utils.getApiKey(this) != null) {
            startApp();
            finish();
        } else {
            if (!Utils.getPromoState(this)) {
                Intent intent = new Intent(this, PromoActivity.class);
                startActivity(intent);

                // The flag is set after the promo starts, so the next launch without a key skips
                // the promo and goes to the app-state check.
                Utils.setPromoState(this, true);
            } else {
                if (Utils.getAppState(SplashActivity.this) == 2) {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                }
            }
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }

    private void startApp() {
        // Only reached when an API key is stored. The extra records that the dashboard was opened
        // from the splash.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("Source", "Splash");
        startActivity(intent);
    }
}

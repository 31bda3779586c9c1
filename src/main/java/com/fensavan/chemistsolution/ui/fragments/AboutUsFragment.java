/*
 * Shows one text fetched from the server, chosen by the "key-aboutus-category" argument, above a
 * version label. onCreateView inflates the layout, finds and styles both views, then starts the
 * request through BaseFragment.enqueue, which puts a progress bar inside the root returned by
 * getRootView. BaseFragment's response handling calls onSuccess with the parsed JSON. Its retry
 * paths call onTryAgain, which sends the same request again.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.interfaces.ServerFragmentCallback;
import com.fensavan.chemistsolution.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AboutUsFragment extends BaseFragment implements ServerFragmentCallback {
    private static final String TAG = "AboutUsFragment";

    @Bind(R.id.agreement_text)
    TextView mTextView;
    @Bind(R.id.app_version)
    TextView appVersion;
    private String mType;
    private String mSource;
    View convertView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // convertView must be set before showText runs, because enqueue places its progress bar in
        // the view that getRootView returns.
        convertView = inflater.inflate(R.layout.fragment_agreement, container, false);
        // The argument picks the request: "policy", "terms" and "about-us" each send one, any
        // other value sends nothing, and a missing argument makes showText throw
        // NullPointerException.
        mType = getArguments().getString("key-aboutus-category");

        mTextView = (TextView)convertView.findViewById(R.id.agreement_text);
        appVersion = (TextView) convertView.findViewById(R.id.app_version);
        Utils.setCustomFontsForTextView(getActivity(), mTextView, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(getActivity(), appVersion, "fonts/Avenir-Roman.ttf");


        showText();
        // Binding after the manual lookups assigns the same two fields again through the generated
        // binder, using the same ids.
        ButterKnife.bind(this, convertView);
        return convertView;
    }

    private void showText() {
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        Call<ResponseBody> apiResponseCall;

        if(mType.equals("policy")) {
            apiResponseCall = service.getPrivacyPolicy(Utils.getApiKey(getActivity()));
            enqueue(apiResponseCall, true);
        }
        else if(mType.equals("terms")) {
            apiResponseCall = service.getTermsAndConditions(Utils.getApiKey(getActivity()));
            enqueue(apiResponseCall, true);
        }
        else if(mType.equals("about-us")) {
            apiResponseCall = service.getAboutUs(Utils.getApiKey(getActivity()));
            enqueue(apiResponseCall, true);
        }
    }

    @Override
    public void onTryAgain(int errorType) {
        Log.d(TAG, "onTryAgain");
        // errorType is ignored, because the request is rebuilt from mType alone, so network and
        // server failures are retried the same way.
        showText();
    }

    @Override
    public void onSuccess(JSONObject json) {
        Log.d(TAG, "onSuccess");
        try {
            // If "data" is missing, the JSONException is only logged and neither view changes,
            // since the version label is set after it.
            mTextView.setText(json.getString("data"));
            appVersion.setText("Version 3.1");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onError(String source) {

    }

    @Override
    public View getRootView() {
        // BaseFragment adds its progress bar and error page to this view.
        return convertView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views after the base class has dropped its cached root.
        ButterKnife.unbind(this);
    }
}

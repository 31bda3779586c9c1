/*
 * Lazily created singleton that forwards app events and stored user details to Mixpanel,
 * Crashlytics Answers, CleverTap and an UninstallAnalytics client. The constructor reads the
 * application context from ChemistSolutionApp, so that app instance must exist before the first
 * getInstance call. Events with attributes take one flat array of alternating keys and values.
 * sendEvent(name, attributes) checks that the array has an even length and then passes it on to
 * all four backends. When a phone number is stored, the Mixpanel and CleverTap sends also identify
 * the user by it and refresh profile fields such as last activity, total days, visit counts and
 * network type. identifyNewUser and registerSuperProperty copy the stored user details into
 * Mixpanel, and identifyNewUser then pushes them to CleverTap too.
 */
package com.fensavan.chemistsolution.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.fensavan.chemistsolution.ChemistSolutionApp;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.songline.uninstall.segmentIO.Properties;
import com.songline.uninstall.segmentIO.UninstallAnalytics;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {

    private final static String TAG = AnalyticsHelper.class.getSimpleName();
    /**
     * Created by the first getInstance call and then reused for the rest of the process.
     */
    private static AnalyticsHelper mInstance = null;
    /**
     * Application context taken in the constructor; every Utils lookup of stored user data reads
     * through it.
     */
    private Context mContext;
    private MixpanelAPI mMixPanel;
    /**
     * Stays null when initialiseCleverTapApi catches a metadata or permissions exception; the null
     * checks in the CleverTap send methods depend on this.
     */
    private CleverTapAPI mCleverTapApi;

    /**
     * The first call runs the constructor, which builds both the Mixpanel and the CleverTap
     * clients.
     */
    public static AnalyticsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsHelper();
        }
        return mInstance;
    }

    private static String getMixPanelToken() {
        return "YOUR_MIXPANEL_TOKEN";
    }

    /**
     * The context is set first because the Mixpanel and CleverTap setup both need it.
     */
    private AnalyticsHelper() {
        mContext = ChemistSolutionApp.getInstance().getApplicationContext();
        mMixPanel = MixpanelAPI.getInstance(mContext, getMixPanelToken());
        initialiseCleverTapApi(mContext);
    }

    public MixpanelAPI getMixpanelApi() {
        return mMixPanel;
    }

    /**
     * Does nothing when the Mixpanel client is missing.
     */
    public void flush() {
        if (mMixPanel != null) {
            mMixPanel.flush();
        }
    }

    /**
     * Identifies by phone number only when one is stored, so a blank identity is never set. It
     * then tracks the event with no properties and flushes at once instead of leaving it queued.
     */
    public void sendMixpanelEvent(String eventName) {
        if (mMixPanel != null) {
            if (!TextUtils.isEmpty(Utils.getPhoneNumber(mContext)))
                mMixPanel.identify(Utils.getPhoneNumber(mContext));
            mMixPanel.track(eventName, null);
            mMixPanel.flush();
        }
    }

    /**
     * Unlike the other backends there is no null guard here; the event goes straight to the
     * Answers singleton.
     */
    public void sendAnswersEvent(String eventName) {

        Answers.getInstance().logCustom(new CustomEvent(eventName));
    }


    /**
     * Pushes only the event name, with no properties, and only when CleverTap was initialised.
     */
    public void sendCleverTapEvent(String eventName) {

        if (mCleverTapApi != null) {
            if (!TextUtils.isEmpty(Utils.getPhoneNumber(mContext))) {
                mCleverTapApi.getCleverTapID();
            }
            mCleverTapApi.event.push(eventName);
        }
    }

    /**
     * Sends to three backends without attributes; the UninstallAnalytics client receives only
     * events sent with attributes.
     */
    public void sendEvent(String eventName) {
        sendMixpanelEvent(eventName);
        sendAnswersEvent(eventName);
        sendCleverTapEvent(eventName);
    }

    //<- string event params->
    public void sendMixPanelEvent(String eventName, String[] optionalAttributes) {
        // Pairs are read as key at i and value at i + 1, with each value passed through
        // Utils.replaceNull. For {"screen","Home"} the result is {"screen":"Home"}. An odd-length
        // array throws at i + 1 when this method is called directly, because only sendEvent checks
        // the length.
        if (mMixPanel != null) {
            JSONObject properties = new JSONObject();
            // A JSONException is logged and skips only that pair, and the loop goes on with the
            // next key.
            for (int i = 0; i < optionalAttributes.length; i += 2) {
                try {
                    properties.put(optionalAttributes[i], Utils.replaceNull(optionalAttributes[i + 1]));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            Log.d(TAG, properties.toString());

            // Profile properties are updated only for a user with a stored phone number; anonymous
            // users get just the tracked event.
            if (!TextUtils.isEmpty(Utils.getPhoneNumber(mContext))) {
                mMixPanel.identify(Utils.getPhoneNumber(mContext));

                // The same time string is stored as Last Activity and parsed again below, so both
                // values describe the same moment.
                String lastDate = Utils.getCurrentTime();
                mMixPanel.getPeople().set("Last Activity", lastDate);

                String firstDate = Utils.getCreatedAt(mContext);
                System.out.println("firstasdasd" + firstDate);
                // Total Days is set only when a creation date is stored; a parse failure is caught
                // and skips this property alone.
                if (firstDate != null) {
                    int totalDays;
                    try {
                        Date currentDate = Utils.getCurrentDateFromString(lastDate);
                        Date firstDateModified = Utils.getFirstDateFromString(firstDate);
                        // Both times become whole days since the epoch (UTC) before subtracting.
                        long diffInDays = currentDate.getTime() / DateUtils.DAY_IN_MILLIS - (firstDateModified.getTime() / DateUtils.DAY_IN_MILLIS);
                        // The + 1 counts the first and the current day both. Created on day 100
                        // and now on day 102 gives 102 - 100 + 1 = 3, and the same day gives 1.
                        totalDays = (int) (diffInDays + 1);
                        mMixPanel.getPeople().set("Total Days", totalDays);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Visit counts and network type are each set only when Utils returns a non-null
                // value.
                String uniqueVisit = Utils.getUniqueVisit(mContext);
                if (uniqueVisit != null) {
                    mMixPanel.getPeople().set("Unique Visit", uniqueVisit);
                }

                String totalVisit = Utils.getTotalVisit(mContext);
                if (totalVisit != null) {
                    mMixPanel.getPeople().set("Total Visit", totalVisit);
                }

                String userNetwork = Utils.getNetworkClass(mContext);
                if (userNetwork != null) {
                    mMixPanel.getPeople().set("User Network Type", userNetwork);
                }
            }
            // Tracking happens after the profile updates; an empty attribute array tracks with an
            // empty JSON object.
            mMixPanel.track(eventName, properties);
            mMixPanel.flush();
        }
    }

    //<- string notification event params->
    public void sendMixPanelNotificationReceivedEvent(String eventName, String[] optionalAttributes) {
        // Builds the same key/value properties but does no identify and no profile update, so the
        // event is recorded under whatever identity Mixpanel already holds.
        if (mMixPanel != null) {
            JSONObject properties = new JSONObject();
            for (int i = 0; i < optionalAttributes.length; i += 2) {
                try {
                    properties.put(optionalAttributes[i], Utils.replaceNull(optionalAttributes[i + 1]));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            mMixPanel.track(eventName, properties);
            mMixPanel.flush();
        }
    }

    // <- string event params->
    public void sendAnswersEvent(String eventName, String[] optionalAttributes) {

        // Each pair becomes a custom attribute. There is no try/catch, so an odd-length array
        // throws here when this method is called directly.
        CustomEvent customEvent = new CustomEvent(eventName);
        for (int i = 0; i < optionalAttributes.length; i += 2) {
            customEvent.putCustomAttribute(optionalAttributes[i], Utils.replaceNull(optionalAttributes[i + 1]));
        }
        Answers.getInstance().logCustom(customEvent);
    }

    // <- string event params->
    public void sendEvent(String eventName, String[] optionalAttributes) {
        // The length check comes before any backend call, so an odd array fails with
        // IllegalArgumentException and nothing is sent anywhere.
        if (optionalAttributes.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        sendMixPanelEvent(eventName, optionalAttributes);
        sendAnswersEvent(eventName, optionalAttributes);
        sendCleverTapEvent(eventName, optionalAttributes);
        sendUninstallIoEvent(eventName, optionalAttributes);
    }


    //<- string event params->
    public void sendUninstallIoEvent(String eventName, String[] optionalAttributes) {
        // The catch is for Exception, so a trailing key with no value (an index error at i + 1) is
        // logged and dropped instead of thrown.
        Properties properties = new Properties();
        for (int i = 0; i < optionalAttributes.length; i += 2) {
            try {
                properties.put(optionalAttributes[i], Utils.replaceNull(optionalAttributes[i + 1]));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // The client is fetched from the context on every call, and there is no null guard.
        UninstallAnalytics segmentIO = UninstallAnalytics.with(mContext);
        segmentIO.track(eventName, properties);
    }

    /**
     * Unlike the event methods, this identifies by phone number without checking that the number
     * is non-empty.
     */
    public void identifyUser() {
        if (mMixPanel != null)
            mMixPanel.getPeople().identify(Utils.getPhoneNumber(mContext));
    }

    /**
     * Sets $phone without a check. Every other field is set only when it is non-empty, and the
     * rating only when it is above -1, so -1 counts as unset. Referral falls back to "none", so
     * that property is always present on the profile.
     */
    public void identifyNewUser() {
        if (mMixPanel != null) {
            mMixPanel.getPeople().identify(Utils.getPhoneNumber(mContext));
            mMixPanel.getPeople().set("$phone", Utils.getPhoneNumber(mContext));

            String name = Utils.getUserName(mContext);
            if (!TextUtils.isEmpty(name))
                mMixPanel.getPeople().set("$name", name);

            String email = Utils.getUserEmail(mContext);
            if (!TextUtils.isEmpty(email))
                mMixPanel.getPeople().set("$email", email);

            String userStoreName = Utils.getStoreName(mContext);
            if (!TextUtils.isEmpty(userStoreName))
                mMixPanel.getPeople().set("User Store Name", userStoreName);


            String userLicense = Utils.getLicenseNumber(mContext);
            if (!TextUtils.isEmpty(userLicense))
                mMixPanel.getPeople().set("User License", userLicense);

            String userPincode = Utils.getStorePincode(mContext);
            if (!TextUtils.isEmpty(userPincode))
                mMixPanel.getPeople().set("User Pincode", userPincode);

            String createdAt = Utils.getCreatedAt(mContext);

            if (!TextUtils.isEmpty(createdAt))
                mMixPanel.getPeople().set("First Activity", createdAt);

            String userState = Utils.getUserState(mContext);
            if (!TextUtils.isEmpty(userState))
                mMixPanel.getPeople().set("User Type", userState);

            int userRating = Utils.getUserRating(mContext);
            if (userRating > -1)
                mMixPanel.getPeople().set("User Rating", userRating);

            String userReferral = Utils.getReferralCode(mContext);
            if (!TextUtils.isEmpty(userReferral))
                mMixPanel.getPeople().set("User Referral", userReferral);
            else
                mMixPanel.getPeople().set("User Referral", "none");
        }
        // This runs even when the Mixpanel client is null, because it sits outside that check.
        identifyCleverTapNewUser();
    }

    /**
     * Registers the stored user fields as Mixpanel super properties, which Mixpanel attaches to
     * each later track call. Empty fields are left out, and referral has no "none" default here. A
     * single try block wraps every put, so one JSONException skips the whole registration.
     */
    public void registerSuperProperty() {
        if (mMixPanel != null) {
            String name;
            String email;
            String phone;
            String userStoreLicense;
            String userPincode;
            String userStoreName;
            String userReferral;
            String userState;
            int userRating;

            JSONObject properties = new JSONObject();
            try {
                name = Utils.getUserName(mContext);
                if (!TextUtils.isEmpty(name))
                    properties.put("User Name", name);

                email = Utils.getUserEmail(mContext);
                if (!TextUtils.isEmpty(email))
                    properties.put("User Email", email);

                phone = Utils.getPhoneNumber(mContext);
                if (!TextUtils.isEmpty(phone))
                    properties.put("User Phone", phone);

                userStoreName = Utils.getStoreName(mContext);
                if (!TextUtils.isEmpty(userStoreName))
                    properties.put("User Store Name", userStoreName);

                userStoreLicense = Utils.getLicenseNumber(mContext);
                if (!TextUtils.isEmpty(userStoreLicense))
                    properties.put("User License", userStoreLicense);

                userPincode = Utils.getStorePincode(mContext);
                if (!TextUtils.isEmpty(userPincode))
                    properties.put("User Pincode", userPincode);

                userReferral = Utils.getReferralCode(mContext);
                if (!TextUtils.isEmpty(userReferral))
                    properties.put("User Referral", userReferral);

                userState = Utils.getUserState(mContext);
                if (!TextUtils.isEmpty(userState))
                    properties.put("User Type", userState);

                userRating = Utils.getUserRating(mContext);
                if (userRating > -1)
                    properties.put("User Rating", userRating);

                mMixPanel.registerSuperProperties(properties);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * There is no null check on the Mixpanel client. The identify comes first so that the push
     * registration id attaches to the phone-identified profile.
     */
    public void setDeviceToken(String deviceToken) {
        MixpanelAPI.People people = mMixPanel.getPeople();
        people.identify(Utils.getPhoneNumber(mContext));
        people.setPushRegistrationId(deviceToken);
    }


    /**
     * Also called from the constructor. When either exception is caught, the field keeps its
     * previous value, which is null on the first call.
     */
    public void initialiseCleverTapApi(Context context) {
        try {
            mCleverTapApi = CleverTapAPI.getInstance(context);
            mCleverTapApi.enablePersonalization();
        } catch (CleverTapMetaDataNotFoundException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        } catch (CleverTapPermissionsNotSatisfied e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    public CleverTapAPI getCleverTapApi() {
        return mCleverTapApi;
    }

    /**
     * The whole body sits in one try block, so any failure, including a null CleverTap client, is
     * logged and swallowed. A trailing key with no value is caught per pair and dropped. When a
     * phone number is stored, the profile is sent through onUserLogin, with the number as
     * Identity, before the event is pushed.
     */
    public void sendCleverTapEvent(String eventName, String[] optionalAttributes) {

        try {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            for (int i = 0; i < optionalAttributes.length; i += 2) {
                try {
                    properties.put(optionalAttributes[i], Utils.replaceNull(optionalAttributes[i + 1]));
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            if (!TextUtils.isEmpty(Utils.getPhoneNumber(mContext))) {
                HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                profileUpdate.put("Identity", Utils.getPhoneNumber(mContext));

                String lastDate = Utils.getCurrentTime();
                profileUpdate.put("Last Activity", lastDate);

                String firstDate = Utils.getCreatedAt(mContext);
                System.out.println("firstasdasd" + firstDate);
                if (firstDate != null) {
                    int totalDays;
                    try {
                        Date currentDate = Utils.getCurrentDateFromString(lastDate);
                        Date firstDateModified = Utils.getFirstDateFromString(firstDate);
                        // This is the same whole-day difference, taken in UTC epoch days, as in
                        // the Mixpanel path.
                        long diffInDays = currentDate.getTime() / DateUtils.DAY_IN_MILLIS - (firstDateModified.getTime() / DateUtils.DAY_IN_MILLIS);
                        // As in the Mixpanel path, the count includes both ends, so a user created
                        // today gets 1.
                        totalDays = (int) (diffInDays + 1);
                        profileUpdate.put("Total Days", totalDays);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String uniqueVisit = Utils.getUniqueVisit(mContext);
                if (uniqueVisit != null) {
                    profileUpdate.put("Unique Visit", uniqueVisit);
                }

                String totalVisit = Utils.getTotalVisit(mContext);
                if (totalVisit != null) {
                    profileUpdate.put("Total Visit", totalVisit);
                }

                String userNetwork = Utils.getNetworkClass(mContext);
                if (userNetwork != null) {
                    profileUpdate.put("User Network Type", userNetwork);
                }

                // This runs on every event sent while a phone number is stored, and it refreshes
                // the profile each time.
                mCleverTapApi.onUserLogin(profileUpdate);
            }

            mCleverTapApi.event.push(eventName, properties);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    /**
     * Identity is set even when the phone number is empty. Name, phone and email go under both
     * CleverTap's standard profile keys and the "User ..." keys that registerSuperProperty uses
     * for Mixpanel. Rating is set only when it is above -1, and referral defaults to "none".
     */
    public void identifyCleverTapNewUser() {
        if (mCleverTapApi != null) {
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();

            profileUpdate.put("Identity", Utils.getPhoneNumber(mContext));

            String name = Utils.getUserName(mContext);
            if (!TextUtils.isEmpty(name)) {
                profileUpdate.put("Name", name);
                profileUpdate.put("User Name", name);
            }

            String phone = Utils.getPhoneNumber(mContext);
            if (!TextUtils.isEmpty(phone)) {
                profileUpdate.put("Phone", phone);
                profileUpdate.put("User Phone", phone);
            }

            String email = Utils.getUserEmail(mContext);
            if (!TextUtils.isEmpty(email)) {
                profileUpdate.put("Email", email);
                profileUpdate.put("User Email", email);
            }

            String userStoreName = Utils.getStoreName(mContext);
            if (!TextUtils.isEmpty(userStoreName))
                profileUpdate.put("User Store Name", userStoreName);


            String userLicense = Utils.getLicenseNumber(mContext);
            if (!TextUtils.isEmpty(userLicense))
                profileUpdate.put("User License", userLicense);

            String userPincode = Utils.getStorePincode(mContext);
            if (!TextUtils.isEmpty(userPincode))
                profileUpdate.put("User Pincode", userPincode);

            String createdAt = Utils.getCreatedAt(mContext);

            if (!TextUtils.isEmpty(createdAt))
                profileUpdate.put("First Activity", createdAt);

            String userState = Utils.getUserState(mContext);
            if (!TextUtils.isEmpty(userState))
                profileUpdate.put("User Type", userState);

            int userRating = Utils.getUserRating(mContext);
            if (userRating > -1)
                profileUpdate.put("User Rating", userRating);

            String userReferral = Utils.getReferralCode(mContext);
            if (!TextUtils.isEmpty(userReferral))
                profileUpdate.put("User Referral", userReferral);
            else
                profileUpdate.put("User Referral", "none");

            mCleverTapApi.onUserLogin(profileUpdate);
        }
    }
}

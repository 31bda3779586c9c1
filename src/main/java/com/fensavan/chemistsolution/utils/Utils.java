package com.fensavan.chemistsolution.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by every screen: the stored preferences, field checks, fonts, dialogs, dates and
 * intents.
 */
public class Utils {

    private static final String TAG = "Utils";
    private static final String PREFS_NAME = "chemist_solution_prefs";

    private static final String KEY_API_KEY = "key-api-key";
    private static final String KEY_APP_STATE = "key-app-state";
    private static final String KEY_PROMO_STATE = "key-promo-state";
    private static final String KEY_USER_NAME = "key-user-name";
    private static final String KEY_USER_EMAIL = "key-user-email";
    private static final String KEY_STORE_NAME = "key-store-name";
    private static final String KEY_STORE_PINCODE = "key-store-pincode";
    private static final String KEY_LICENSE_NUMBER = "key-license-number";
    private static final String KEY_PHONE_NUMBER = "key-phone-number";
    private static final String KEY_CREATED_AT = "key-created-at";
    private static final String KEY_USER_STATE = "key-user-state";
    private static final String KEY_USER_RATING = "key-user-rating";
    private static final String KEY_REFERRAL_CODE = "key-referral-code";
    private static final String KEY_UNIQUE_VISIT = "key-unique-visit";
    private static final String KEY_TOTAL_VISIT = "key-total-visit";
    private static final String KEY_LATEST_VERSION = "key-latest-version";
    private static final String KEY_LATEST_VERSION_TYPE = "key-latest-version-type";
    private static final String KEY_LATEST_VERSION_CODE = "key-latest-version-code";
    private static final String KEY_SKIPPED_VERSION = "key-skipped-version";
    private static final String KEY_CALL_LOG_JSON = "key-call-log-json";
    private static final String KEY_DISTRIBUTOR_PHONE = "key-distributor-phone";

    /**
     * The one format of every time the app stores or sends, e.g. "2016-03-21 14:05:09".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String NOTIFICATION_DATE_FORMAT = "dd MMM yyyy, hh:mm a";

    /**
     * Typefaces loaded from assets, kept by path so each font file is read once.
     */
    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    // ---------------------------------------------------------------- stored preferences

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    /**
     * Null until OTP verification stores a key; SplashActivity opens the dashboard only with one.
     */
    public static String getApiKey(Context context) {
        return getString(context, KEY_API_KEY);
    }

    public static void setApiKey(Context context, String apiKey) {
        putString(context, KEY_API_KEY, apiKey);
    }

    /**
     * 0 on a fresh install, 2 once the onboarding led to login, 4 once the OTP was verified.
     */
    public static int getAppState(Context context) {
        return getPrefs(context).getInt(KEY_APP_STATE, 0);
    }

    public static void setAppState(Context context, int state) {
        getPrefs(context).edit().putInt(KEY_APP_STATE, state).apply();
    }

    /**
     * False until the onboarding has been shown once.
     */
    public static boolean getPromoState(Context context) {
        return getPrefs(context).getBoolean(KEY_PROMO_STATE, false);
    }

    public static void setPromoState(Context context, boolean shown) {
        getPrefs(context).edit().putBoolean(KEY_PROMO_STATE, shown).apply();
    }

    public static String getUserName(Context context) {
        return getString(context, KEY_USER_NAME);
    }

    public static void setUserName(Context context, String name) {
        putString(context, KEY_USER_NAME, name);
    }

    public static String getUserEmail(Context context) {
        return getString(context, KEY_USER_EMAIL);
    }

    public static void setUserEmail(Context context, String email) {
        putString(context, KEY_USER_EMAIL, email);
    }

    public static String getStoreName(Context context) {
        return getString(context, KEY_STORE_NAME);
    }

    public static void setStoreName(Context context, String storeName) {
        putString(context, KEY_STORE_NAME, storeName);
    }

    public static String getStorePincode(Context context) {
        return getString(context, KEY_STORE_PINCODE);
    }

    public static void setStorePincode(Context context, String pincode) {
        putString(context, KEY_STORE_PINCODE, pincode);
    }

    /**
     * The drug licence number; null or empty when none has been given.
     */
    public static String getLicenseNumber(Context context) {
        return getString(context, KEY_LICENSE_NUMBER);
    }

    public static void setLicenseNumber(Context context, String licenseNumber) {
        putString(context, KEY_LICENSE_NUMBER, licenseNumber);
    }

    public static String getPhoneNumber(Context context) {
        return getString(context, KEY_PHONE_NUMBER);
    }

    public static void setPhoneNumber(Context context, String phone) {
        putString(context, KEY_PHONE_NUMBER, phone);
    }

    /**
     * When the user was created, in the stored time format.
     */
    public static String getCreatedAt(Context context) {
        return getString(context, KEY_CREATED_AT);
    }

    public static void setCreatedAt(Context context, String createdAt) {
        putString(context, KEY_CREATED_AT, createdAt);
    }

    /**
     * The server's user state, or "unregistered" for a number it does not know.
     */
    public static String getUserState(Context context) {
        return getString(context, KEY_USER_STATE);
    }

    public static void setUserState(Context context, String state) {
        putString(context, KEY_USER_STATE, state);
    }

    /**
     * -1 when no rating is stored.
     */
    public static int getUserRating(Context context) {
        return getPrefs(context).getInt(KEY_USER_RATING, -1);
    }

    public static String getReferralCode(Context context) {
        return getString(context, KEY_REFERRAL_CODE);
    }

    public static void setReferralCode(Context context, String referralCode) {
        putString(context, KEY_REFERRAL_CODE, referralCode);
    }

    /**
     * Null when no count is stored.
     */
    public static String getUniqueVisit(Context context) {
        return getString(context, KEY_UNIQUE_VISIT);
    }

    public static String getTotalVisit(Context context) {
        return getString(context, KEY_TOTAL_VISIT);
    }

    /**
     * The latest version name the server reported, e.g. "3.2"; null before the first answer.
     */
    public static String getLatestVersion(Context context) {
        return getString(context, KEY_LATEST_VERSION);
    }

    public static void setLatestVersion(Context context, String version) {
        putString(context, KEY_LATEST_VERSION, version);
    }

    /**
     * "critical" or "non-critical", as the server reported it.
     */
    public static String getLatestVersionType(Context context) {
        return getString(context, KEY_LATEST_VERSION_TYPE);
    }

    public static void setLatestVersionType(Context context, String type) {
        putString(context, KEY_LATEST_VERSION_TYPE, type);
    }

    public static int getLatestVersionCode(Context context) {
        return getPrefs(context).getInt(KEY_LATEST_VERSION_CODE, 0);
    }

    public static void setLatestVersionCode(Context context, int versionCode) {
        getPrefs(context).edit().putInt(KEY_LATEST_VERSION_CODE, versionCode).apply();
    }

    /**
     * The version the user chose to skip in the update prompt; null when none.
     */
    public static String getSkippedVersion(Context context) {
        return getString(context, KEY_SKIPPED_VERSION);
    }

    public static void setSkippedVersion(Context context, String version) {
        putString(context, KEY_SKIPPED_VERSION, version);
    }

    /**
     * The details of the distributor last dialled, as JSON; "" when none is waiting.
     */
    public static String getCallLogJson(Context context) {
        return getPrefs(context).getString(KEY_CALL_LOG_JSON, "");
    }

    public static void setCallLogJson(Context context, String json) {
        putString(context, KEY_CALL_LOG_JSON, json);
    }

    public static void setDistributorPhone(Context context, String phone) {
        putString(context, KEY_DISTRIBUTOR_PHONE, phone);
    }

    // ---------------------------------------------------------------- field checks

    /**
     * Checks a form field and throws IllegalArgumentException with the message to show when it is
     * rejected. The text is trimmed first. -1 turns a length limit off.
     *
     * @param numbersOnly only digits are accepted
     * @param allowSpaces spaces inside the text are accepted
     * @param length      the exact length required
     */
    public static void validateTextField(String text, String fieldName, boolean numbersOnly,
                                         boolean allowSpaces, int length, int minLength,
                                         int maxLength) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Please enter " + fieldName);
        }
        if (numbersOnly && !value.matches("[0-9]+")) {
            throw new IllegalArgumentException("Please enter valid " + fieldName);
        }
        if (!allowSpaces && value.matches(".*\\s.*")) {
            throw new IllegalArgumentException(fieldName + " must not contain spaces");
        }
        String unit = numbersOnly ? " digits" : " characters";
        if (length != -1 && value.length() != length) {
            throw new IllegalArgumentException(fieldName + " must be " + length + unit);
        }
        if (minLength != -1 && value.length() < minLength) {
            throw new IllegalArgumentException(fieldName + " must be at least " + minLength + unit);
        }
        if (maxLength != -1 && value.length() > maxLength) {
            throw new IllegalArgumentException(fieldName + " must be at most " + maxLength + unit);
        }
    }

    /**
     * Throws IllegalArgumentException with the message to show for an empty or malformed email.
     */
    public static void emailValidator(String email) {
        String value = email == null ? "" : email.trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Please enter Email");
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            throw new IllegalArgumentException("Please enter valid Email");
        }
    }

    /**
     * Turns a server error code into text for the user. Text that is not a known code is shown
     * as it is, with a code's hyphens made spaces ("user-blocked" gives "User blocked").
     */
    public static String translateError(String error) {
        if (TextUtils.isEmpty(error)) {
            return "Something went wrong. Please try again";
        }
        switch (error) {
            case "invalid-number":
                return "Please enter a valid mobile number";
            case "invalid-otp":
                return "Invalid OTP. Please try again";
            case "network-error":
                return "Please check your internet connection";
            case "server-error":
                return "Server error. Please try again";
            case "invalid-referral-code":
                return "Invalid referral code";
            case "invalid-api-key":
                return "Your session has expired. Please login again";
            case "user-exists":
                return "This mobile number is already registered";
            default:
                if (error.matches("[a-z0-9]+(-[a-z0-9]+)*")) {
                    String text = error.replace('-', ' ');
                    return Character.toUpperCase(text.charAt(0)) + text.substring(1);
                }
                return error;
        }
    }

    public static String replaceNull(String value) {
        return value == null ? "" : value;
    }

    // ---------------------------------------------------------------- text

    /**
     * The first word of a name with its first letter in upper case: "rahul kumar" gives "Rahul";
     * "" for no name.
     */
    public static String firstCamelCaseWord(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        String word = name.trim().split("\\s+")[0];
        return word.substring(0, 1).toUpperCase(Locale.ENGLISH) + word.substring(1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The text with every match of the query, in any letter case, in bold accent colour; the text
     * as it is for an empty query.
     */
    public static Spannable getHighlightedString(Context context, String text, String query) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text == null || query == null || query.trim().isEmpty()) {
            return spannable;
        }
        String lowerText = text.toLowerCase(Locale.ENGLISH);
        String lowerQuery = query.trim().toLowerCase(Locale.ENGLISH);
        int color = ContextCompat.getColor(context, R.color.colorAccent);
        int start = lowerText.indexOf(lowerQuery);
        while (start >= 0) {
            int end = start + lowerQuery.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerQuery, end);
        }
        return spannable;
    }

    /**
     * Adds one product per scheme to productList, like SubstitutesFragment.addDrugSchemes:
     * schemeJson is an object keyed by scheme id, each value holding "scheme", "end-date" and
     * "is-fav". Non-object entries are skipped; serials count from firstSerial in key order. A JSON
     * error stops the loop, and products added before it stay in the list.
     */
    public static void addSchemes(String drugId, String name, String manufacturer, String brand,
                                  String mrp, String packForm, String rxType, String productType,
                                  List<Product> productList, String schemeJson,
                                  boolean isSubstitute, int firstSerial, boolean isDummy) {
        int serial = firstSerial;
        try {
            JSONObject schemes = new JSONObject(schemeJson);
            for (Iterator<String> it = schemes.keys(); it.hasNext(); ) {
                String schemeId = it.next();
                if (!(schemes.get(schemeId) instanceof JSONObject)) {
                    continue;
                }
                JSONObject scheme = schemes.getJSONObject(schemeId);
                Product product = new Product();
                product.setDrugId(drugId);
                product.setName(name);
                product.setBrandName(brand);
                product.setManufacturer(manufacturer);
                product.setMrp(mrp);
                product.setPackForm(packForm);
                product.setRxType(rxType);
                product.setProductType(productType);
                product.setIsDummy(isDummy);
                product.setSchemeId(schemeId);
                product.setSerial(serial++);
                if (isSubstitute) {
                    product.setAsSubstitute();
                }
                product.setScheme(scheme.getString("scheme"));
                product.setEndDate(scheme.getString("end-date"));
                if (scheme.getString("is-fav").equals("true")) {
                    product.setAsFavorite();
                }
                productList.add(product);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // ---------------------------------------------------------------- dates

    /**
     * Now, in the stored time format.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /**
     * Reads a time from getCurrentTime; null when it does not parse.
     */
    public static Date getCurrentDateFromString(String date) {
        return parseDate(date);
    }

    /**
     * Reads the stored created-at time; null when it does not parse.
     */
    public static Date getFirstDateFromString(String date) {
        return parseDate(date);
    }

    private static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "Unreadable date: " + date);
            return null;
        }
    }

    /**
     * A stored time for the notification list, e.g. "21 Mar 2016, 02:05 PM"; text that does not
     * parse is shown as it is.
     */
    public static String getNotificationFormattedDate(String date) {
        Date parsed = parseDate(date);
        if (parsed == null) {
            return replaceNull(date);
        }
        return new SimpleDateFormat(NOTIFICATION_DATE_FORMAT, Locale.ENGLISH).format(parsed);
    }

    // ---------------------------------------------------------------- views

    public static void showSnackBar(View view, String message, int duration) {
        Snackbar.make(view, message, duration).show();
    }

    public static ProgressDialog showProgressDialog(Context context, boolean indeterminate,
                                                    boolean cancelable, int style,
                                                    String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(style);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * Hides the keyboard from whichever view of the activity has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideSoftKeyboard(activity, view);
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A font from assets, e.g. "fonts/Avenir-Roman.ttf".
     */
    private static Typeface getFont(Context context, String fontPath) {
        synchronized (sFonts) {
            Typeface typeface = sFonts.get(fontPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                sFonts.put(fontPath, typeface);
            }
            return typeface;
        }
    }

    public static void setCustomFontsForTextView(Context context, TextView textView, String fontPath) {
        textView.setTypeface(getFont(context, fontPath));
    }

    public static void setCustomFontsForEditText(Context context, EditText editText, String fontPath) {
        editText.setTypeface(getFont(context, fontPath));
    }

    public static void setCustomFontsForButton(Context context, Button button, String fontPath) {
        button.setTypeface(getFont(context, fontPath));
    }

    /**
     * Sets the toolbar's title text in Avenir Medium.
     */
    public static void changeToolbarTitleFont(Context context, Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && !(child instanceof Button)) {
                ((TextView) child).setTypeface(getFont(context, "fonts/Avenir-Medium.ttf"));
            }
        }
    }

    /**
     * Sets the font of every tab's text.
     */
    public static void changeTabsFont(Context context, TabLayout tabLayout, String fontPath) {
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            if (!(tab instanceof ViewGroup)) {
                continue;
            }
            ViewGroup tabView = (ViewGroup) tab;
            for (int j = 0; j < tabView.getChildCount(); j++) {
                View child = tabView.getChildAt(j);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(getFont(context, fontPath));
                }
            }
        }
    }

    /**
     * Told after a favourite change was rolled back: isFav is the state restored.
     */
    public static void showFavoritesError(View view, String name, boolean isFav) {
        String message = isFav
                ? "Could not remove " + name + " from favorites. Please try again"
                : "Could not add " + name + " to favorites. Please try again";
        showSnackBar(view, message, Snackbar.LENGTH_SHORT);
    }

    // ---------------------------------------------------------------- intents

    public static void openDialer(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * Opens the user's mail app on a new message; throws ActivityNotFoundException when there is
     * none.
     */
    public static void sendEmail(Context context, String to, String subject, String message,
                                 String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Shares a link to the app's store page.
     */
    public static void openShareDialog(Context context) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        String text = "Find drugs, their substitutes and distributors with " + appName
                + ": https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    // ---------------------------------------------------------------- device

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first Google account on the device, "" when there is none or it may not be read.
     */
    public static String getGoogleEmail(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * "WIFI", "2G", "3G", "4G" or "Unknown"; null when there is no connection.
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "Unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "Unknown";
        }
    }
}

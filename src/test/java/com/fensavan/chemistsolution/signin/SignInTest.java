/*
 * Drives the app's start, onboarding and sign-in screens under Robolectric, moving from screen to
 * screen by taking the Intent an activity starts and opening it with follow. The helpers keep
 * every controller they open so tearDown can close them. They also advance the main looper's clock
 * so the screens' timers fire, and read the newest on-screen text to check snackbar messages. OTP
 * codes come from the server's lastOtp. For the SMS path, a hand-built PDU is broadcast as a
 * received message.
 */
package com.fensavan.chemistsolution.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import apiserver.ApiServer;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.TestServer;
import com.fensavan.chemistsolution.Ui;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.activities.DashboardActivity;
import com.fensavan.chemistsolution.ui.activities.LoginActivity;
import com.fensavan.chemistsolution.ui.activities.OTPActivity;
import com.fensavan.chemistsolution.ui.activities.PromoActivity;
import com.fensavan.chemistsolution.ui.activities.RegisterActivity;
import com.fensavan.chemistsolution.ui.activities.SplashActivity;
import com.fensavan.chemistsolution.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, onboarding and sign-in through the app's own screens against the replacement server:
 * the first run (promo, a new number registers), a later run (a known number, the code from the
 * SMS), the start with an API key, and the checks and error paths these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Started in setUp for each test. Its lastOtp is how the tests learn the codes the app would
     * get by SMS.
     */
    private ApiServer server;
    /**
     * Controllers opened by this test, newest first, so tearDown closes the latest screen before
     * the earlier ones.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        Ui.setUp();
        server = TestServer.start();
    }

    /** OTPActivity stays on the EventBus while resumed; a later test's SMS must not reach it. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Reverses the resumed state that setup() left, in lifecycle order.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void firstRunOnboardsAndRegistersANewNumberThenTheNextStartOpensTheDashboard() throws Exception {
        String phone = "9555000011";
        // A second, known user supplies a real referral code. The server makes it RC plus eight
        // digits, ten characters in all, which the referral dialog's length check accepts.
        String referral = registerOnServer("9555000012").getString("referral-code");

        // On a first run the splash screen leads to the promo screen; next waits for its Intent,
        // and follow opens it.
        Activity promo = follow(next(start(SplashActivity.class)));
        assertTrue(promo instanceof PromoActivity);
        assertEquals(server.latestVersion(), Utils.getLatestVersion(promo));
        assertNotNull(Utils.getLatestVersionType(promo));
        assertEquals(2, ((ViewPager) promo.findViewById(R.id.promo_pager)).getAdapter().getCount());

        promo.findViewById(R.id.promo_start).performClick();
        Activity login = follow(next(promo));
        assertTrue(login instanceof LoginActivity);
        // The app records state 2 once the promo is passed, and 4 after verification below.
        assertEquals(2, Utils.getAppState(login));

        // the SMS permissions are asked for; a denial still requests the OTP
        type(login, R.id.login_number, phone);
        login.findViewById(R.id.login_submit).performClick();
        // Tapping submit without the SMS permissions asks for them with request code 100 instead
        // of going on.
        assertEquals(100, shadowOf(login).getLastRequestedPermission().requestCode);
        // Robolectric does not answer the request, so the test delivers a denial of both
        // permissions by hand.
        login.onRequestPermissionsResult(100,
                new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The number is not on the server yet, so the app moves on to registration and records the
        // user as unregistered.
        Activity register = follow(next(login));
        assertTrue(register instanceof RegisterActivity);
        assertEquals("unregistered", Utils.getUserState(register));

        fillRegistration(register, "Ravi Kumar", "ravi@example.com", "Ravi Medicals", "411001");
        // Choosing Yes opens the referral dialog that submitReferral fills next.
        register.findViewById(R.id.radioButtonYes).performClick();
        submitReferral(referral, "MH-12345");
        // The code is stored only after the server confirms it, so the test polls rather than
        // checking once.
        Ui.waitUntil(() -> referral.equals(Utils.getReferralCode(register)));
        assertEquals("Referral Code Applied", lastText(register));
        register.findViewById(R.id.chkPrivacyPolicy).performClick();
        register.findViewById(R.id.action_sign_up).performClick();
        // Sign-up registers the number, which makes the server issue an OTP. The registration
        // screen finishes as the OTP screen starts.
        Activity otp = follow(next(register));
        assertTrue(otp instanceof OTPActivity);
        assertTrue(register.isFinishing());
        assertEquals("Ravi Medicals", Utils.getStoreName(otp));
        assertEquals("MH-12345", Utils.getLicenseNumber(otp));
        assertEquals(phone, Utils.getPhoneNumber(otp));

        // lastOtp gives the code the server issued for this number at sign-up.
        type(otp, R.id.otp, server.lastOtp(phone));
        otp.findViewById(R.id.action_submit).performClick();
        // The dashboard is checked by class name only and never opened.
        assertEquals(DashboardActivity.class.getName(), next(otp).getComponent().getClassName());
        assertNotNull(Utils.getApiKey(otp));
        assertEquals("verified", Utils.getUserState(otp));
        assertEquals(4, Utils.getAppState(otp));

        // A second start with the stored API key skips promo and login and goes straight to the
        // dashboard, tagged with the Source extra.
        Activity splash = start(SplashActivity.class);
        Intent later = next(splash);
        assertEquals(DashboardActivity.class.getName(), later.getComponent().getClassName());
        assertEquals("Splash", later.getStringExtra("Source"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondRunSignsInAKnownNumberWithTheCodeFromTheSms() throws Exception {
        String phone = "9555000021";
        // The number is registered directly on the server, so the app treats it as known and skips
        // registration.
        registerOnServer(phone);
        // With both SMS permissions granted up front, login asks for none, as checked after
        // submit.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        // A first run through the promo sets up the state a later start needs. The Intent the
        // promo starts is taken but not followed.
        Activity promo = follow(next(start(SplashActivity.class)));
        promo.findViewById(R.id.promo_start).performClick();
        next(promo);

        // This second start of the splash screen leads to login instead of promo.
        Activity login = follow(next(start(SplashActivity.class)));
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.login_number, phone);
        login.findViewById(R.id.login_submit).performClick();
        // Asking for an OTP for a known number goes straight to the OTP screen, with the name and
        // state from the server's user record.
        Activity otp = follow(next(login));
        assertNull(shadowOf(login).getLastRequestedPermission());
        assertTrue(otp instanceof OTPActivity);
        assertEquals("Known Chemist", Utils.getUserName(otp));
        assertEquals("registered", Utils.getUserState(otp));

        String code = server.lastOtp(phone);
        // The code reaches the app as a received-SMS broadcast built from a raw PDU. The format
        // extra must match the PDU's encoding.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The message is 29 characters plus the 4-digit code, 33 in all.
        sms.putExtra("pdus", new Object[]{smsPdu("Your Chemist Solution OTP is " + code)});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Waiting for the dashboard also gives the broadcast time to be handled and the code to be
        // filled in and sent.
        Intent dashboard = next(otp);
        assertEquals(code, ((EditText) otp.findViewById(R.id.otp)).getText().toString());
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertNotNull(Utils.getApiKey(otp));
        assertEquals(4, Utils.getAppState(otp));
    }

    @Test
    public void loginRejectsANumberThatIsNotTenDigits() {
        Activity login = start(LoginActivity.class);
        // An empty number, five digits, and ten characters including a dash all fail. The number
        // is the assertion message, so a failure names the input.
        for (String number : new String[]{"", "98765", "98765-4321"}) {
            type(login, R.id.login_number, number);
            login.findViewById(R.id.login_submit).performClick();
            // Idles the looper so the snackbar is on screen before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(number, "Please enter 10 digit number", lastText(login));
        }
        // Nothing is stored and no permission is asked for, so each rejection stops before any
        // request.
        assertNull(Utils.getPhoneNumber(login));
        assertNull(shadowOf(login).getLastRequestedPermission());
    }

    @Test
    public void registerChecksEachFieldInTurnAndTheTermsBeforeSending() {
        String phone = "9555000031";
        // The activity is started directly, so the number login would have stored is set first.
        Utils.setPhoneNumber(RuntimeEnvironment.getApplication(), phone);
        Activity register = start(RegisterActivity.class);
        // Each row fixes the field the previous row failed on and leaves the next one invalid. The
        // last row is all valid, leaving only the unticked terms box.
        String[][] steps = {
                {"", "", "", "", "Please enter Name"},
                {"Ravi", "ravi@", "", "", "Please enter valid Email"},
                {"Ravi", "ravi@example.com", "RM", "", "Store Name must be at least 4 characters"},
                {"Ravi", "ravi@example.com", "Ravi Medicals", "4110", "Pincode must be at least 6 characters"},
                {"Ravi", "ravi@example.com", "Ravi Medicals", "411001", "Please accept our terms and conditions"}};
        // The field expected to hold focus after each rejection. 0 marks the terms step, which has
        // no focus to test.
        int[] focused = {R.id.inputName, R.id.inputEmail, R.id.inputStoreName, R.id.inputStorePincode, 0};
        for (int i = 0; i < steps.length; i++) {
            String[] s = steps[i];
            fillRegistration(register, s[0], s[1], s[2], s[3]);
            register.findViewById(R.id.action_sign_up).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(s[4], lastText(register));
            if (focused[i] != 0) {
                assertTrue(s[4], register.findViewById(focused[i]).isFocused());
            }
        }
        // No OTP for the number shows that no registration reached the server, since the server
        // issues one on every registration.
        assertNull(server.lastOtp(phone));
    }

    @Test
    public void referralDialogChecksItsFieldsAndABadCodeIsClearedAndAskedAgain() {
        Activity register = start(RegisterActivity.class);
        register.findViewById(R.id.radioButtonYes).performClick();
        // ABC123 has six characters, short of the ten required.
        Dialog first = submitReferral("ABC123", "MH-12345");
        assertEquals("Must be 10 digit code", ((EditText) first.findViewById(R.id.et_referralcode)).getError());
        // BADCODE123 passes the length check, so only the three-character licence fails now, and
        // the dialog stays open with the error.
        first = submitReferral("BADCODE123", "MH1");
        assertEquals("Must be minumum 4 characters", ((EditText) first.findViewById(R.id.et_druglicense)).getError());
        assertTrue(first.isShowing());

        // Both fields pass locally, so the code goes to the server. No user holds it, so the
        // server answers invalid-referral-code.
        submitReferral("BADCODE123", "MH-12345");
        Ui.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid referral code", ShadowToast.getTextOfLatestToast());
        assertEquals("", Utils.getReferralCode(register));
        // The app asks again in a new dialog rather than reusing the first.
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());

        // Cancel answers No
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) register.findViewById(R.id.radioButtonNo)).isChecked());
        // Answering No also clears the licence number.
        assertEquals("", Utils.getLicenseNumber(register));
    }

    @Test
    public void otpChecksTheCodeResendsAndBackClearsTheStoredProfile() throws Exception {
        String phone = "9555000041";
        registerOnServer(phone);
        // The stored number and profile take the place of what login would have saved. Back should
        // clear the name and store but keep the number.
        Utils.setPhoneNumber(RuntimeEnvironment.getApplication(), phone);
        Utils.setUserName(RuntimeEnvironment.getApplication(), "Known Chemist");
        Utils.setStoreName(RuntimeEnvironment.getApplication(), "Known Store");
        Activity otp = start(OTPActivity.class);

        // Two digits fail the four-digit minimum before any request is made.
        type(otp, R.id.otp, "12");
        otp.findViewById(R.id.action_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OTP must be at least 4 digits", lastText(otp));

        String sent = server.lastOtp(phone);
        // Picks a code sure to differ from the one issued: 0000, unless that was the issued code,
        // then 1111.
        type(otp, R.id.otp, sent.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.action_submit).performClick();
        Ui.waitUntil(() -> "Invalid OTP. Please try again".equals(lastText(otp)));
        assertNull(Utils.getApiKey(otp));

        // Resending clears the field at once. The confirmation appears only after the server
        // answers.
        otp.findViewById(R.id.action_resend_otp).performClick();
        assertEquals("", ((EditText) otp.findViewById(R.id.otp)).getText().toString());
        Ui.waitUntil(() -> "OTP has been sent to your mobile number".equals(lastText(otp)));
        // The failed try left the earlier code in place; the resend makes the server issue one
        // again for this number.
        assertNotNull(server.lastOtp(phone));

        otp.onBackPressed();
        assertTrue(otp.isFinishing());
        assertEquals("", Utils.getUserName(otp));
        assertEquals("", Utils.getStoreName(otp));
        assertEquals(phone, Utils.getPhoneNumber(otp));
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T start(Class<T> type) {
        // Opens an activity by class with a plain explicit Intent, as a fresh launch.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private Activity follow(Intent intent) throws Exception {
        // The class comes from the Intent's component name, which next makes sure is set.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(type, intent);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Added at the front so tearDown closes the newest first.
        opened.add(0, controller);
        // Runs the work posted to the main thread while the activity started.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The next screen the app starts, past permission requests (which name no screen); the clock
     * runs on so that the screens' short CountDownTimers end.
     */
    private static Intent next(Activity activity) {
        // A one-element array lets the lambda hand its result out.
        Intent[] found = new Intent[1];
        Ui.waitUntil(() -> {
            // Each poll moves the main looper's clock on by 100 ms and runs whatever falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains started Intents until one names a component. Those without one are skipped,
            // and any after the found one stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The newest text on screen: the latest snackbar is the content frame's last child. */
    private static String lastText(Activity activity) {
        List<String> texts = Ui.texts(activity.getWindow().getDecorView());
        // Throws if the screen shows no text at all, since the index would be -1.
        return texts.get(texts.size() - 1);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void fillRegistration(Activity register, String name, String email, String store, String pin) {
        // Sets the four fields in form order; an empty string clears a field.
        type(register, R.id.inputName, name);
        type(register, R.id.inputEmail, email);
        type(register, R.id.inputStoreName, store);
        type(register, R.id.inputStorePincode, pin);
    }

    /** Fills the open referral dialog and taps Submit; returns that dialog. */
    private static Dialog submitReferral(String code, String license) {
        // The latest dialog is the referral dialog the caller just opened, or the one the app
        // showed again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_referralcode)).setText(code);
        ((EditText) dialog.findViewById(R.id.et_druglicense)).setText(license);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returned so the caller can read the errors on the fields of the dialog it filled.
        return dialog;
    }

    /** A user the server knows, made through the app's own registration call. */
    private static JSONObject registerOnServer(String phone) throws Exception {
        // Goes straight through the Retrofit service, so no screen changes. The user is named
        // Known Chemist, as the sign-in tests later expect.
        return new JSONObject(DCApiAdapter.getService().attemptRegistration("Known Chemist",
                "known@example.com", "Known Store", "411002", phone, null, null, "device")
                .execute().body().string()).getJSONObject("data");
    }

    /** A GSM SMS-DELIVER PDU from 1234 carrying the text (letters, digits and spaces only). */
    private static byte[] smsPdu(String text) {
        // The last header byte is the text's length, counted in characters, as the 7-bit packing
        // below needs.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x00,
                0x42, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00, (byte) text.length()};
        // Each character takes 7 bits, so n characters need ceil(7n/8) bytes. For example, 33
        // characters make 231 bits, which is 29 bytes.
        byte[] pdu = new byte[head.length + (text.length() * 7 + 7) / 8];
        System.arraycopy(head, 0, pdu, 0, head.length);
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit 7i of the packed text.
            int bit = 7 * i;
            int at = head.length + bit / 8;
            // The low bits go into the current byte, shifted up to the bit offset; the cast drops
            // what spills past bit 7.
            pdu[at] |= (byte) (text.charAt(i) << (bit % 8));
            // At offsets 0 and 1 all seven bits fit in this byte; from offset 2 on, the rest go
            // into the next byte. For i = 1 at offset 7, bit 0 of the character lands at the top
            // of byte 0, and bits 1 to 6 land in byte 1.
            if (bit % 8 > 1) {
                pdu[at + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return pdu;
    }
}

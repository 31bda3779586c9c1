package com.fensavan.chemistsolution.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.fensavan.chemistsolution.utils.MessageEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads each received SMS and, when it carries a 4-digit code, posts it as MessageEvent type 2,
 * which OTPActivity fills in and verifies.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern OTP = Pattern.compile("\\b(\\d{4})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher matcher = OTP.matcher(sms.getMessageBody());
            if (matcher.find()) {
                EventBus.getDefault().post(new MessageEvent(2, matcher.group(1)));
                return;
            }
        }
    }
}

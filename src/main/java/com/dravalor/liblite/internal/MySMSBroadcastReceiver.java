/*
 * Filters broadcasts by action and status, pulls one code out of the message text with a regex,
 * and calls the listener given to setListener.
 */
package com.dravalor.liblite.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever's broadcast and hands the 5-digit code in the message to the listener.
 * Any other status (such as a timeout) or a message without a code is ignored.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {
    public interface OtpListener {
        void onOtpReceived(String otp);
    }

    /**
     * Matches exactly five digits: the lookbehind and lookahead reject a run inside a longer
     * number. So "code 48213." yields "48213" and "123456" yields nothing.
     */
    private static final Pattern OTP = Pattern.compile("(?<!\\d)(\\d{5})(?!\\d)");

    /**
     * Until setListener runs, onReceive drops every message.
     */
    private OtpListener listener;

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || listener == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        // A missing message body gives no match rather than an exception.
        Matcher matcher = OTP.matcher(message == null ? "" : message);
        // find() takes the first qualifying code in the message and ignores any later ones.
        if (matcher.find()) {
            listener.onOtpReceived(matcher.group(1));
        }
    }
}

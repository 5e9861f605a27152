/*
 * Builds the identity values sent with requests: app and device details, phone and device ids, the
 * device's UTC offset and a user agent string.
 */
package com.dravalor.liblite.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.payments.core.nix.model.ClientCredentials;
import app.payments.core.nix.model.DeviceDetails;
import app.lite.card.R;

import com.dravalor.liblite.activity.LibLiteActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RequestHelper {

  public static DeviceDetails buildAppInfo(Activity activity) {
    DeviceDetails details = new DeviceDetails();
    details.appVersion = LibLiteActivity.getVersion();
    details.model = Build.MODEL;
    details.walletId = activity.getString(R.string.wallet_id);
    details.platform = "Android";
    // The SDK level is sent as a number string, not a release name.
    details.osVersion = Build.VERSION.SDK_INT + "";
    // The API key comes from the launching intent's IN_API_KEY extra and is null when absent.
    details.apiKey = activity.getIntent().getStringExtra("IN_API_KEY");
    return details;
  }

  public static ClientCredentials buildDeviceInfo(Context ctx) {
    TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    ClientCredentials details = new ClientCredentials();
    if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.READ_PHONE_STATE) ==
        PackageManager.PERMISSION_GRANTED) {
      // The ids are read only when READ_PHONE_STATE is granted, and appending "" turns a null id
      // into the text "null".
      details.imei = tManager.getDeviceId() + "";
      details.subscriberId = tManager.getSubscriberId() + "";
    }
    details.secret = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    return details;
  }

  public static String timezoneOffset() {
    TimeZone tz = TimeZone.getTimeZone("UTC");
    Calendar calCurrentTime = Calendar.getInstance(tz, Locale.getDefault());
    SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
    // The formatter uses the default time zone, not the calendar's UTC, so this is the device
    // offset; e.g. "-0800" becomes "-08:00".
    String timeZoneOffset = sdf.format(calCurrentTime.getTime());
    return timeZoneOffset.substring(0, 3) + ":" + timeZoneOffset.substring(3, 5);
  }

  public static String userAgent(Context ctx) {
    return "Android " + ctx.getString(R.string.wallet_id) + " 3.9 (1)";
  }
}

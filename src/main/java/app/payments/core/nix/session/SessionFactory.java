/*
 * Static helper that copies fields into one MOSessionNew builder and builds it, changing none of
 * its inputs.
 */
package app.payments.core.nix.session;

import app.payments.core.messages.Messages.MOSessionNew;
import app.payments.core.nix.model.DeviceDetails;
import app.payments.core.nix.state.SessionState;

/**
 * Builds the new-session request from the app, the device's key, the kept context and the device.
 */
public class SessionFactory {
    public static MOSessionNew create(String appVersion, String apiKey, SessionState.Context context,
                                      DeviceDetails device, String timezone) {
        MOSessionNew.Builder message = MOSessionNew.newBuilder();
        message.setAppVersion(appVersion);
        message.setApiKey(apiKey);
        // The two tokens and the merchant key are optional and skipped when null, since protobuf
        // setters reject null.
        if (context.deviceToken != null)
            message.setDeviceToken(context.deviceToken);
        if (context.sessionToken != null)
            message.setSessionToken(context.sessionToken);
        if (device.apiKey != null)
            message.setMerchantApiKey(device.apiKey);
        // These are set unconditionally, so timezone and every DeviceDetails field except apiKey
        // must be non-null. The SDK version comes from device.appVersion, not from the appVersion
        // argument.
        message.setSdkVersion(device.appVersion);
        message.setModel(device.model);
        message.setWalletId(device.walletId);
        message.setPlatform(device.platform);
        message.setOsVersion(device.osVersion);
        message.setTimezone(timezone);
        return message.build();
    }
}

/*
 * Mutable holder of device identity fields, where only getApiKey has logic.
 */
package app.payments.core.nix.model;

/**
 * What identifies this device to the payment API. The secret keys the stored session context.
 */
public class ClientCredentials {
    public String imei;
    public String subscriberId;
    public String secret;
    public String deviceToken;

    /**
     * The device's key for a new session: empty until the device has a token.
     */
    public String getApiKey() {
        // A null token and an empty token both give "", so callers see one value for "no token
        // yet".
        if (deviceToken == null || deviceToken.length() == 0) {
            return "";
        }
        return deviceToken;
    }
}

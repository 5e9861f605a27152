/*
 * Public-field holder read by SessionFactory. There only apiKey may be null; the rest are set
 * unconditionally.
 */
package app.payments.core.nix.model;

/**
 * The app and device a session is opened from, with the merchant's API key.
 */
public class DeviceDetails {
    public String appVersion;
    public String model;
    public String walletId;
    public String platform;
    public String osVersion;
    public String apiKey;
}

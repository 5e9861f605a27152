/*
 * Mutable data holder with public fields only. Card number, expiry and date of birth are all kept
 * as text.
 */
package app.payments.core.nix.model;

/**
 * A card to link. Fields left null are not sent.
 */
public class CardAddRequest {
    public String cardNumber;
    public String cardHolder;
    public String nickname;
    public String expiryMonth;
    public String expiryYear;
    public String email;
    public DeviceLocation location;
    public String deviceId;
    public String dateOfBirth;
    public String account;
    public String msisdn;
}

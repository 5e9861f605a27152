/*
 * Public-field holder. reference is a boxed Long so it can be left null, while cardId is a plain
 * long that defaults to 0.
 */
package app.payments.core.nix.model;

/**
 * A payment of a code with a card. Fields left null are not sent.
 */
public class PurchaseRequest {
    public String codeId;
    public Long reference;
    public DeviceLocation location;
    public String description;
    public String customerReference;
    public String deviceId;
    public String amount;
    public long cardId;
    public String cvv;
    public String pin;
    public String msisdn;
    public String operatorId;
}

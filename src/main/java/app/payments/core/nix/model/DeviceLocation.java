/*
 * Public-field holder turned into a Messages.Location protobuf by toMessage.
 */
package app.payments.core.nix.model;

import app.payments.core.messages.Messages;

/**
 * The last fix and the serving GSM cell. Unset text fields are left out of the message.
 */
public class DeviceLocation {
    public double latitude;
    public double longitude;
    public String mcc;
    public String mnc;
    public int cid;
    public int lac;

    public Messages.Location toMessage() {
        Messages.Location.Builder message = Messages.Location.newBuilder();
        message.setLatitude(latitude);
        message.setLongitude(longitude);
        // Protobuf string setters reject null, so missing codes are skipped rather than set.
        if (mcc != null)
            message.setMcc(mcc);
        if (mnc != null)
            message.setMnc(mnc);
        // cid and lac are ints and are always sent, so an unset value goes out as 0.
        message.setCid(cid);
        message.setLac(lac);
        return message.build();
    }
}

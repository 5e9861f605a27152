/*
 * Serializable so it can travel as the "responseBean" Intent extra. The two setCardData overloads
 * pick the field by argument type: long for the card id, String for the CVV.
 */
package com.dravalor.liblite.securecode;

import java.io.Serializable;

/**
 * The card that a secure-code page is opened for, and its CVV.
 */
public class SecureCodeBean implements Serializable {
    private long cardId;
    private String cvv;

    public void setCardData(long cardId) {
        this.cardId = cardId;
    }

    public void setCardData(String cvv) {
        this.cvv = cvv;
    }

    public long getCardId() {
        return cardId;
    }

    public String getCvv() {
        return cvv;
    }
}

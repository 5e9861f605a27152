/*
 * Serializable holder that SecureCodeActivity.complete fills from the redirect URL's query and
 * returns as the "responseBean" result extra. Text fields are null when the query lacks them, and
 * reference stays 0 until set.
 */
package com.dravalor.liblite.securecode;

import java.io.Serializable;

/**
 * What a completed secure-code page returned. The reference is the card id.
 */
public class SecureCodeResponse implements Serializable {
    private String transactionId;
    private String code;
    private long reference;
    private String operatorId;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getReference() {
        return reference;
    }

    /**
     * complete fills this from SecureCodeBean.getCardId().
     */
    public void setReference(long reference) {
        this.reference = reference;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }
}

/*
 * Public-field holder for the page's transaction id and response text.
 */
package app.payments.core.nix.model;

/**
 * The outcome of a completed secure-code (3-D Secure) page.
 */
public class SecureCodeInput {
    public String transactionId;
    public String response;
}

/*
 * Checked exception carrying only the server's message.
 */
package app.payments.core.nix.error;

/**
 * The user has to accept the latest terms and conditions before going on.
 */
public class TermsException extends Exception {
    public TermsException(String message) {
        super(message);
    }
}

/*
 * The code and message are joined into one text, so code 7 with "Declined" reads "7: Declined".
 */
package app.payments.core.nix.error;

/**
 * The server answered without success, with its error code and message.
 */
public class NixApiException extends Exception {
    public NixApiException(int code, String message) {
        super(code + ": " + message);
    }
}

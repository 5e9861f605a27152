/*
 * Checked exception with the fixed message "Network error" and no cause attached.
 */
package app.payments.core.nix.error;

/**
 * The server could not be reached, or answered with an HTTP error or a body that does not parse.
 */
public class NetworkException extends Exception {
    public NetworkException() {
        super("Network error");
    }
}

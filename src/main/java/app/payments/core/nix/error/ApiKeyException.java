/*
 * Checked exception carrying the server's message and a flag. Callers read isInvalidKey() to tell
 * a forced update from an optional one.
 */
package app.payments.core.nix.error;

/**
 * The server asks for an update. invalidKey is true when the update is not optional, which is how
 * the server refuses an unknown merchant API key.
 */
public class ApiKeyException extends Exception {
    private final boolean invalidKey;

    public ApiKeyException(String message, boolean invalidKey) {
        super(message);
        this.invalidKey = invalidKey;
    }

    public boolean isInvalidKey() {
        return invalidKey;
    }
}

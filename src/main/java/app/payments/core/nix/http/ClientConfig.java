/*
 * Byte storage supplied by the caller. SessionState treats a null load as nothing saved.
 */
package app.payments.core.nix.http;

/**
 * Keeps the client's (encrypted) session context between launches.
 */
public interface ClientConfig {
    void saveData(byte[] bytes);

    byte[] loadData();
}

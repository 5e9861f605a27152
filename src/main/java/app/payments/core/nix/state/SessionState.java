/*
 * Live session numbers sit in public fields, while only the Context is persisted, through load and
 * save with a ClientConfig. Stored bytes are a random 12-byte IV followed by the GCM cipher text
 * and its 16-byte tag. The context field starts empty, so load must run after a launch before the
 * tokens mean anything.
 */
package app.payments.core.nix.state;

import app.payments.core.nix.http.ClientConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The current session (id, key, PIN key) and the context kept between launches (device token and
 * session token). The context is stored through ClientConfig, encrypted with AES/GCM under the
 * 16-byte key; data that does not decrypt counts as no context.
 */
public class SessionState {
    public static class Context {
        public String deviceToken;
        public String sessionToken;
    }

    /**
     * save never writes sessionId, sessionKey or pinKey, so they last only as long as this object.
     */
    public long sessionId;
    public long sessionKey;
    public String pinKey;
    public Context context = new Context();

    private final SecretKeySpec key;

    public SessionState(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public void load(ClientConfig config) {
        // Resetting first means every early return or failure leaves an empty context, never a
        // stale one.
        context = new Context();
        byte[] data = config.loadData();
        // Twelve bytes or fewer cannot hold an IV plus any cipher text.
        if (data == null || data.length <= 12) {
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
            // doFinal checks the tag, so a wrong key, a wrong key size or altered bytes throw here
            // and fall into the catch.
            byte[] plain = cipher.doFinal(data, 12, data.length - 12);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
            // Reads must follow the write order in save: device token first, then session token.
            context.deviceToken = emptyToNull(in.readUTF());
            context.sessionToken = emptyToNull(in.readUTF());
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            context = new Context();
        }
    }

    public void save(ClientConfig config) {
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(plain);
            // writeUTF does not take null, so null is written as "" and emptyToNull turns it back
            // into null on load. As a result, an empty token cannot survive a round trip.
            out.writeUTF(context.deviceToken == null ? "" : context.deviceToken);
            out.writeUTF(context.sessionToken == null ? "" : context.sessionToken);
            byte[] iv = new byte[12];
            // GCM must not reuse an IV under one key, so a fresh one is drawn on every save.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plain.toByteArray());
            // Two empty tokens give 4 plain bytes (two 2-byte lengths), then 20 cipher bytes with
            // the tag, then 32 stored bytes.
            byte[] data = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
            config.saveData(data);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Session context could not be saved", e);
        }
    }

    /**
     * Makes a new random device token, keeps it in the saved context and returns it.
     */
    public String createDeviceToken(ClientConfig config) {
        context.deviceToken = UUID.randomUUID().toString();
        // The token is saved before it is returned. If the save fails, this throws and the caller
        // never receives the token.
        save(config);
        return context.deviceToken;
    }

    private static String emptyToNull(String value) {
        return value.length() == 0 ? null : value;
    }
}

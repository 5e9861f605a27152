/*
 * Static helper with no state. Each call draws its own random IV, so the same PIN and timestamp
 * encrypt to different output every time.
 */
package app.payments.core.nix.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a PIN under the session's PIN key (Base64 of an AES key). The plain text is the PIN and
 * the timestamp joined by '|' (0 when none is used); the result is Base64 of a random IV followed
 * by the AES/CBC cipher text.
 */
public class PinEncrypter {
    public static String encrypt(String pinKey, String pin, long timestamp) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The decoded key must be 16, 24 or 32 bytes. Any other length fails in init and ends
            // as IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(pinKey), "AES"),
                    new IvParameterSpec(iv));
            // PIN "1234" with timestamp 0 gives "1234|0", six bytes, padded to one 16-byte block.
            // Output is 16 IV bytes plus 16 cipher bytes, which is 44 Base64 characters.
            byte[] encrypted = cipher.doFinal((pin + "|" + timestamp).getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("PIN encryption failed", e);
        }
    }
}

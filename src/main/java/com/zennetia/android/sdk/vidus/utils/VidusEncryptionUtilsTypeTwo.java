package com.zennetia.android.sdk.vidus.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the encrypted api_key of the REST API's auth header. The key is SHA-256 of the secret
 * followed by a random 16-byte salt; the text is AES-256/CBC encrypted with the salt as IV, and
 * the salt travels ahead of the cipher text, so a server that knows the secret can decrypt it.
 */
public final class VidusEncryptionUtilsTypeTwo {
    public static byte[] vidusGetSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    /**
     * @return Base64 of SHA-256(secret bytes, then salt)
     */
    public static String vidusGetSha256Key(String secret, byte[] salt) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(secret.getBytes(StandardCharsets.UTF_8));
        digest.update(salt);
        return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
    }

    /**
     * @return Base64 of the salt followed by the cipher text; its line breaks are the caller's to
     * strip
     */
    public static String vidusEncrypt(String text, String key, byte[] salt) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new IvParameterSpec(salt));
        byte[] cipherText = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[salt.length + cipherText.length];
        System.arraycopy(salt, 0, out, 0, salt.length);
        System.arraycopy(cipherText, 0, out, salt.length, cipherText.length);
        return Base64.encodeToString(out, Base64.DEFAULT);
    }
}

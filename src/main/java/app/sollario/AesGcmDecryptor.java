/*
 * Decrypts AES-GCM ciphertext with a given key and IV and returns the plaintext as a string. The
 * key bytes are rewrapped as an AES key, and the IV goes into a spec with a 128-bit tag. The
 * cipher is opened in decrypt mode (2). The tag is checked in doFinal, so altered data or a wrong
 * key throws instead of returning text.
 */
package app.sollario;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypt AES/GCM encrypted string
 */
public final class AesGcmDecryptor {
  public static String decryptAesGcm(final byte[] encrypted,
      final SecretKeySpec key, final byte[] iv)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    final SecretKeySpec skeySpec = new SecretKeySpec(key.getEncoded(), "AES");
    final GCMParameterSpec ivSpec = new GCMParameterSpec(128, iv);
    cipher.init(2, skeySpec, ivSpec);
    final byte[] decrypted = cipher.doFinal(encrypted);
    // The plaintext bytes are decoded with the platform's default charset.
    return new String(decrypted);
  }
}

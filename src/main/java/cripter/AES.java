/*
 * Turns text into a Base64 string and back with AES in GCM mode, under a key that setKey derives
 * by hashing any passphrase with SHA-256 into 32 bytes. Encrypt draws a fresh random 12-byte IV
 * for each call and puts it in front of the ciphertext and its 128-bit tag. Decrypt reads the IV
 * back from the first 12 decoded bytes. setKey is expected to run before either call, and every
 * failure is rethrown as an IllegalStateException that names the method.
 */
package cripter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encripta y desencripta textos con AES. La clave, de cualquier longitud, se reduce a 256 bits con
 * SHA-256. El texto encriptado es Base64 (vector inicial + datos), apto para un fichero properties.
 */
public class AES {

    /**
     * 12 bytes is the IV size GCM takes directly. Decrypt relies on the same constant to split the
     * IV from the ciphertext.
     */
    private static final int IV_LENGTH = 12;
    private SecretKeySpec secretKey;

    public void setKey(String strKey) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(strKey.getBytes(StandardCharsets.UTF_8));
            secretKey = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            throw new IllegalStateException("AES.setKey(): " + e.getMessage(), e);
        }
    }

    public String Encrypt(String strToEncrypt) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // doFinal appends the 128-bit tag, so data is the plaintext length plus 16. For
            // example, 5 UTF-8 bytes give 21 bytes, and out is 33 bytes before Base64.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + data.length);
            System.arraycopy(data, 0, out, IV_LENGTH, data.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException("AES.Encrypt(): " + e.getMessage(), e);
        }
    }

    public String Decrypt(String strToDecrypt) {
        try {
            byte[] in = Base64.getDecoder().decode(strToDecrypt);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // If the key, IV or data differ from what was encrypted, doFinal fails its tag check,
            // and the failure surfaces as an IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("AES.Decrypt(): " + e.getMessage(), e);
        }
    }
}

/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and carries the ciphertext as Base64
 * text. The key and the IV are the 16-byte MD5 digests of strings the caller supplies. encrypt and
 * decrypt must be given the same vec and password strings, and every failure is swallowed and
 * reported as an empty string.
 */
package app.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

abstract public class AesCrypto {

    /**
     * Returns the MD5 digest of the UTF-8 bytes, which is exactly 16 bytes and so gives a 128-bit
     * AES key. The result is null if hashing fails, for example on a null key.
     */
    public static byte[] md5Key(String key) {
        byte[] md5 = null;
        try {
            byte[] buffer = key.getBytes("UTF-8");
            byte[] bytes = MessageDigest.getInstance("MD5").digest(buffer);
            md5 = new byte[16];
            System.arraycopy(bytes, 0, md5, 0, 16);
        } catch (Exception e) {
        }

        return md5;
    }

    public static byte[] decodeBase64(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    public static String encrypt(String vec, String password, String plainText) {
        String encrypted = "";
        try {
            byte[] keyBytes = md5Key(password);
            byte[] ivBytes = md5Key(vec);

            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            byte[] clear = plainText.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] done = cipher.doFinal(clear);
            // Base64.DEFAULT inserts line breaks into longer output; decodeBase64 uses the same
            // flag and accepts them.
            encrypted = Base64.encodeToString(done, Base64.DEFAULT);
        } catch (Exception e) {
        }

        // Even an empty plain text pads to one 16-byte block, so an empty return from encrypt
        // means encryption failed.
        return  encrypted;
    }

    public static String decrypt(String vec, String password, String encrypted64) {
        String decrypted = "";
        try {
            byte[] keyBytes = md5Key(password);
            byte[] ivBytes = md5Key(vec);

            byte[] decoded = decodeBase64(encrypted64);
            if ((null == keyBytes) || (null == ivBytes) || (null == decoded)) {
                return decrypted;
            }

            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (cipher != null) {
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                byte[] clear = cipher.doFinal(decoded);
                decrypted = new String(clear, "UTF-8");
            }
        } catch (Exception e) {
        }

        // The same empty string comes back for failures, such as bad Base64 or a padding error,
        // and for a plain text that really was empty.
        return  decrypted;
    }
}

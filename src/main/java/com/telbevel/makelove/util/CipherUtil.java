/*
 * Turns UTF-8 text into Base64 ciphertext and back. Each call to encrypt or decrypt builds a fresh
 * Cipher through cipher(). Any failure gives an empty string instead of an exception, including a
 * key or iv that is not 16 bytes.
 */
package com.telbevel.makelove.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API's cipher: AES/CBC/PKCS5Padding with a 16-character key and iv, carried as Base64 text.
 */
public class CipherUtil {
    /**
     * Shared defaults that callers pass back in as key and iv. Each is 16 ASCII characters, so 16
     * UTF-8 bytes: an AES-128 key and one block of iv.
     */
    public static String key = "tb7Lq2Vd9Xr4Mk1Z";
    public static String iv = "0392039203920300";

    public static String encrypt(String text, String key, String iv) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
            // NO_WRAP keeps the output on one line, and decrypt's DEFAULT decoding still reads it.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Text that does not decrypt gives "".
     */
    public static String decrypt(String text, String key, String iv) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}

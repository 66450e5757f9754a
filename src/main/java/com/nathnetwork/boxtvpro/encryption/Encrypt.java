/*
 * Decrypts Base64 text with AES in ECB mode and PKCS5 padding under a fixed built-in key, turning
 * any failure, such as bad Base64, bad padding or null input, into the empty string.
 */
package com.nathnetwork.boxtvpro.encryption;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    private static final String KEY = "nathnetworkBoxTv";

    public static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
            // The decrypted bytes become text in the platform default charset.
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)));
        }
        catch(Exception e) {
            // Also the empty string, the callers' default
            return "";
        }
    }
}

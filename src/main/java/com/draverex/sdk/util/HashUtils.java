/*
 * Hashes the UTF-8 bytes of a string with the named MessageDigest algorithm and returns lowercase
 * hex, two characters per byte. md5 is the MD5 shortcut. An unknown algorithm prints the stack
 * trace and returns null.
 */
package com.draverex.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static String md5(String value) {
        return digest(value, "MD5");
    }

    public static String digest(String value, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.reset();
            digest.update(value.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            int i = bytes.length;
            for (int j = 0; j < i; j++) {
                int k = bytes[j] & 0xFF;
                // ORing with 0x100 forces three hex digits so substring(1, 3) keeps a leading
                // zero, e.g. byte 0x0A gives "10a" and then "0a".
                stringBuilder.append(Integer.toHexString(k | 0x100).substring(1, 3));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}

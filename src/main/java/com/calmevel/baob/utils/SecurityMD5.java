/*
 * Hashes text to a 32-character lower-case hex MD5 string, one two-digit pair for each of the 16
 * digest bytes.
 */
package com.calmevel.baob.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityMD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the text.
     */
    public static String ToMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, e.g. 10 gives "0a"; a negative byte such as
                // -1 prints as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

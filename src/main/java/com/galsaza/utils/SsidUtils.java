/*
 * Turns a hex-encoded SSID back into text.
 */
package com.galsaza.utils;

import java.nio.charset.StandardCharsets;

public class SsidUtils {

    /**
     * An SSID in hex, as devices report it, to its UTF-8 text.
     */
    public static String decode(String hex) {
        // Each byte comes from two hex digits, and an odd final digit is ignored. For example,
        // "4869" gives bytes 0x48 and 0x69, the text Hi.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A pair that is not hex throws NumberFormatException; bytes that are not valid UTF-8
            // become replacement characters.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 uppercase hex digits.
 */
package com.elvonia.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5Utils {

    /** 32位十六进制MD5 */
    public static String Bit32(String source) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte into 0 to 255, so -13 prints as F3, and %02X
            // pads 10 to 0A.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}

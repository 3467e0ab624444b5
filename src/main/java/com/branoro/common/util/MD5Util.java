/*
 * Computes MD5 digests and writes them as hex; both methods catch every exception and return ""
 * instead.
 */
package com.branoro.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

    /** MD5 of a string's UTF-8 bytes, 32 lower-case hex digits. */
    public static String getMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws inside the try and also yields "".
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /** MD5 of a file's content, 32 lower-case hex digits; "" when it can't be read. */
    public static String getMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks, so memory use does not grow with the file's size.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0-255 and %02x pads it, so 0x0a gives "0a" and
            // 0xff gives "ff", not "ffffffff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

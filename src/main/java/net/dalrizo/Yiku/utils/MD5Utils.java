package net.dalrizo.Yiku.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 fingerprints.
 */
public class MD5Utils {

    /**
     * Lower-case hex MD5 of the bitmap's pixels, so the same picture gives the same value however
     * its file was encoded; "" for no bitmap (an edit's image may not have loaded yet).
     */
    public static String getBitmapMD5(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // The buffer is rowBytes x height, the exact amount copyPixelsToBuffer writes. For
        // example, 100 x 50 ARGB_8888 is 400 x 50 = 20,000 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer.array());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns a negative byte into 0-255, so it prints as two digits, e.g. -1 as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}

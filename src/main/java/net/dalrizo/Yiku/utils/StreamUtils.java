package net.dalrizo.Yiku.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole streams as UTF-8 text.
 */
public class StreamUtils {

    /**
     * The text of a raw resource, e.g. R.raw.phone; "" when it cannot be read.
     */
    public static String get(Context context, int rawResId) {
        // An unknown id throws Resources.NotFoundException, which is unchecked and not caught
        // here.
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            return read(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Closes the stream in every case, so callers must not use it afterwards.
     */
    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes once over all the bytes, so a UTF-8 character split across two 4096-byte
            // reads stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

package net.dalrizo.Yiku.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files the app makes for upload.
 */
public class FileUtils {

    /**
     * Saves the certificate bitmap as a JPEG in the temporary-files directory (the app's cache
     * directory on Android) and returns its path; null when it cannot be written.
     */
    public static String CreateStringCert(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // The name gets a random part between "cert_" and ".jpg", so every call makes a new
            // file. Nothing here deletes it.
            File file = File.createTempFile("cert_", ".jpg");
            out = new FileOutputStream(file);
            // Quality 100 gives the least JPEG loss and the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // out stays null when the file or the stream could not be made, so only an opened
            // stream is closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

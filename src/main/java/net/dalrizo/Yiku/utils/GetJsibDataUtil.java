package net.dalrizo.Yiku.utils;

import android.content.Context;

import java.io.IOException;

/**
 * Reads a JSON file from assets, e.g. address.json.
 */
public class GetJsibDataUtil {

    /**
     * The asset's text; "" when it cannot be read.
     */
    public String getJson(Context context, String fileName) {
        try {
            // An unknown asset name throws IOException from open and lands in the catch. read
            // closes the stream.
            return StreamUtils.read(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

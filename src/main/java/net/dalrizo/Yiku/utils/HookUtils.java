package net.dalrizo.Yiku.utils;

import android.content.Context;

/**
 * Privacy compliance: before the user agrees to the privacy policy no SDK may read device
 * identifiers such as the MAC address. hookMacAddress marks them blocked from the splash screen
 * on; closeHookMacAddress lifts the block when the user agrees, just before the SDKs start.
 * Nothing the app runs reads the MAC address, so both calls have nothing to do.
 */
public class HookUtils {

    /**
     * Does nothing. The context is not read.
     */
    public static void hookMacAddress(Context context) {
    }

    /**
     * Does nothing, whether or not hookMacAddress ran before.
     */
    public static void closeHookMacAddress() {
    }
}

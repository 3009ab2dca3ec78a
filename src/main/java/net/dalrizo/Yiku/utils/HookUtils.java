package net.dalrizo.Yiku.utils;

import android.content.Context;

/**
 * Privacy compliance: before the user agrees to the privacy policy no SDK may read device
 * identifiers such as the MAC address. hookMacAddress marks them blocked from the splash screen
 * on; closeHookMacAddress lifts the block when the user agrees, just before the SDKs start.
 * No code in this app reads the MAC address, so the block is only this recorded state.
 */
public class HookUtils {

    private static volatile boolean sMacBlocked;

    public static void hookMacAddress(Context context) {
        sMacBlocked = true;
    }

    public static void closeHookMacAddress() {
        sMacBlocked = false;
    }
}

package net.dalrizo.Yiku.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * IM app id and the user signature TUIKit.login needs: an HMAC-SHA256 of the user id and app id with
 * the app's secret key, base64. A test signature made on the device, as its name says.
 */
public class GenerateTestUserSig {

    public static final int SDKAPPID = 1400000001;

    private static final String SECRETKEY = "c2f02ce501631e562e697b35e95b5c7688d617091df0ca21dc1c3d2b0597bff1";

    public static String genTestUserSig(String userId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRETKEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Each field ends with a newline, the last one too; the signature covers this exact
            // text, so field order and line breaks must not change.
            String content = "TLS.identifier:" + userId + "\n" + "TLS.sdkappid:" + SDKAPPID + "\n";
            // NO_WRAP keeps the base64 on one line with no trailing newline.
            return Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return "";
        }
    }
}

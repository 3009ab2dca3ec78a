package net.dalrizo.Yiku.utils;

/**
 * Phone number display.
 */
public class PhoneUtils {

    /**
     * Groups a number 3-4-4 as typed on the login screen: "13812345678" gives "138 1234 5678".
     */
    public static String spacePhoneNumber(String phone) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            // A space goes before indexes 3, 7, 11 and so on, so a longer number keeps grouping by
            // 4. "" gives "".
            if (i == 3 || (i > 3 && (i - 3) % 4 == 0)) {
                sb.append(' ');
            }
            sb.append(phone.charAt(i));
        }
        return sb.toString();
    }
}

/*
 * Maps the bundled calling-code JSON: the top-level "data" array becomes a list of
 * PhoneCountryItem, each holding a display name and the code as digits without a plus sign.
 */
package net.dalrizo.Yiku.info;

import java.util.List;

/**
 * The country calling codes of res/raw/phone: {"data":[{"name":"中国","tel":"86"}, ...]}.
 */
public class PhoneCountryInfo {
    private List<PhoneCountryItem> data;

    public List<PhoneCountryItem> getData() {
        return data;
    }

    public static class PhoneCountryItem {
        private String name;
        private String tel;

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }
    }
}

// Stand-in for the region model the code imports from com.contrarywind.view (a vendored picker module; no
// published wheelview has it): the Gson model of assets/address.json, data -> children -> children.
// toString() is the name, which the option picker shows.
package com.contrarywind.view;

import java.util.List;

public class AddressInfo {
    private List<AddressItem> data;

    public List<AddressItem> getData() {
        return data;
    }

    public static class AddressItem {
        private String id;
        private String name;
        private List<AddressItem> children;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<AddressItem> getChildren() {
            return children;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

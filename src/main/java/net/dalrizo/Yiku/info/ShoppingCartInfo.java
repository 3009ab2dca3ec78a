package net.dalrizo.Yiku.info;

import java.util.List;

/**
 * The cart: its entries and their total price.
 */
public class ShoppingCartInfo {
    private List<ShoppingCartItem> items;
    /**
     * This is a double, so sums can be inexact; for example, 0.1 + 0.2 gives 0.30000000000000004.
     * Round the value before showing it.
     */
    private double price;

    public List<ShoppingCartItem> getItems() {
        return items;
    }

    public double getPrice() {
        return price;
    }

    /**
     * One cart entry, known by its cart key (modifyNumber/removeCart). check is the row's
     * selection on this device.
     */
    public static class ShoppingCartItem {
        private int key;
        private String name;
        private String price;
        private String pic;
        private int number;
        /**
         * This field is not transient, so it parses as false unless the answer has "check".
         * Reloading the cart clears the selections.
         */
        private boolean check;

        public int getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getPic() {
            return pic;
        }

        public int getNumber() {
            return number;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}

/*
 * Maps one order from the order-list JSON onto nested types: the order header as OrderMain, each
 * purchased product as GoodListItem, and the order-detail ids as a list of longs. Gson fills every
 * field by name, and nothing here sets values locally.
 */
package net.dalrizo.Yiku.info;

import java.util.List;

/**
 * An order of the current user (order/listmy): its goods, the order header in om, and the
 * order-detail ids (odids) that order/srorder takes as "[1, 2]".
 */
public class OderListInfo {
    private long oid;
    private int total;
    private String shippingsn;
    /**
     * Gson turns the JSON array into boxed Long elements, so compare them with equals() or unbox
     * them, since == compares references.
     */
    private List<Long> odids;
    private OrderMain om;
    private List<GoodListItem> goodList;

    public long getOid() {
        return oid;
    }

    public int getTotal() {
        return total;
    }

    public String getShippingsn() {
        return shippingsn;
    }

    public List<Long> getOdids() {
        return odids;
    }

    public OrderMain getOm() {
        return om;
    }

    public List<GoodListItem> getGoodList() {
        return goodList;
    }

    public static class OrderMain {
        private String ordersn;
        /**
         * "yyyy-MM-dd HH:mm:ss"
         */
        private String ctime;

        public String getOrdersn() {
            return ordersn;
        }

        public String getCtime() {
            return ctime;
        }
    }

    public static class GoodListItem {
        private long pid;
        private String pname;
        private String pic;
        /**
         * price arrives as a string; parse it before multiplying by number for a line total.
         */
        private String price;
        private int number;

        public long getPid() {
            return pid;
        }

        public String getPname() {
            return pname;
        }

        public String getPic() {
            return pic;
        }

        public String getPrice() {
            return price;
        }

        public int getNumber() {
            return number;
        }
    }
}

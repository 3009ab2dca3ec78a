package net.dalrizo.Yiku.info;

/**
 * Answer to order/create: the new order's id, which order/pay takes.
 */
public class AddressSuccessInfo extends ReponseInfo {
    /**
     * Read from the top level of the answer, beside retcode and msg, not from a data object.
     */
    private long orderid;

    public long getOrderid() {
        return orderid;
    }
}

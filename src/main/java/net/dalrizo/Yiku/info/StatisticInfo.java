/*
 * Receives the counters for the user's own page. Gson matches these snake_case field names to the
 * JSON keys, so renaming a field breaks the mapping, and a key missing from the answer leaves its
 * count at 0.
 */
package net.dalrizo.Yiku.info;

/**
 * Counters on the "mine" page: own goods and orders by state.
 */
public class StatisticInfo {
    private int count_myproducts;
    private int count_id_no_pay;
    private int count_id_no_transfer;
    private int count_id_no_confirm;
    private int count_id_needmetrans;

    public int getCount_myproducts() {
        return count_myproducts;
    }

    public int getCount_id_no_pay() {
        return count_id_no_pay;
    }

    public int getCount_id_no_transfer() {
        return count_id_no_transfer;
    }

    public int getCount_id_no_confirm() {
        return count_id_no_confirm;
    }

    public int getCount_id_needmetrans() {
        return count_id_needmetrans;
    }
}

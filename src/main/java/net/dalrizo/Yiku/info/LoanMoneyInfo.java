package net.dalrizo.Yiku.info;

/**
 * A lending of the current user (lending/list). Nothing in the tree reads it but the list
 * adapter; it mirrors BorrowMoneyInfo, plus the id that lending/close takes.
 */
public class LoanMoneyInfo {
    private long id;
    private String total;
    private String rate;
    private String ctime;
    private String etime;
    private String mtime;

    public long getId() {
        return id;
    }

    public String getTotal() {
        return total;
    }

    public String getRate() {
        return rate;
    }

    public String getCtime() {
        return ctime;
    }

    public String getEtime() {
        return etime;
    }

    public String getMtime() {
        return mtime;
    }
}

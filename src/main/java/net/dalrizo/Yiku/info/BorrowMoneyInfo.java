package net.dalrizo.Yiku.info;

/**
 * A borrowing of the current user (borrowing/list): amount, rate, when it was made, when it is
 * due (etime) and when it was paid back (mtime); times "yyyy-MM-dd HH:mm:ss".
 */
public class BorrowMoneyInfo {
    /**
     * Amounts and rate stay strings as the server sends them, so parse them before any arithmetic.
     * LoanMoneyInfo inherits these fields, so a rename here changes its parsing too.
     */
    private String total;
    private String rate;
    private String ctime;
    private String etime;
    private String mtime;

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

package net.dalrizo.Yiku.info;

/**
 * A lending of the current user (lending/list): the fields of a borrowing, plus the id that
 * lending/close takes.
 */
public class LoanMoneyInfo extends BorrowMoneyInfo {
    /**
     * Only lendings carry an id; a borrowing has nothing to close by.
     */
    private long id;

    public long getId() {
        return id;
    }
}

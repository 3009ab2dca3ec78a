/*
 * Plain data holder with one getter and setter per field; setters store values unchecked, so the
 * strings may be null and from_uid defaults to 0.
 */
package net.dalrizo.Yiku.info;

public class ThumbsListInfo {
    private String c_name;
    private String from_nick;
    private long from_uid;

    public String getFrom_nick() {
        return from_nick;
    }

    public void setFrom_nick(String from_nick) {
        this.from_nick = from_nick;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }
}

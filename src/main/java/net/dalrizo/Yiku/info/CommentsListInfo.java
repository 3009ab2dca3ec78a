package net.dalrizo.Yiku.info;

/**
 * A comment on a moment; toUid/toNick name the user it replies to (0/empty for none).
 */
public class CommentsListInfo {
    private long id;
    private long fromUid;
    private String fromNick;
    /**
     * This is a primitive, so an answer without toUid parses as 0, the same value that means
     * "replies to nobody".
     */
    private long toUid;
    private String toNick;
    private String content;

    public long getId() {
        return id;
    }

    public long getFromUid() {
        return fromUid;
    }

    public String getFromNick() {
        return fromNick;
    }

    public long getToUid() {
        return toUid;
    }

    public String getToNick() {
        return toNick;
    }

    public String getContent() {
        return content;
    }
}

package net.dalrizo.Yiku.info;

/**
 * A followed user or a fan (moment/friends); both is true when the follow is mutual.
 */
public class FollowWithInfo {
    private long id;
    private String avatar;
    private String nick_name;
    private String short_desc;
    /**
     * A missing "both" parses as false, so an absent flag shows the follow as one-way.
     */
    private boolean both;

    public long getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public boolean isBoth() {
        return both;
    }
}

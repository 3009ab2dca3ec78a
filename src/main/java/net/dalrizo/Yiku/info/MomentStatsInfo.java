package net.dalrizo.Yiku.info;

/**
 * The current user's follow counts (moment/stats), at the top level of the answer.
 */
public class MomentStatsInfo extends ReponseInfo {
    /**
     * These counts are read beside retcode and msg, not inside a data object.
     */
    private int following;
    private int followers;

    public int getFollowing() {
        return following;
    }

    public int getFollowers() {
        return followers;
    }
}

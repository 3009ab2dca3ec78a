package net.dalrizo.Yiku.info;

/**
 * Answer to version/checkupgrade: the newest version, its notes and whether it is forced,
 * where its APK is (url, for VersionManager), and whether the app is under store review
 * (verifying 1).
 */
public class CheckUpdateInfo extends ReponseInfo {
    private String version;
    private String desc;
    /**
     * Gson reads force as a JSON boolean or a "true"/"false" string. A numeric 0/1 would fail to
     * parse.
     */
    private boolean force;
    private String url;
    /**
     * Unlike force, this flag is an int: 1 while under store review.
     */
    private int verifying;

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isForce() {
        return force;
    }

    public String getUrl() {
        return url;
    }

    public int getVerifying() {
        return verifying;
    }
}

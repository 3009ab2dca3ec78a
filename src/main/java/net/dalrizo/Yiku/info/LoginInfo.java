package net.dalrizo.Yiku.info;

import com.google.gson.Gson;

/**
 * Login answer, flat: the envelope plus the user's session token and profile basics. Stored as
 * its toString() JSON under "login_info" and read back with Gson.
 */
public class LoginInfo extends ReponseInfo {
    /**
     * All fields sit flat at the top level of the login answer, next to retcode and msg.
     */
    private String token;
    private long uid;
    private String avatar;
    /**
     * nickz_name is spelled as the JSON key. Renaming it breaks both parsing and reading back the
     * stored "login_info".
     */
    private String nickz_name;
    private String mobile;

    public String getToken() {
        return token;
    }

    public long getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickz_name() {
        return nickz_name;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

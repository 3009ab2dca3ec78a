package net.dalrizo.Yiku.info;

/**
 * Answer to qiniu/uptoken: data is the upload token.
 */
public class UpTokenInfo extends ReponseInfo {
    /**
     * The token is a string directly in "data", or null when the answer has none.
     */
    private String data;

    public String getData() {
        return data;
    }
}

package net.dalrizo.Yiku.info;

/**
 * Envelope every endpoint answers with: retcode 0 means success, otherwise msg says why.
 */
public class ReponseInfo {
    /**
     * This is a primitive, so an answer without retcode parses as 0 and reads as success.
     */
    private int retcode;
    private String msg;

    public int getRetcode() {
        return retcode;
    }

    public String getMsg() {
        return msg;
    }
}

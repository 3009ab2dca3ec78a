package net.dalrizo.Yiku.info;

/**
 * Envelope with one object in "data"; data may be null with retcode 0 (e.g. no default address).
 */
public class ReponseDataInfo<T> extends ReponseInfo {
    /**
     * T is erased at runtime. Gson fills data only because the declared call type names the
     * concrete T.
     */
    private T data;

    public T getData() {
        return data;
    }
}

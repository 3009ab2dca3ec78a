package net.dalrizo.Yiku.info;

import java.util.List;

/**
 * Envelope with a list in "data" (one page of a paged list).
 */
public class ResponseListInfo<T> extends ReponseInfo {
    /**
     * This is null when the answer has no "data". An empty page is an empty list only if the
     * server sends [].
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}

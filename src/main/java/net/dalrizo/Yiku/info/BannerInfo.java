package net.dalrizo.Yiku.info;

/**
 * A banner page or an uploaded picture, made on this device. type is 1 for a video and 0 for a
 * picture in a banner; for uploads it holds the picture's place in the selection, and sorting
 * by it restores that order.
 */
public class BannerInfo implements Comparable<BannerInfo> {
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int compareTo(BannerInfo o) {
        // Integer.compare avoids the overflow that subtracting two ints can give. Equal types keep
        // their order only under a stable sort such as Collections.sort.
        return Integer.compare(type, o.type);
    }
}

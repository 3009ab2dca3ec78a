package net.dalrizo.Yiku.info;

/**
 * A product in a search or category list (product/bycid).
 */
public class GoodsInfo {
    private long id;
    private String name;
    private String credprice;
    private String pic;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCredprice() {
        return credprice;
    }

    public String getPic() {
        return pic;
    }
}

package net.dalrizo.Yiku.info;

/**
 * A goods category (product/categories). Category 7 needs a certificate when publishing.
 */
public class CategoriesInfo {
    /**
     * An id of 7 marks the category that needs a certificate when publishing.
     */
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

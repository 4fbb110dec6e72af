package com.ixvotro.punjabistatus.data;

/**
 * One category of catinfo: its id (sent as catid / category) and its name.
 */
public class CategoryItem {

    private String id;
    private String cat;

    public CategoryItem(String id, String cat) {
        this.id = id;
        this.cat = cat;
    }

    public String getId() {
        return id;
    }

    /**
     * ArrayAdapter spinners such as CatAdapterNewPost use this string as the row label.
     */
    @Override
    public String toString() {
        return cat;
    }
}

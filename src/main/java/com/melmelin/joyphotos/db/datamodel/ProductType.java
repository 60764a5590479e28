package com.melmelin.joyphotos.db.datamodel;

/**
 * One product type from the server; is_printing_product is 1 for printed products.
 */
public class ProductType {
    private String id;
    private String type;
    /**
     * Only the value 1 counts as printing; 0 or any other number reads as false.
     */
    private int is_printing_product;

    /**
     * Public because the sort comparator reads it directly.
     */
    public int sort_order;

    public ProductType(String id, String type, int is_printing_product, int sort_order) {
        this.id = id;
        this.type = type;
        this.is_printing_product = is_printing_product;
        this.sort_order = sort_order;
    }

    public String getType() {
        return type;
    }

    /**
     * Compares with 1, not with non-zero.
     */
    public boolean is_printing_product() {
        return is_printing_product == 1;
    }
}

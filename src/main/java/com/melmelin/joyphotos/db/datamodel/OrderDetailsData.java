package com.melmelin.joyphotos.db.datamodel;

/**
 * One line of an order as the server returns it; all values are kept as strings.
 */
public class OrderDetailsData {
    /**
     * Field names match the server's JSON keys, which Gson fills by name; renaming a field leaves
     * it unfilled.
     */
    private String product_id;
    private String option_id;
    private String image_id;
    private String qty;
    private String unit_price;
    private String image_path;

    public String getProductId() {
        return product_id;
    }

    public String getOptionId() {
        return option_id;
    }

    public String getImageId() {
        return image_id;
    }

    public String getQty() {
        return qty;
    }

    public String getUnitPrice() {
        return unit_price;
    }

    public String getImagePath() {
        return image_path;
    }
}

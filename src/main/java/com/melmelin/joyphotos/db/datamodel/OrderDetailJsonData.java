package com.melmelin.joyphotos.db.datamodel;

/**
 * One order line sent to the server in order_detail_json; the field names are the JSON keys.
 */
public class OrderDetailJsonData {
    private String product_id;
    private String option_id;
    private String image_id;
    private String qty;
    private String unit_price;
    private String image_path;

    /**
     * Every value is a string, numbers included, so a JSON writer emits them quoted. The
     * parameters follow the field order.
     */
    public OrderDetailJsonData(String productId, String optionId, String imageId, String qty, String unitPrice, String imagePath) {
        this.product_id = productId;
        this.option_id = optionId;
        this.image_id = imageId;
        this.qty = qty;
        this.unit_price = unitPrice;
        this.image_path = imagePath;
    }
}

/*
 * Holds one delivery record linked to an order. It stores ids, order and post numbers, consignee,
 * delivery address, note, original status, creation and update times, and a deleted flag, all as
 * Strings with no parsing or checks. With no declared constructor, the default one leaves every
 * field null until set. The accessors use camelCase names while the fields keep snake_case, so
 * anything that maps by field name sees keys like post_id, whereas bean-style access sees postId.
 */
package com.melmelin.joyphotos.db.datamodel;

public class PostItemData {

    private String id;
    private String post_id;
    private String order_number;
    private String post_number;
    private String order_consignee;
    private String order_delivery_address;
    private String note;
    private String order_original_status;
    /**
     * Times are plain Strings; no format is enforced, so ordering them as text works only if every
     * value uses one fixed layout.
     */
    private String creation_at;
    /**
     * A String, not a boolean, so testing it means comparing text, and a null value is possible
     * when it was never set.
     */
    private String deleted;
    private String update_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostId() {
        return post_id;
    }

    public void setPostId(String post_id) {
        this.post_id = post_id;
    }

    public String getOrderNumber() {
        return order_number;
    }

    public void setOrderNumber(String order_number) {
        this.order_number = order_number;
    }

    public String getPostNumber() {
        return post_number;
    }

    public void setPostNumber(String post_number) {
        this.post_number = post_number;
    }

    public String getOrderConsignee() {
        return order_consignee;
    }

    public void setOrderConsignee(String order_consignee) {
        this.order_consignee = order_consignee;
    }

    public String getOrderDeliveryAddress() {
        return order_delivery_address;
    }

    public void setOrderDeliveryAddress(String order_delivery_address) {
        this.order_delivery_address = order_delivery_address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOrderOriginalStatus() {
        return order_original_status;
    }

    public void setOrderOriginalStatus(String order_original_status) {
        this.order_original_status = order_original_status;
    }

    public String getCreationAt() {
        return creation_at;
    }

    public void setCreationAt(String creation_at) {
        this.creation_at = creation_at;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getUpdateAt() {
        return update_at;
    }

    public void setUpdateAt(String update_at) {
        this.update_at = update_at;
    }
}

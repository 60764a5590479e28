/*
 * Holds one product line of an order summary, a product id and a piece count, both as Strings to
 * match the quoted values in its JSON form.
 */
package com.melmelin.joyphotos.db.datamodel;

public class OrderDetailSummaryJsonData {

//    [{"prod_id":"3","pcs":"5"},{"prod_id":"100","pcs":"10"},{"prod_id":"101","pcs":"5"}]
    private String prod_id;
    private String pcs;

    public OrderDetailSummaryJsonData(String prodId, String pcs) {
        this.prod_id = prodId;
        this.pcs = pcs;
    }

    public String getProd_id() {
        return prod_id;
    }

    public void setProd_id(String prodId) {
        this.prod_id = prodId;
    }

    public String getPcs() {
        return pcs;
    }

    public void setPcs(String pcs) {
        this.pcs = pcs;
    }
}

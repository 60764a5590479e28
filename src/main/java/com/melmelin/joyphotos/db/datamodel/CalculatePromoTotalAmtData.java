package com.melmelin.joyphotos.db.datamodel;

/**
 * Cart total from the server: an HTML description of the charges, the total amount, and the
 * discount and shipping in it.
 */
public class CalculatePromoTotalAmtData {
    private String descript_html;
    private Double total_amt;
    private double discount_amt;
    private double shipment_amt;

    public String getDescript_html() {
        return descript_html;
    }

    /**
     * A Double, so it can be null. The other two amounts are primitives and read 0 when unset.
     */
    public Double getTotal_amt() {
        return total_amt;
    }

    public double getDiscount_amt() {
        return discount_amt;
    }

    public double getShipment_amt() {
        return shipment_amt;
    }
}

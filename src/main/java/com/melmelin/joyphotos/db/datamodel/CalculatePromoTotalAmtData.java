package com.melmelin.joyphotos.db.datamodel;

/**
 * Cart total from the server: an HTML description of the charges and the total amount.
 */
public class CalculatePromoTotalAmtData {
    private String descript_html;
    private Double total_amt;

    public String getDescript_html() {
        return descript_html;
    }

    public Double getTotal_amt() {
        return total_amt;
    }
}

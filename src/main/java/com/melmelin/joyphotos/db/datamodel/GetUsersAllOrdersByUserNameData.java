/*
 * Carries one order as a whole: identifiers and customer contact, status and payment type,
 * payment-slip and transfer details, discount, shipping and total amounts, consignee and address,
 * payment result fields, plus nested lists of order detail and post item records and one ZtoData
 * object. Every scalar, amounts and dates included, is a String, so nothing here parses, sums or
 * checks them. Arithmetic such as comparing the total against discount and shipment needs the
 * caller to convert first. There is no declared constructor, so an instance starts with every
 * field null and is filled through setters.
 */
package com.melmelin.joyphotos.db.datamodel;

import java.util.List;

/**
 * Field names use underscores while most accessors use camelCase (order_number is read by
 * getOrderNumber), so a mapper that binds by field name expects keys such as order_number, while
 * one that binds by accessor sees orderNumber.
 */
public class GetUsersAllOrdersByUserNameData {

    private String id;
    private String order_number;
    private String name;
    /**
     * Ids are Strings like every other field here, so "007" and "7" are different values and
     * compare only by String equality.
     */
    private String user_id ;
    private String tel;
    private String creation_date;
    private String status;
    private String payment_type;
    private String store_type; //ext
    private String cat_id;     //ext
    private String bill_date;  //ext
    private String due_date;   //ext
    private String barcodeA;   //ext
    private String barcodeB;   //ext
    private String barcodeC;   //ext
    private String atm_bank_id;     //ext
    private String atm_account;     //ext
    private String pay_code;        //ext
    private String check_value;     //ext
    private String discount_code;
    /**
     * discount_amt, shipment_amt and total_amt are kept as text with no numeric type; a value like
     * "120.50" stays exactly as set, and a null or empty value is returned unchanged by its
     * getter.
     */
    private String discount_amt;
    private String shipment_amt;
    private String total_amt;
    private String consignee;
    private String consignee_tel;
    private String zipcode;
    private String address1;
    private String address2;
    private String note2;
    private String note;
    private String update_at;
    private String currency_code;
    private String delivery_address;
    /**
     * Nothing links these result fields to status or payment_type; an order can carry a status
     * while resp_code stays null, so readers must check each one.
     */
    private String resp_code;     //PG
    private String buy_safe_no;   //PG
    private String error_message; //PG
    private String approve_code;  //PG
    /**
     * Whatever String is passed to setLast4CardNo is stored; no length or digit check limits it to
     * four characters.
     */
    private String last_4_card_no;//PG
    /**
     * The lists are stored and returned as the same reference, so adding to the list from
     * getOrderDetails changes this order's details, and a null list stays null rather than
     * becoming empty.
     */
    private List<OrderDetailsData> order_details;
    private List<PostItemData> post_items;
    private ZtoData zto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNumber() {
        return order_number;
    }
    public void setOrderNumber(String orderNumber) {
        this.order_number = orderNumber;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCreationDate() {
        return creation_date;
    }

    public void setCreationDate(String creationDate) {
        this.creation_date = creationDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * payment_type and status are free text; no set of allowed values is defined here, so any
     * String, including null, is accepted.
     */
    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getDiscount_code() {
        return discount_code;
    }

    public void setDiscount_code(String discount_code) {
        this.discount_code = discount_code;
    }

    public String getDiscount_amt() {
        return discount_amt;
    }

    public void setDiscount_amt(String discount_amt) {
        this.discount_amt = discount_amt;
    }

    public String getShipment_amt() {
        return shipment_amt;
    }

    public void setShipment_amt(String shipment_amt) {
        this.shipment_amt = shipment_amt;
    }

    public String getTotalAmt() {
        return total_amt;
    }

    public void setTotalAmt(String totalAmt) {
        this.total_amt = totalAmt;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getConsigneeTel() {
        return consignee_tel;
    }

    public void setConsigneeTel(String consigneeTel) {
        this.consignee_tel = consigneeTel;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getDeliveryAddress() {
        return delivery_address;
    }
    public void setDeliveryAddress(String deliveryAddress) {
        this.delivery_address = deliveryAddress;
    }

    public String getRespCode() {
        return resp_code;
    }

    public void setRespCode(String RespCode) {
        this.resp_code = RespCode;
    }

    public String getBuySafeNo() {
        return buy_safe_no;
    }

    public void setBuySafeNo(String BuySafeNo) {
        this.buy_safe_no = BuySafeNo;
    }

    public String getErrorMessage() {
        return error_message;
    }

    public void setErrorMessage(String errorMessage) {
        this.error_message = errorMessage;
    }

    public String getApproveCode() {
        return approve_code;
    }

    public void setApproveCode(String approveCode) {
        this.approve_code = approveCode;
    }

    public String getLast4CardNo() {
        return last_4_card_no;
    }

    public void setLast4CardNo(String last4CardNo) {
        this.last_4_card_no = last4CardNo;
    }

    public String getNote2() {
        return note2;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUpdateAt() {
        return update_at;
    }

    public void setUpdateAt(String updateAt) {
        this.update_at = updateAt;
    }

    public String getCatId() {
        return cat_id;
    }

    public void setCatId(String catId) {
        this.cat_id = catId;
    }

    public String getAtmBankId() {
        return atm_bank_id;
    }

    public void setAtmBankId(String AtmBankId) {
        this.atm_bank_id = AtmBankId;
    }

    public String getAtmAccount() {
        return atm_account;
    }

    public void setAtmAccount(String AtmAccount) {
        this.atm_account = AtmAccount;
    }

    public String getCheck_value() {
        return check_value;
    }

    /**
     * The setter is named setCheckValue while the getter keeps the underscore form getCheck_value;
     * both touch check_value.
     */
    public void setCheckValue(String check_value) {
        this.check_value = check_value;
    }

    public String getStoreType() {
        return store_type;
    }

    public void setStoreType(String storeType) {
        this.store_type = storeType;
    }

    public String getPayCode() {
        return pay_code;
    }

    public void setPayCode(String payCode) {
        this.pay_code = payCode;
    }

    public String getBarcodeC() {
        return barcodeC;
    }

    public void setBarcodeC(String barcodeC) {
        this.barcodeC = barcodeC;
    }

    public String getBarcodeB() {
        return barcodeB;
    }

    public void setBarcodeB(String barcodeB) {
        this.barcodeB = barcodeB;
    }

    public String getBarcodeA() {
        return barcodeA;
    }

    public void setBarcodeA(String barcodeA) {
        this.barcodeA = barcodeA;
    }

    public String getBillDate() {
        return bill_date;
    }

    public void setBillDate(String billDate) {
        this.bill_date = billDate;
    }

    public String getDueDate() {
        return due_date;
    }

    public void setDueDate(String dueDate) {
        this.due_date = dueDate;
    }

    public String getCurrency_code() {
        return currency_code;
    }
    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public List<OrderDetailsData> getOrderDetails() {
        return order_details;
    }
    public void setOrderDetails(List<OrderDetailsData> orderDetails) {
        this.order_details = orderDetails;
    }

    public List<PostItemData> getPostItems() {
        return post_items;
    }
    public void setPostItems(List<PostItemData> postItems) {
        this.post_items = postItems;
    }

    /**
     * zto is a single nested object, unlike the two lists, and is null until setZto is called.
     */
    public ZtoData getZto() {
        return zto;
    }

    public void setZto(ZtoData zto) {
        this.zto = zto;
    }
}

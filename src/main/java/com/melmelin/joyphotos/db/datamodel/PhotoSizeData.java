/*
 * Describes one product or print size as a mutable bean. It holds prices, minimum quantity,
 * shipping cost, size in centimetres and in a second unit, an online flag and background image
 * choices. The type parameter T applies only to product_pic_path, and whoever creates the instance
 * chooses its type. The two constructors differ in coverage: the longer one also fills type_name,
 * sort_order and title_sort_order, while the shorter leaves them null or 0. Neither constructor
 * sets id_of_send or num_of_send, which change only through their setters. Every accessor just
 * reads or overwrites a field.
 */
package com.melmelin.joyphotos.db.datamodel;

import java.util.List;

public class PhotoSizeData<T> {
    private int id;
    private String type;
    private String type_name;
    private int is_printing_product;
    private String name;
    private String s_name;
    private String description;
    private String spec;
    /**
     * Prices and shipment cost are boxed Double, so each may be null, and arithmetic such as price
     * * qty throws NullPointerException when it is.
     */
    private Double price;
    private T product_pic_path;
    private Double special_price;
    /**
     * Default 0 and stored unchecked, like moq; nothing here relates it to special_price.
     */
    private int special_price_limit_qty;
    private Double shipment_cost;
    private int moq;
    private Double promoPrice;
    private Double vipPrice;
    /**
     * Neither constructor assigns these two, so they stay 0 after construction until setId_of_send
     * or setNum_of_send runs.
     */
    private int id_of_send;
    private int num_of_send;
    /**
     * Two size pairs sit side by side, widthInCM/heightInCM and width/height, and nothing here
     * converts between them; each is stored exactly as passed.
     */
    private float widthInCM;
    private float heightInCM;
    private float height;
    private float width;
    private int is_online;
    private String update_at;
    private int file_order;
    private int printSizeBackgroudImage;
    /**
     * Kept by reference from the constructor or setter, and the getter returns that same list, so
     * edits through it change this object; null is accepted.
     */
    private List<String> styleSettingBackgroudImageList;

    /**
     * Public, read and assigned directly with no accessors, unlike the other fields; only the
     * longer constructor sets them, and the shorter one leaves both at 0.
     */
    public int title_sort_order;
    public int sort_order;

    /**
     * Watch the parameter order: sort_order comes fifth, between is_printing_product and name, and
     * title_sort_order comes last. The size pairs also flip order, widthInCM then heightInCM but
     * height then width. Adjacent float parameters share a type, so a swap compiles and silently
     * stores values in the wrong fields. For example, passing 10f, 15f, 1200f, 1800f in that slot
     * sets widthInCM 10, heightInCM 15, height 1200 and width 1800.
     */
    public PhotoSizeData(int id, String type, String type_name, int is_printing_product, int sort_order,String name, String s_name, String description, String spec, Double price, T product_pic_path, Double special_price, int special_price_limit_qty, Double shipment_cost, int moq, Double promoPrice, Double vipPrice, float widthInCM, float heightInCM, float height, float width, int is_online, String update_at, int file_order, int printSizeBackgroudImage, List<String> styleSettingBackgroudImageList, int title_sort_order) {
        this.id = id;
        this.type = type;
        this.type_name = type_name;
        this.sort_order = sort_order;
        this.is_printing_product = is_printing_product;
        this.name = name;
        this.s_name = s_name;
        this.description = description;
        this.spec = spec;
        this.price = price;
        this.product_pic_path = product_pic_path;
        this.special_price = special_price;
        this.special_price_limit_qty = special_price_limit_qty;
        this.shipment_cost = shipment_cost;
        this.moq = moq;
        this.promoPrice = promoPrice;
        this.vipPrice = vipPrice;
        this.widthInCM = widthInCM;
        this.heightInCM = heightInCM;
        this.height=height;
        this.width=width;
        this.is_online = is_online;
        this.update_at = update_at;
        this.file_order = file_order;
        this.printSizeBackgroudImage = printSizeBackgroudImage;
        this.styleSettingBackgroudImageList = styleSettingBackgroudImageList;
        this.title_sort_order = title_sort_order;
    }

    /**
     * Shorter form without type_name, sort_order and title_sort_order, which stay null, 0 and 0.
     * The floats follow the same order as the longer constructor, so height still comes before
     * width.
     */
    public PhotoSizeData(int id, String type, int is_printing_product, String name, String s_name, String description, String spec, Double price, T product_pic_path, Double special_price, int special_price_limit_qty, Double shipment_cost, int moq, Double promoPrice, Double vipPrice, float widthInCM, float heightInCM, float height, float width, int is_online, String update_at, int file_order, int printSizeBackgroudImage, List<String> styleSettingBackgroudImageList) {
        this.id = id;
        this.type = type;
        this.is_printing_product = is_printing_product;
        this.name = name;
        this.s_name = s_name;
        this.description = description;
        this.spec = spec;
        this.price = price;
        this.product_pic_path = product_pic_path;
        this.special_price = special_price;
        this.special_price_limit_qty = special_price_limit_qty;
        this.shipment_cost = shipment_cost;
        this.moq = moq;
        this.promoPrice = promoPrice;
        this.vipPrice = vipPrice;
        this.widthInCM = widthInCM;
        this.heightInCM = heightInCM;
        this.height=height;
        this.width=width;
        this.is_online = is_online;
        this.update_at = update_at;
        this.file_order = file_order;
        this.printSizeBackgroudImage = printSizeBackgroudImage;
        this.styleSettingBackgroudImageList = styleSettingBackgroudImageList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getIs_printing_product() {
        return is_printing_product;
    }

    public void setIs_printing_product(int is_printing_product) {
        this.is_printing_product = is_printing_product;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Returns T; through a raw PhotoSizeData reference, such as the field in PhotoData, the result
     * is Object.
     */
    public T getProduct_pic_path() {
        return product_pic_path;
    }

    public void setProduct_pic_path(T product_pic_path) {
        this.product_pic_path = product_pic_path;
    }

    public Double getSpecial_price() {
        return special_price;
    }

    public void setSpecial_price(Double special_price) {
        this.special_price = special_price;
    }

    public int getSpecial_price_limit_qty() {
        return special_price_limit_qty;
    }

    public void setSpecial_price_limit_qty(int special_price_limit_qty) {
        this.special_price_limit_qty = special_price_limit_qty;
    }

    public Double getShipment_cost() {
        return shipment_cost;
    }

    public void setShipment_cost(Double shipment_cost) {
        this.shipment_cost = shipment_cost;
    }

    public int getMoq() {
        return moq;
    }

    public void setMoq(int moq) {
        this.moq = moq;
    }

    public Double getPromoPrice() {
        return promoPrice;
    }

    public void setPromoPrice(Double promoPrice) {
        this.promoPrice = promoPrice;
    }

    public Double getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(Double vipPrice) {
        this.vipPrice = vipPrice;
    }

    public int getId_of_send() {
        return id_of_send;
    }

    public void setId_of_send(int id_of_send) {
        this.id_of_send = id_of_send;
    }

    public int getNum_of_send() {
        return num_of_send;
    }

    public void setNum_of_send(int num_of_send) {
        this.num_of_send = num_of_send;
    }

    public float getWidthInCM() {
        return widthInCM;
    }

    public void setWidthInCM(float widthInCM) {
        this.widthInCM = widthInCM;
    }

    public float getHeightInCM() {
        return heightInCM;
    }

    public void setHeightInCM(float heightInCM) {
        this.heightInCM = heightInCM;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public int getFile_order() {
        return file_order;
    }

    public void setFile_order(int file_order) {
        this.file_order = file_order;
    }

    public int getPrintSizeBackgroudImage() {
        return printSizeBackgroudImage;
    }

    public void setPrintSizeBackgroudImage(int printSizeBackgroudImage) {
        this.printSizeBackgroudImage = printSizeBackgroudImage;
    }

    public List<String> getStyleSettingBackgroudImageList() {
        return styleSettingBackgroudImageList;
    }

    public void setStyleSettingBackgroudImageList(List<String> styleSettingBackgroudImageList) {
        this.styleSettingBackgroudImageList = styleSettingBackgroudImageList;
    }
}

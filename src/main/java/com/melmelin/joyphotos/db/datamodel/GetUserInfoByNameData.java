/*
 * Holds a user's profile and address as returned by the user-info lookup. The class has only
 * getters and nothing in it assigns the fields. A field therefore stays null unless it is filled
 * from outside, for example by a parser matching these snake_case names.
 */
package com.melmelin.joyphotos.db.datamodel;

/**
 * A user's stored profile and address, as returned by the user-info lookup. All values are
 * strings, user_id included.
 */
public class GetUserInfoByNameData {
    /**
     * user_id is a String, so compare it as text or parse it before any numeric use.
     */
    private String user_id;
    private String username;
    private String first_name;
    private String mail_address;
    private String zipcode;
    private String country;
    private String city;
    private String county;
    private String address;
    private String dist3;
    private String address2;
    private String last_4_card_no;

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getMail_address() {
        return mail_address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    public String getDist3() {
        return dist3;
    }

    public String getAddress2() {
        return address2;
    }

    public String getLast_4_card_no() {
        return last_4_card_no;
    }
}

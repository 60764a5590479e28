/*
 * Holds the result of a PayPal SetExpressCheckout call: a return code and message, the first
 * error's code, short and long messages and severity, and the checkout token. There is no
 * constructor, so every field is null until its setter runs, and all values are Strings with no
 * parsing.
 */
package com.melmelin.joyphotos.db.datamodel;

public class PaypalSetExpressCheckoutData {

    private String return_code;
    private String return_msg;
    /**
     * The field names keep the upper-case L_ form with a trailing 0, and accessors such as
     * getL_ERRORCODE0 expose them under those same names.
     */
    private String L_ERRORCODE0;
    private String L_SHORTMESSAGE0;
    private String L_LONGMESSAGE0;
    private String L_SEVERITYCODE0;
    private String token;

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }


    public String getL_ERRORCODE0() {
        return L_ERRORCODE0;
    }

    public void setL_ERRORCODE0(String l_ERRORCODE0) {
        this.L_ERRORCODE0 = l_ERRORCODE0;
    }

    public String getL_SHORTMESSAGE0() {
        return L_SHORTMESSAGE0;
    }

    public void setL_SHORTMESSAGE0(String l_SHORTMESSAGE0) {
        this.L_SHORTMESSAGE0 = l_SHORTMESSAGE0;
    }

    public String getL_LONGMESSAGE0() {
        return L_LONGMESSAGE0;
    }

    public void setL_LONGMESSAGE0(String l_LONGMESSAGE0) {
        this.L_LONGMESSAGE0 = l_LONGMESSAGE0;
    }

    public String getL_SEVERITYCODE0() {
        return L_SEVERITYCODE0;
    }

    public void setL_SEVERITYCODE0(String l_SEVERITYCODE0) {
        this.L_SEVERITYCODE0 = l_SEVERITYCODE0;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

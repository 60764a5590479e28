/*
 * Holds five String values: environment, bill code, print string, site code and site name, each
 * read and written through a plain accessor pair with no checks, and each null until set.
 */
package com.melmelin.joyphotos.db.datamodel;

public class ZtoData {
    private String environment;
    private String bill_code;
    private String print_string;
    private String site_code;
    private String site_name;

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    /**
     * Field names use underscores while the accessors use camelCase, so renaming a field leaves
     * its getter and setter names unchanged, and the reverse.
     */
    public String getBillCode() {
        return bill_code;
    }

    public void setBillCode(String billCode) {
        this.bill_code = billCode;
    }

    public String getSiteCode() {
        return site_code;
    }

    public void setSiteCode(String siteCode) {
        this.site_code = siteCode;
    }

    public String getSiteName() {
        return site_name;
    }

    public void setSiteName(String siteName) {
        this.site_name = siteName;
    }

    public String getPrintString() {
        return print_string;
    }

    public void setPrintString(String printString) {
        this.print_string = printString;
    }
}

/*
 * Holds a company's ID, code and name as strings. The constructor sets them once, and afterwards
 * they are only read through the three getters.
 */
package com.quavirix.dms.pojo;

public class CompanyInfo {
    private String companyID;
    private String companyCode;
    private String companyName;

    public CompanyInfo(String companyID, String companyCode, String companyName, String companyDatabase) {
        this.companyID = companyID;
        this.companyCode = companyCode;
        this.companyName = companyName;
    }

    public String getCompanyID() {
        return companyID;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }
}

/*
 * Carries one row of upload statistics as strings, all set once in the constructor. It holds three
 * display columns plus the site, client, document type, month, upload type, remark and checker
 * behind them.
 */
package com.quavirix.dms.pojo;

public class StatInfo {
    private String column1;
    private String column2;
    private String column3;
    private String colSiteId;
    private String colClientId;
    private String colClientName;
    private String colDocTypeId;
    private String colMonthYear;
    private String colUploadType;
    private String remark;
    private String rejectedBy;

    /**
     * The mapping is by position. siteName becomes column1, documentName column2 and
     * approvalStatus column3. clientGroupName goes to colClientName, documentId to colDocTypeId
     * and checkerName to rejectedBy, so callers must pass the eleven values in this order.
     */
    public StatInfo(String siteName, String documentName, String approvalStatus, String siteId, String clientId,
                    String clientGroupName, String documentId, String monthYear, String uploadType, String remark,
                    String checkerName) {
        this.column1 = siteName;
        this.column2 = documentName;
        this.column3 = approvalStatus;
        this.colSiteId = siteId;
        this.colClientId = clientId;
        this.colClientName = clientGroupName;
        this.colDocTypeId = documentId;
        this.colMonthYear = monthYear;
        this.colUploadType = uploadType;
        this.remark = remark;
        this.rejectedBy = checkerName;
    }

    public String getColumn1() {
        return column1;
    }

    public String getColumn2() {
        return column2;
    }

    /**
     * This is the approval status, the third constructor argument.
     */
    public String getColumn3() {
        return column3;
    }

    public String getColSiteId() {
        return colSiteId;
    }

    public String getColClientId() {
        return colClientId;
    }

    public String getColClientName() {
        return colClientName;
    }

    public String getColDocTypeId() {
        return colDocTypeId;
    }

    public String getColMonthYear() {
        return colMonthYear;
    }

    public String getColUploadType() {
        return colUploadType;
    }

    public String getRemark() {
        return remark;
    }

    public String getRejectedBy() {
        return rejectedBy;
    }
}

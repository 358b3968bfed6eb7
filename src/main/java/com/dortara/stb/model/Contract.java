/*
 * Plain mutable record of the box's subscription. All five fields are strings that start null, and
 * nothing here parses or checks the token, the id or the dates.
 */
package com.dortara.stb.model;

/**
 * The subscription of this box: token for every request, contract id shown as ID, dates as yyyy-MM-dd.
 */
public class Contract {
    private String token;
    private String contractId;
    /**
     * Kept as unparsed text. In the yyyy-MM-dd form, plain string comparison already follows date
     * order.
     */
    private String startDate;
    private String endDate;
    private String fullName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}

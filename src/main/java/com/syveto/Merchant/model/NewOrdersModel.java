/*
 * Holds one order entry as ten package-private strings: order number, product name, customer name,
 * a reference, an address, a phone number, a price, a state, a customer id and a PDF reference,
 * each with a getter and a setter. There is no constructor and no validation, so any field can
 * still be null when it is read.
 */
package com.syveto.Merchant.model;

public class NewOrdersModel {
    String ORDER_NO, PRODUCT_NAME, NAME, REF_NUM, ADD, PHONE, PRICE, STATE, CUSID,OrderPDF;

    public String getCUSID() {
        return CUSID;
    }

    public void setCUSID(String CUSID) {
        // The parameter has the same name as the field, so this. is needed here; without it, the
        // assignment would only change the parameter.
        this.CUSID = CUSID;
    }

    public String getOrderPDF() {
        return OrderPDF;
    }

    public void setOrderPDF(String orderPDF) {
        // The parameter orderPDF and the field OrderPDF differ in case, so the plain assignment
        // reaches the field without needing this.
        OrderPDF = orderPDF;
    }

    public String getORDER_NO() {
        return ORDER_NO;
    }

    public void setORDER_NO(String ORDER_NO) {
        this.ORDER_NO = ORDER_NO;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public void setPRODUCT_NAME(String PRODUCT_NAME) {
        this.PRODUCT_NAME = PRODUCT_NAME;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getREF_NUM() {
        return REF_NUM;
    }

    public void setREF_NUM(String REF_NUM) {
        this.REF_NUM = REF_NUM;
    }

    public String getADD() {
        return ADD;
    }

    public void setADD(String ADD) {
        this.ADD = ADD;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }
}

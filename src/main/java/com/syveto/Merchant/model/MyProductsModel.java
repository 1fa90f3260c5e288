/*
 * Holds one product row as public strings: image, id, price, old price, status and name, each with
 * a getter and a setter. Prices stay text, so callers must parse them before any arithmetic.
 */
package com.syveto.Merchant.model;

public class MyProductsModel {

    public String IMAGE;
    public String ID;
    public String PRICE;

    public String getIMAGE() {
        return IMAGE;
    }

    public void setIMAGE(String IMAGE) {
        this.IMAGE = IMAGE;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getOLD_PRICE() {
        return OLD_PRICE;
    }

    public void setOLD_PRICE(String OLD_PRICE) {
        this.OLD_PRICE = OLD_PRICE;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    /**
     * These fields are declared after the methods that use them, which Java allows; with no
     * constructor they start as null.
     */
    public String STATUS;
    public String OLD_PRICE;
    public String NAME;
}

/*
 * Holds one order record as plain strings: identifiers, amounts, codes, a level in two variants,
 * the customer's name, address and phone, coordinates, and a PDF reference, each with a getter and
 * a setter. There is no constructor, so every field starts as null until its setter runs. Nothing
 * is parsed or checked, so amounts and coordinates stay text, and callers must convert them and
 * handle null themselves.
 */
package com.syveto.Merchant.model;

public class AllOrdersModel{
    /**
     * The fields are package-private, so code in the same package can read them without the
     * getters. Several names (No, FirstName, LastName, Phone, HashCode, Address) match the JSON
     * keys read in searchProduct.
     */
    String No, UserID, TotalAmount, HashCode, OrderCode, Level, LocationAmount, DeliveryAmount, OrderDetails, FirstName, LastName, Address, Phone, Latitude, Longitude, Level_en, OrderPDF;

    public String getTotalAmount() {
        return TotalAmount;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, and Java treats
     * these as separate names. If the parameter were renamed to match the field, the assignment
     * would set the parameter to itself and leave the field unchanged.
     */
    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getNo() {
        return No;
    }

    public void setNo(String no) {
        No = no;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getHashCode() {
        return HashCode;
    }

    public void setHashCode(String hashCode) {
        HashCode = hashCode;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public String getLocationAmount() {
        return LocationAmount;
    }

    public void setLocationAmount(String locationAmount) {
        LocationAmount = locationAmount;
    }

    public String getDeliveryAmount() {
        return DeliveryAmount;
    }

    public void setDeliveryAmount(String deliveryAmount) {
        DeliveryAmount = deliveryAmount;
    }

    public String getOrderDetails() {
        return OrderDetails;
    }

    public void setOrderDetails(String orderDetails) {
        OrderDetails = orderDetails;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLevel_en() {
        return Level_en;
    }

    public void setLevel_en(String level_en) {
        Level_en = level_en;
    }

    public String getOrderPDF() {
        return OrderPDF;
    }

    public void setOrderPDF(String orderPDF) {
        OrderPDF = orderPDF;
    }
}

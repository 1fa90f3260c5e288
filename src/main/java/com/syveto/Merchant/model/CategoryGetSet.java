/*
 * Holds one category row, with public fields for the category, the subcategory, titles in two
 * variants and a main picture, plus matching getters and setters. The fields are public, so direct
 * writes and the accessors see the same values. With no constructor, each field stays null until
 * it is set.
 */
package com.syveto.Merchant.model;

public class CategoryGetSet {


    public String getSubCatNo() {
        return SubCatNo;
    }

    public void setSubCatNo(String subCatNo) {
        SubCatNo = subCatNo;
    }

    public String getSubCatTitle() {
        return SubCatTitle;
    }

    public void setSubCatTitle(String subCatTitle) {
        SubCatTitle = subCatTitle;
    }

    public String getSubCatTitle_en() {
        return SubCatTitle_en;
    }

    public void setSubCatTitle_en(String subCatTitle_en) {
        SubCatTitle_en = subCatTitle_en;
    }

    /**
     * The field declarations are spread between the accessors, but their place in the class has no
     * effect in Java.
     */
    public String SubCatNo, SubCatTitle, SubCatTitle_en;

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String CategoryId;


    public String getNo() {
        return No;
    }

    public void setNo(String no) {
        No = no;
    }

    public String No;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTitle_en() {
        return Title_en;
    }

    public void setTitle_en(String title_en) {
        Title_en = title_en;
    }

    public String getMainPicture() {
        return MainPicture;
    }

    public void setMainPicture(String mainPicture) {
        MainPicture = mainPicture;
    }

    public String Title;

    public String Title_en;
    public String MainPicture;
}

/*
 * Holds one subcategory with the same shape as ModelMainCat. The constructor fills the number and
 * both titles, and MainPicture stays null until its setter runs.
 */
package com.syveto.Merchant.model;

public class ModelSubCat {


    public ModelSubCat(String no, String title, String title_en) {
        No = no;
        Title = title;
        Title_en = title_en;
    }

    public String getNo() {
        return No;
    }

    public void setNo(String no) {
        No = no;
    }

    String No;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    String Title;

    public String getTitle_en() {
        return Title_en;
    }

    public void setTitle_en(String title_en) {
        Title_en = title_en;
    }

    String Title_en;
    String MainPicture;

    public String getMainPicture() {
        return MainPicture;
    }

    public void setMainPicture(String mainPicture) {
        MainPicture = mainPicture;
    }
}

/*
 * Plain mutable holder for one slide, with a text, an image URL and an image name that are all
 * null until set; nothing here checks or parses them.
 */
package com.syveto.Merchant.model;

public class SliderItem {

    String description;
    String imageUrl;
    String imageName;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}

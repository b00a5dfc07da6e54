/*
 * Holds one list item's image path and two separate boolean flags, ischeck and isSelected, all
 * public and set by the constructor.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.models;

public class VideoModel {

    public String imagePath;
    public boolean ischeck;
    public boolean isSelected;

    public VideoModel(String imagePath,  boolean ischeck,  boolean isSelected) {
        this.imagePath = imagePath;
        this.ischeck = ischeck;
        this.isSelected = isSelected;

    }
}

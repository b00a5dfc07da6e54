package com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.models;

public class VideoModel {

    public String imageView;
    public boolean ischeck;
    public boolean isSelected;

    /**
     * Stores the three values exactly as passed, with no checks or copying.
     */
    public VideoModel(String imageView,  boolean ischeck,  boolean isSelected) {
        this.imageView = imageView;
        this.ischeck = ischeck;
        this.isSelected = isSelected;

    }
}

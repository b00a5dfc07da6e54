package com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.models;

/**
 * One downloaded file in the downloads list: a VideoModel whose image is the file's path.
 */
public class Received_item_model extends VideoModel {

    public Received_item_model(String name, String imagePath, String extension, boolean ischeck, boolean isSelected) {
        super(imagePath, ischeck, isSelected);
    }

    public String getImagePath() {
        return imagePath;
    }
}

package com.evdavia.videodownloaderforfb.hdvideodownloader.Interfaces;

/**
 * Fetches a video page, finds its video and downloads it into the app's video folder.
 */
public interface VideoDownloader {

    void DownloadVideo();

    /** Returns the path of the folder that videos are downloaded into, creating it if needed. */
    String createDirectory();

    String getVideoId(String videoURL);
}

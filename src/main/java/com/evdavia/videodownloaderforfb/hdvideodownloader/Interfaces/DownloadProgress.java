package com.evdavia.videodownloaderforfb.hdvideodownloader.Interfaces;

/**
 * Receives a download's progress, possibly on a background thread.
 */
public interface DownloadProgress {

    void ShowDownloadProgress(int progress, boolean isCompleted, long downloadId, String destinationFilePath);

    void DownloadFailed();
}

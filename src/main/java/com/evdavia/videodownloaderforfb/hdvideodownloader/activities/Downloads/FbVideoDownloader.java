/*
 * DownloadVideo starts a background thread that fetches the page at the given URL and picks a
 * video link with getVideoLink. It enqueues that link with DownloadManager into a file named by
 * getVideoId inside the folder from createDirectory, then polls the download's row. Every
 * DownloadProgress callback runs on that background thread. A fetch error or a page without a link
 * ends in one DownloadFailed, and nothing is enqueued.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader.activities.Downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evdavia.videodownloaderforfb.hdvideodownloader.Interfaces.DownloadProgress;
import com.evdavia.videodownloaderforfb.hdvideodownloader.Interfaces.VideoDownloader;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a video page, finds the video's direct link in it and downloads that through Android's
 * DownloadManager into the app's FbVIdeo folder, reporting progress until the download ends.
 */
public class FbVideoDownloader implements VideoDownloader {
    /** Time between two looks at the download's progress. */
    static final long POLL_MILLIS = 300;
    /** Where a page keeps its video link, best first: the HD link, the SD link, the og:video tag. */
    private static final Pattern[] LINKS = {
            Pattern.compile("hd_src\"?\\s*:\\s*\"([^\"]+)\""),
            Pattern.compile("sd_src\"?\\s*:\\s*\"([^\"]+)\""),
            Pattern.compile("<meta\\s+property=\"og:video\"\\s+content=\"([^\"]+)\""),
    };
    private static final Pattern ESCAPED_CHAR = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private final Context context;
    private final String url;
    private final DownloadProgress downloadProgress;

    public FbVideoDownloader(Context context, String url, DownloadProgress downloadProgress) {
        this.context = context;
        this.url = url;
        this.downloadProgress = downloadProgress;
    }

    @Override
    public void DownloadVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String link;
                try {
                    // An IOException from the fetch goes down the same null path as a page with no
                    // link, so both cases report DownloadFailed exactly once.
                    link = getVideoLink(readPage(url));
                } catch (IOException e) {
                    link = null;
                }
                if (link == null) {
                    downloadProgress.DownloadFailed();
                    return;
                }
                // For a URL ending in ?v=123 the file is <folder>/123.mp4; the request's title is
                // that same file name.
                File destination = new File(createDirectory(), getVideoId(url) + ".mp4");
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The id returned by enqueue is the only handle poll uses to find this download's
                // row again.
                long id = manager.enqueue(new DownloadManager.Request(Uri.parse(link))
                        .setTitle(destination.getName())
                        .setDestinationUri(Uri.fromFile(destination)));
                poll(manager, id, destination.getAbsolutePath());
            }
        }).start();
    }

    private static String readPage(String pageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        // try-with-resources closes the stream and finally disconnects even if reading throws; the
        // IOException then reaches DownloadVideo.
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns the page's best video link, unescaped from the page's JSON and HTML escapes, or null
     * when the page has none.
     */
    static String getVideoLink(String page) {
        // Patterns are tried in array order, and the first one that matches anywhere wins,
        // whatever the positions in the page. A page holding og, sd and hd links, in that order,
        // therefore yields the hd link.
        for (Pattern pattern : LINKS) {
            Matcher matcher = pattern.matcher(page);
            if (matcher.find()) {
                Matcher escaped = ESCAPED_CHAR.matcher(matcher.group(1).replace("\\/", "/").replace("&amp;", "&"));
                StringBuffer link = new StringBuffer();
                while (escaped.find()) {
                    // quoteReplacement is needed because a decoded char such as $ or \ would
                    // otherwise be read by appendReplacement as a group reference or an escape.
                    escaped.appendReplacement(link, Matcher.quoteReplacement(
                            String.valueOf((char) Integer.parseInt(escaped.group(1), 16))));
                }
                return escaped.appendTail(link).toString();
            }
        }
        return null;
    }

    /**
     * Reports the download's progress until it succeeds or fails, or its entry is gone because it
     * was cancelled.
     */
    private void poll(DownloadManager manager, long id, String destinationFilePath) {
        while (true) {
            // Each pass queries again by id, and try-with-resources closes the cursor before the
            // sleep.
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                // A missing row ends polling without any callback, so the listener hears nothing
                // further about that download.
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_FAILED) {
                    downloadProgress.DownloadFailed();
                    return;
                }
                boolean completed = status == DownloadManager.STATUS_SUCCESSFUL;
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // A download at 84 of 200 bytes gives 84*100/200 = 42. A total of zero or below
                // gives 0. Success forces 100. The product is computed in long, so large files
                // cannot overflow int.
                int percent = completed ? 100 : total > 0 ? (int) (soFar * 100 / total) : 0;
                // Progress is reported on every pass whose status is neither failed nor gone,
                // including pending and paused, so the same percent can repeat.
                downloadProgress.ShowDownloadProgress(percent, completed, id, destinationFilePath);
                if (completed) {
                    return;
                }
            }
            try {
                // An interrupt during the sleep ends polling quietly, with no further callback.
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public String createDirectory() {
        // The folder sits in this app's own external files area; mkdirs creates it, and any
        // missing parents, only when it is absent.
        File directory = context.getExternalFilesDir("FbVIdeo");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /** Takes the v= parameter, or the number after /videos/; a URL with neither gets the time. */
    @Override
    public String getVideoId(String videoURL) {
        // Group 1 is the v= query value up to & or #, and group 2 is the digits after /videos/.
        // The first match in the URL is used. For example "/watch/?v=123&ref=share" gives "123"
        // and "/someone/videos/456/" gives "456".
        Matcher matcher = Pattern.compile("[?&]v=([^&#]+)|/videos/(\\d+)").matcher(videoURL);
        if (matcher.find()) {
            return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        }
        // A URL matching neither form is named after the current time in milliseconds.
        return String.valueOf(System.currentTimeMillis());
    }
}

/*
 * Tests the downloader against a local HTTP server from VideoSite that serves a temporary folder.
 * It uses Robolectric's shadow DownloadManager, whose request status the tests set by hand.
 * Callbacks are turned into short strings and queued, so the test thread can wait for them in
 * order while the downloader runs on its own thread.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader.activities.Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.evdavia.videodownloaderforfb.hdvideodownloader.Interfaces.DownloadProgress;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import videosite.VideoSite;

@RunWith(RobolectricTestRunner.class)
public class FbVideoDownloaderTest {
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A blocking queue is used because callbacks arrive from the downloader's thread while the
     * test thread waits on poll.
     */
    private final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final DownloadProgress recorder = new DownloadProgress() {
        @Override
        public void ShowDownloadProgress(int progress, boolean isCompleted, long downloadId, String destinationFilePath) {
            // A report is the percent, plus " completed" when done, for example "100 completed"; a
            // failure is recorded as "failed".
            reports.add(progress + (isCompleted ? " completed" : ""));
        }

        @Override
        public void DownloadFailed() {
            reports.add("failed");
        }
    };

    private String nextReport() throws InterruptedException {
        // Returns null when nothing arrives within five seconds, so a missing report fails the
        // assertion instead of hanging the test.
        return reports.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void linksArePickedHdThenSdThenOgVideoAndUnescaped() {
        String og = "<meta property=\"og:video\" content=\"https://v.example/og.mp4?a=1&amp;b=2\">";
        String sd = "\"sd_src\":\"https:\\/\\/v.example\\/sd.mp4?x\\u003d1\"";
        String hd = "hd_src:\"https:\\/\\/v.example\\/hd.mp4\"";
        // All three links are in the page, and the hd one comes last in the text, yet it wins on
        // pattern priority. Its key has no quotes, which the hd pattern's optional quote allows.
        assertEquals("https://v.example/hd.mp4", FbVideoDownloader.getVideoLink(og + sd + hd));
        assertEquals("https://v.example/sd.mp4?x=1", FbVideoDownloader.getVideoLink(og + sd));
        assertEquals("https://v.example/og.mp4?a=1&b=2", FbVideoDownloader.getVideoLink(og));
        assertNull(FbVideoDownloader.getVideoLink("<html><body>no video</body></html>"));
    }

    @Test
    public void videoIdIsTheVParameterOrTheNumberAfterVideos() {
        // An empty page URL is fine here because the constructor fetches nothing.
        FbVideoDownloader downloader = new FbVideoDownloader(context, "", recorder);
        assertEquals("123", downloader.getVideoId("https://site.example/watch/?v=123&ref=share"));
        assertEquals("456", downloader.getVideoId("https://site.example/someone/videos/456/"));
    }

    @Test
    public void aPageThatCannotBeFetchedFails() throws Exception {
        // Port 0 picks a free port. Stopping the server before the download starts means the fetch
        // fails with an IOException, which must come back as "failed".
        HttpServer site = VideoSite.start(0, videos.getRoot());
        String missing = "http://127.0.0.1:" + site.getAddress().getPort() + "/nothing";
        site.stop(0);
        new FbVideoDownloader(context, missing, recorder).DownloadVideo();
        assertEquals("failed", nextReport());
    }

    @Test
    public void aFailedDownloadFailsAfterItsProgress() throws Exception {
        // Creates an empty 9.mp4 in the served folder. The test only needs the downloader to reach
        // enqueue, which the first "0" report confirms.
        videos.newFile("9.mp4");
        HttpServer site = VideoSite.start(0, videos.getRoot());
        try {
            new FbVideoDownloader(context, "http://127.0.0.1:" + site.getAddress().getPort() + "/videos/9", recorder).DownloadVideo();
            // The shadow request starts with no bytes or total, so the first poll reports 0.
            assertEquals("0", nextReport());
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
            request.setStatus(DownloadManager.STATUS_FAILED);
            String report;
            // Polling may report "0" several more times before it sees the failed status, so those
            // reports are skipped.
            do {
                report = nextReport();
            } while ("0".equals(report));
            assertEquals("failed", report);
            // Once it has reported a failure, poll returns, so no further report may arrive within
            // a second.
            assertNull(reports.poll(1, TimeUnit.SECONDS));
        } finally {
            site.stop(0);
        }
    }
}

/*
 * Drives the download tab through its views on a launched MainActivity. A local VideoSite server
 * serves a temporary folder that holds 7.mp4, and Robolectric's shadow DownloadManager records the
 * enqueued requests. Tests type a URL and press the button, then pump the main looper with waitFor
 * until the fragment's UI reacts to reports from the downloader thread. They cover paste, the help
 * panel, empty input, a full download with progress, a page with no video, and cancel.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader.fragments;

import static com.evdavia.videodownloaderforfb.hdvideodownloader.MainActivityTest.launch;
import static com.evdavia.videodownloaderforfb.hdvideodownloader.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evdavia.videodownloaderforfb.hdvideodownloader.R;
import com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.tabFragments.BlankFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import videosite.VideoSite;

@RunWith(RobolectricTestRunner.class)
public class DownloadTabTest {
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    private HttpServer site;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // isDownloading is a static field, so it is reset before each launch so that state left by
        // an earlier test does not carry over.
        BlankFragment.isDownloading = false;
        // Three bytes are written so the served video file is not empty.
        Files.write(videos.newFile("7.mp4").toPath(), new byte[]{1, 2, 3});
        site = VideoSite.start(0, videos.getRoot());
        activity = launch().get();
    }

    @After
    public void tearDown() {
        site.stop(0);
    }

    private String page(String id) {
        return "http://127.0.0.1:" + site.getAddress().getPort() + "/watch?v=" + id;
    }

    private void download(String url) {
        ((EditText) activity.findViewById(R.id.editTxt_url)).setText(url);
        activity.findViewById(R.id.btn_download).performClick();
    }

    private ShadowDownloadManager.ShadowRequest startedDownload() throws InterruptedException {
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // enqueue happens on the downloader's background thread, so the test waits until the
        // shadow manager has recorded exactly one request.
        waitFor(() -> manager.getRequestCount() == 1);
        return shadowOf(manager.getRequest(0));
    }

    private String progressText() {
        return ((TextView) activity.findViewById(R.id.progress_text)).getText().toString();
    }

    @Test
    public void pasteFillsTheFieldOrAsksToCopy() {
        activity.findViewById(R.id.btn_paste).performClick();
        // The clipboard starts empty, so the first paste only shows the toast; after a clip is
        // set, the paste fills the field with it.
        assertEquals("Please Copy URl", ShadowToast.getTextOfLatestToast());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("url", page("7")));
        activity.findViewById(R.id.btn_paste).performClick();
        assertEquals(page("7"), ((EditText) activity.findViewById(R.id.editTxt_url)).getText().toString());
    }

    @Test
    public void howToShowsAndHidesTheHelpPanel() {
        View panel = activity.findViewById(R.id.relative_parent);
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.btn_howTo).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.img_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void anEmptyFieldShowsItsError() {
        download("");
        assertEquals("Please enter video URL first", ((EditText) activity.findViewById(R.id.editTxt_url)).getError());
    }

    @Test
    public void downloadsThePagesVideoWithProgress() throws Exception {
        download(page("7"));
        ShadowDownloadManager.ShadowRequest request = startedDownload();
        // The page for id 7 points at /files/7.mp4 on the same server, and the file lands as 7.mp4
        // in the app's FbVIdeo folder.
        assertEquals("http://127.0.0.1:" + site.getAddress().getPort() + "/files/7.mp4", request.getUri().toString());
        assertEquals(new File(activity.getExternalFilesDir("FbVIdeo"), "7.mp4").getPath(), request.getDestination().getPath());
        // With 84 of 200 bytes, the downloader's percent is 84*100/200 = 42, which the tab shows
        // as "42/100".
        request.setTotalSize(200);
        request.setBytesSoFar(84);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        waitFor(() -> progressText().equals("42/100"));
        // Once progress is on screen, the spinner dialog opened by the click must already be
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Success must show the toast, hide the progress layout and clear the static downloading
        // flag.
        waitFor(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.download_lay).getVisibility());
        assertFalse(BlankFragment.isDownloading);
    }

    @Test
    public void aPageWithNoVideoClosesTheSpinner() throws Exception {
        // The folder holds no 8.mp4; the test expects the page for id 8 to give no video, so the
        // spinner has to close without any download.
        download(page("8"));
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(() -> !spinner.isShowing());
        assertFalse(BlankFragment.isDownloading);
    }

    @Test
    public void cancelRemovesTheEntryAndThePartialFile() throws Exception {
        download(page("7"));
        File partial = new File(startedDownload().getDestination().getPath());
        // Waits until the first progress report has reached the UI, so that cancel acts on a
        // download already in progress.
        waitFor(() -> progressText().equals("0/100") && BlankFragment.isDownloading);
        // Writes one byte to the destination so that cancel's removal of a partial file can be
        // observed.
        Files.write(partial.toPath(), new byte[]{1});
        activity.findViewById(R.id.btn_cancle).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Cancel Download ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog must remove the request from the manager, delete the file and
        // clear the flag.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // After removal, the shadow manager has no request left at index 0.
        assertNull(shadowOf(manager).getRequest(0));
        assertFalse(partial.exists());
        assertFalse(BlankFragment.isDownloading);
    }
}

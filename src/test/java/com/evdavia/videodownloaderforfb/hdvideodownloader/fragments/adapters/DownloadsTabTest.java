/*
 * Tests the downloads tab, a grid of files from the app's FbVIdeo folder. It covers listing, the
 * empty-folder text, the storage permission request, play, share, single and multiple delete, and
 * VideoDownloadAdapter.getFileNameByUri. open creates the files, clears FileProvider's cache,
 * launches the app and switches to tab 1. layOut then forces a 480×800 measure and layout so the
 * RecyclerView binds rows that tests can reach by adapter position. Other apps are faked by
 * registering a ResolveInfo for an intent, so starting a matching activity resolves.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.adapters;

import static com.evdavia.videodownloaderforfb.hdvideodownloader.MainActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.videodownloaderforfb.hdvideodownloader.MainActivity;
import com.evdavia.videodownloaderforfb.hdvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {
    private Activity activity;
    private RecyclerView grid;

    /** Puts the named videos in FbVIdeo, starts the app and opens the downloads tab. */
    private File[] open(String... names) throws Exception {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir("FbVIdeo");
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(folder, names[i]);
            // createNewFile returns false when the name already exists, so duplicate names in one
            // call fail the test here.
            assertTrue(files[i].createNewFile());
        }
        // FileProvider caches each authority's folders, and Robolectric gives each test new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = launch().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The grid is looked up only after switching the pager to the downloads page.
        grid = activity.findViewById(R.id.recycler_received);
        layOut();
        return files;
    }

    private void layOut() {
        ShadowLooper.idleMainLooper();
        // Without a fixed measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
    }

    private VideoDownloadAdapter adapter() {
        return (VideoDownloadAdapter) grid.getAdapter();
    }

    /** The row showing file, found through the adapter's own data. */
    private View row(File file) {
        // Rows are matched by the item's image path, so the test does not depend on the order in
        // which the adapter lists the files.
        for (int i = 0; i < adapter().dataset.size(); i++) {
            if (adapter().dataset.get(i).getImagePath().equals(file.getAbsolutePath())) {
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(file + " is not listed");
    }

    private void answerYes(String title) {
        // The title is checked before pressing the positive button, and layOut then binds rows
        // again after the adapter has changed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layOut();
    }

    private Uri contentUri(File file) {
        // The authority must match the app's provider. Tests compare the intents against the URI
        // this same call returns.
        return FileProvider.getUriForFile(activity, "com.evdavia.videodownloaderforfb.hdvideodownloader.fileProvider", file);
    }

    private void installApp(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "other.app";
        app.activityInfo.name = "other.app.Main";
        // Registers an activity in another package for this exact intent, so resolving that intent
        // finds a handler.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    @Test
    public void listsTheFolderAndAsksForStorage() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_download).getVisibility());
        // The tab must have asked for storage permission with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A file added after launch shows up once the tab is left and shown again, and the empty
        // text then hides.
        new File(activity.getExternalFilesDir("FbVIdeo"), "a.mp4").createNewFile();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        layOut();
        assertEquals(1, adapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_download).getVisibility());
    }

    @Test
    public void theTabCanBeChosenBeforeThePagerIsLaidOut() throws Exception {
        // Page 1 is chosen right after create, before start and layout, and the empty-folder text
        // must still become visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.txt_download).getVisibility());
    }

    @Test
    public void tapPlaysTheVideoOrSaysItCannot() throws Exception {
        File video = open("a.mp4")[0];
        row(video).findViewById(R.id.img_thumbnail).performClick();
        // No app handles the view intent yet, so the tap only shows the toast.
        assertEquals("can not play video", ShadowToast.getTextOfLatestToast());
        installApp(new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri(video), "video/*"));
        row(video).findViewById(R.id.img_thumbnail).performClick();
        // The tap and the direct PlayVideo call each start one ACTION_VIEW intent for the same
        // content URI, which gives the two intents checked below.
        adapter().PlayVideo();
        for (int i = 0; i < 2; i++) {
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals(contentUri(video), play.getData());
        }
    }

    @Test
    public void shareSendsTheVideo() throws Exception {
        File video = open("a.mp4")[0];
        installApp(new Intent(Intent.ACTION_SEND).setType("video/*"));
        row(video).findViewById(R.id.rlVedioShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the FileProvider content URI for the video.
        assertEquals(contentUri(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesOneVideoOnlyWhenItsFileGoes() throws Exception {
        File[] videos = open("a.mp4", "b.mp4");
        row(videos[0]).findViewById(R.id.rlVediodelete).performClick();
        // The first delete removes the file and its row, which leaves one item.
        answerYes("Do you want to delete?");
        assertFalse(videos[0].exists());
        assertEquals(1, adapter().getItemCount());
        // The second file is deleted behind the adapter's back. Confirming delete on its row must
        // then keep the item, so the count stays at 1.
        assertTrue(videos[1].delete());
        row(videos[1]).findViewById(R.id.rlVediodelete).performClick();
        answerYes("Do you want to delete?");
        assertEquals(1, adapter().getItemCount());
    }

    @Test
    public void longPressSelectsSeveralAndTheButtonDeletesOnlyThose() throws Exception {
        File[] videos = open("a.mp4", "b.mp4", "c.mp4");
        View fab = activity.findViewById(R.id.floatingdelete);
        // A long press turns on selection mode, which shows a checkbox on every row. The delete
        // button stays hidden until a box is checked.
        row(videos[0]).findViewById(R.id.img_thumbnail).performLongClick();
        layOut();
        for (File video : videos) {
            assertEquals(View.VISIBLE, row(video).findViewById(R.id.rlImageCheck).getVisibility());
        }
        assertEquals(View.GONE, fab.getVisibility());
        ((CheckBox) row(videos[0]).findViewById(R.id.ivImageCheck)).setChecked(true);
        ((CheckBox) row(videos[2]).findViewById(R.id.ivImageCheck)).setChecked(true);
        // Checking boxes shows the delete button.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        answerYes("Do you want to delete?");
        // Only the two checked videos, a and c, are gone; b remains on disk and is the one item
        // left listed.
        assertArrayEquals(new boolean[]{false, true, false}, new boolean[]{videos[0].exists(), videos[1].exists(), videos[2].exists()});
        assertEquals(1, adapter().getItemCount());
        assertEquals(View.GONE, fab.getVisibility());
    }

    @Test
    public void fileNameByUriFollowsTheScheme() throws Exception {
        activity = launch().get();
        Uri withRow = Uri.parse("content://videos.test/1");
        // This content URI has a row whose _data column holds a path, so the file name is that
        // path's last segment.
        shadowOf(activity.getContentResolver()).setCursor(withRow, new BaseCursor() {
            @Override
            public void close() {
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                // Only the "_data" column is known to this cursor; any other name gives -1.
                return "_data".equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return "/storage/Movies/clip.mp4";
            }
        });
        // This cursor has no first row, which must make the name "unknown".
        shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://videos.test/2"), new BaseCursor() {
            @Override
            public void close() {
            }

            @Override
            public boolean moveToFirst() {
                return false;
            }
        });
        assertEquals("clip.mp4", VideoDownloadAdapter.getFileNameByUri(activity, withRow));
        assertEquals("unknown", VideoDownloadAdapter.getFileNameByUri(activity, Uri.parse("content://videos.test/2")));
        // A file URI gives its last path segment. An https URI gives "unknown_" followed by its
        // last segment.
        assertEquals("clip.mp4", VideoDownloadAdapter.getFileNameByUri(activity, Uri.parse("file:///sdcard/clip.mp4")));
        assertEquals("unknown_clip.mp4", VideoDownloadAdapter.getFileNameByUri(activity, Uri.parse("https://host/v/clip.mp4")));
    }
}

/*
 * Robolectric tests of the main screen, plus two helpers that the other test classes import.
 * launch starts whichever activity the manifest declares as launcher. waitFor lets background
 * threads progress while it pumps the main looper. The start test collects visible texts, renders
 * the window to a PNG and checks the expected labels. The night-mode test flips the menu item,
 * then checks for a dark theme both after recreate and on a fresh launch. Native graphics mode
 * makes drawing produce real pixels for the screenshot.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Launches the app as Android does, through the manifest's launcher entry. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the helper follows whatever activity
        // is declared as launcher rather than a fixed class.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible. Idling the main
        // looper afterwards runs work posted during those steps.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(start, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Runs the main looper until the condition holds, while background threads go on. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries of 25 ms each, about five seconds in all. The final assertTrue turns a
        // timeout into a failure instead of a silent pass.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void shownTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // A TextView with no text is recorded as its hint in brackets, so empty input fields
            // still show up in the list.
            texts.add(text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The start command: prints the screen's texts and writes target/screenshot.png. */
    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        shownTexts(screen, texts);
        System.out.println("MainActivity shows: " + texts);
        // The bitmap takes the decor view's laid-out size, so draw paints the whole window into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist relative to the working directory, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The collected texts serve as the assertion message, so a failure shows what the screen
        // actually held.
        assertTrue(texts.toString(), texts.containsAll(List.of("Download", "My Videos", "Download a video", "Paste")));
    }

    @Test
    public void nightModeTurnsTheDownloadTabDarkAndSurvivesARestart() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        // The click goes through onOptionsItemSelected, which stores the flipped flag and calls
        // recreate.
        shadowOf(controller.get()).clickMenuItem(R.id.night_mode);
        ShadowLooper.idleMainLooper();
        // The loop checks two activities: the recreated one and a brand-new launch. The second one
        // can only be dark because the flag was persisted.
        controller.recreate();
        for (Activity activity : List.of(controller.get(), launch().get())) {
            TypedValue background = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
            // A background luminance below 0.2 counts as dark, and the heading must turn white
            // with it.
            assertTrue(Color.luminance(background.data) < 0.2);
            assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.heading_1)).getCurrentTextColor());
        }
    }
}

/*
 * Drives a full launch in one JUnit method. start builds the launched activity to its resumed
 * state and follows intents the app fires, until the front screen changes, a dialog shows, or ten
 * seconds pass. It then idles twenty more times and hands the front activity and any showing
 * dialog to printTexts and saveScreen. Only the last activity started is reported.
 */
package com.garsalia.mental_rehabilitation_user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the manifest's launcher activity, under Robolectric (the host
 * here). It runs the main looper until the splash has routed, prints the screen in front (the
 * activity and any dialog, with their visible texts) and saves it as target/screen.png.
 * No test: it asserts nothing and stays out of the default test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity front = startActivity(launch);
        Activity splash = front;
        // The ten-second cap covers routing only; the loop exits on the first switch away from the
        // launched activity or on a showing dialog.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && front == splash && showingDialog() == null) {
            // The sleep gives background threads time to post replies, and idle then runs whatever
            // reached the main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so each activity is built once; several
            // intents queued in one pass are picked up on later turns.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                front = startActivity(next);
            }
        }
        // Lets the screen in front load its first data.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = showingDialog();
        System.out.println("== Screen: " + front.getClass().getSimpleName());
        printTexts(front.getWindow().getDecorView(), "   ");
        if (dialog != null) {
            System.out.println("== Dialog over it:");
            printTexts(dialog.getWindow().getDecorView(), "   ");
        }
        saveScreen(front, dialog);
    }

    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        // Requires an intent with an explicit component whose class extends Activity, otherwise
        // asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void printTexts(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void saveScreen(Activity activity, Dialog dialog) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps each side at least 1 pixel, because createBitmap rejects a zero size when
        // layout has not sized the decor view.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // Alpha 0x80 is roughly half-opaque black, which dims the activity under the dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centers the dialog: with a 1080 px wide screen and an 800 px wide dialog, the canvas
            // shifts 140 px right, and height works the same way.
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved target/screen.png");
    }
}

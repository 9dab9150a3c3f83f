/*
 * Walks the app's start-up chain the way the launcher would. It first asks the package manager for
 * the launcher activity and builds it. It then keeps building whichever activity the previous one
 * started, until a MainActivity appears or nothing further is started. The final screen is sized
 * to 1920×1080 by hand, so its text can be read and it can be drawn to a PNG.
 */
package com.ralnefen.staros;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.ralnefen.staros.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start command (README): starts the launcher activity the manifest names, follows the screens
 * it starts until MainActivity shows, prints the texts on screen and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void startsToMainScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.ralnefen.staros");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // found.get(0) throws if the package declares no launcher activity, and only the first
        // match is used; setClassName changes launcher itself, so next and launcher are the same
        // Intent.
        Intent next = launcher.setClassName("com.ralnefen.staros", found.get(0).activityInfo.name);
        Activity activity = null;
        // Ends either on MainActivity or when a screen starts nothing; in the second case the
        // assertion below fails with the last screen built.
        while (next != null && !(activity instanceof MainActivity)) {
            System.out.println("start: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Advances the main looper by 12 seconds of virtual time, so work a screen posts with
            // a delay of up to that long runs before we look for the activity it started.
            ShadowLooper.idleMainLooper(12_000, java.util.concurrent.TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent it returns, and null ends the loop.
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(activity instanceof MainActivity);
        View root = activity.getWindow().getDecorView();
        // A Robolectric window is not sized by a display, so without this measure and layout the
        // views have no size and nothing is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/main-screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside a
        // hidden parent is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

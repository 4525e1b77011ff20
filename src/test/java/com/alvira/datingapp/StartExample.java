/*
 * Boots the local backend with AppHost.start, asks the package manager for the launch intent of
 * the app's own package, and starts that activity through the full Robolectric lifecycle. It then
 * drains the main looper twice so the first screen can fill in. Last, it prints the visible texts
 * and draws the decor view into a bitmap at the configured screen size, saved as a PNG. The test
 * passes when at least one visible text was found.
 */
package com.alvira.datingapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app: the backend stand-in, then the launcher activity of the
 * application that the manifest names, its looper run, and what the screen shows written out (its
 * texts, and target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    @Test
    public void startApp() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName throws if the component's class cannot be loaded, and asSubclass throws
        // ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        AppHost.settle();
        // The second settle gives work queued during the first pass its own turn before the screen
        // is read.
        AppHost.settle();

        View screen = activity.getWindow().getDecorView();
        List<String> texts = Screens.visibleTexts(screen);
        System.out.println("Visible texts: " + texts);
        // The xhdpi qualifier means 2 pixels per dp, so the configured 360dp by 640dp is 720 by
        // 1280 pixels. EXACTLY forces that size whatever the views request.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The target directory must already exist relative to the working directory, or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Only the presence of text is asserted; the image is written for inspection and is not
        // compared with anything.
        assertTrue(texts.size() > 0);
    }
}

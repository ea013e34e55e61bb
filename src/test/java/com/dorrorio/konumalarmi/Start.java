/*
 * Renders the launch screen to a PNG with native graphics, over the same two alarms the other
 * tests use. The activity class is read from the package's launch intent instead of being named,
 * so the result follows whatever the manifest declares.
 */
package com.dorrorio.konumalarmi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as the launcher would, with two saved alarms, and saves its window to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLite sqlite = new SQLite(context);
        sqlite.addAlarm("Home", "41.0", "29.0", "200", true, false, "1");
        sqlite.addAlarm("Work", "40.0", "30.0", "300", false, false, "2");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component's class name is loaded and checked to be an Activity before it is built.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View window = Robolectric.buildActivity(main, launch).setup().get().getWindow().getDecorView();
        // Sized to the decor view after setup() has laid it out, so the image covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream creates no
        // directories. The stream is closed even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

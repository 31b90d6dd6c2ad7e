package com.developer.android.rich.bsm.self_learningoflanguages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its host (README: mvn -q test -Pstart). It does the
 * launcher's part: starts the launcher activity, then follows each activity that the app starts,
 * printing its name and saving a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Screens that read the device's ANDROID_ID find one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        // The launch intent comes from the manifest, as a launcher's would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        // The walk ends when a screen starts nothing within the wait below.
        for (int screen = 1; intent != null; screen++) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // These screens are never destroyed; each stays as the walk moves on.
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen " + screen + ": " + type.getSimpleName());
            View view = activity.getWindow().getDecorView();
            // The size comes from the laid-out decor view at 360×640 dp. NATIVE graphics mode is
            // what makes drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, screen + "-" + type.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The splash hands over from its own timer thread, after about 2.5 seconds.
            intent = null;
            // The wait is capped at 50 × 100 ms = 5 s, twice the splash's delay.
            for (int wait = 0; wait < 50 && intent == null; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Starts are read from the application, so any activity's next start is caught.
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) Thread.sleep(100);
            }
        }
    }
}

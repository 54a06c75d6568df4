/*
 * Every class is resolved at run time. The launcher comes from the launch intent's component name,
 * and the following screen from whatever intent the splash starts, so neither class is named in
 * code. Native graphics mode makes the final draw produce real pixels for the saved image.
 */
package org.zalmezo.evolve1demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host does: the manifest's launcher, then what the splash hands over
 * to. Prints the main screen and writes target/main-screen.png. Run: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName plus asSubclass turns the component name into an Activity class
        // Robolectric can build; asSubclass throws ClassCastException if the class is not one.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = null;
        // Up to 100 rounds of a 50 ms real sleep and a main-looper idle, about 5 s, stopping as
        // soon as the splash has started an activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println(((TextView) main.findViewById(R.id.toolbar_title)).getText());
        System.out.println(((TextView) main.findViewById(R.id.toolbar_subtitle)).getText());
        // getView(i, null, null) inflates each row fresh, so every adapter row is printed, not
        // only those on screen.
        ListAdapter rows = ((android.widget.ListView) main.findViewById(R.id.lesson_ListView)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            System.out.println("  " + ((TextView) row.findViewById(R.id.lessons_listview_text1)).getText()
                    + "  [" + ((TextView) row.findViewById(R.id.lessons_listview_text2)).getText() + "]");
        }
        View screen = main.getWindow().getDecorView();
        // Sized to the decor view after setup has laid it out; ARGB_8888 keeps full color for the
        // image.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/main-screen.png");
    }
}

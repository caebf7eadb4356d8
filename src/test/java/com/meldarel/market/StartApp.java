/*
 * Opens the app as a launcher would: it asks the package manager for the launch intent, starts
 * that activity, and hands the intent it starts next to MainActivity. MainActivity is made visible
 * so it lays out at the configured size. The test then waits for the home texts, up to three more
 * seconds for images, and two seconds of looper time. Finally it walks the view tree for visible
 * texts and draws the decor view into a PNG under native graphics.
 */
package com.meldarel.market;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.market.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): runs the app from its launcher under Robolectric against stubs/server,
 * waits until the home tab shows the server's data, prints the texts on the screen and saves the
 * screen as target/home.png. Not one of the tests (its name does not end in Test):
 * mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launcher activity only starts the next screen; its own started intent is passed on,
        // so whatever it put there is kept.
        Intent next = shadowOf(Robolectric.buildActivity(launcher, launch).setup().get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        View screen = main.getWindow().getDecorView();
        // Both home item texts being non-empty is the sign the server's data is bound.
        waitFor(() -> shown(screen, R.id.item_title) && shown(screen, R.id.item_tv));
        // Let the pictures arrive.
        long end = System.currentTimeMillis() + 3000;
        // Pictures may never all arrive, so the loop gives up after three seconds and the
        // screenshot is taken either way.
        while (System.currentTimeMillis() < end && !pictures(screen)) {
            run(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        run(Duration.ofSeconds(2)); // the pull-to-refresh header closes
        StringBuilder texts = new StringBuilder();
        texts(screen, texts);
        System.out.println("Texts on the screen:" + texts);

        // The bitmap takes the decor view's laid-out size, which is set only because the activity
        // was made visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // Creates the target directory if it is absent.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }

    private static boolean shown(View screen, int id) {
        View v = screen.findViewById(id);
        // Expects the id to name a TextView; any other view type fails the cast.
        return v != null && v.isShown() && ((TextView) v).length() > 0;
    }

    /** Whether every picture shown has arrived. */
    private static boolean pictures(View v) {
        // A shown ImageView without a drawable counts as a picture still loading; hidden ones are
        // ignored.
        if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() == null) return false;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (!pictures(((ViewGroup) v).getChildAt(i))) return false;
        }
        return true;
    }

    private static void texts(View v, StringBuilder out) {
        // Views not shown, or entirely off screen, are skipped along with all their children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.append("\n  ").append(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}

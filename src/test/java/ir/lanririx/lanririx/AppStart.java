/*
 * Runs under Robolectric with native graphics, which lets the real screen be drawn into a bitmap.
 * The fixed qualifiers give a 360 by 640 dp screen at xhdpi, so the picture comes out at about
 * twice that size in pixels.
 */
package ir.lanririx.lanririx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (not part of the test run: `mvn -B test -Dtest=AppStart`): starts the server
 * stand-in, launches the app as the launcher does, runs it until it settles, prints the activity
 * showing and the texts on its screen, and writes a picture of the screen to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must run before the app starts, because this call points the app's configured hosts at
        // the local server.
        AppHarness.startServer();
        try {
            Activity shown = AppHarness.start();
            // Runs the main looper for three seconds of real time, so late responses and dialogs
            // have time to show up before the screen is read.
            AppHarness.settle(3000);
            System.out.println("Showing: " + shown.getClass().getName());
            View screen = shown.getWindow().getDecorView();
            printTexts(screen);
            // Dialogs live in their own windows rather than under the activity's decor view, so
            // they are looked up through the fragment manager and printed separately.
            for (Fragment f : ((androidx.fragment.app.FragmentActivity) shown).getSupportFragmentManager().getFragments()) {
                // A DialogFragment whose dialog has not been created yet is skipped.
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    System.out.println("Dialog " + f.getClass().getSimpleName() + ":");
                    printTexts(((DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
            // The bitmap takes the decor view's laid-out size, so the view must already be
            // measured when this runs.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative, so it resolves against the working directory the build runs
            // in.
            File file = new File("target/app-start.png");
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            // Restores the saved hosts and schemes even when a step above throws, so later runs in
            // the same process are not affected.
            AppHarness.stopServer();
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with its
     * children, and buttons and text fields print because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

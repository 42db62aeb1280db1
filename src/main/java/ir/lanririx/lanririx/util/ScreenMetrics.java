/*
 * Reads the pixel width of an activity's default display once, at construction, and keeps it for
 * getScreenWidth. Each lookup step is wrapped in its own try block, so a failure is printed and
 * construction still finishes.
 */
package ir.lanririx.lanririx.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenMetrics {

    private float screenWidth;

    public ScreenMetrics(Activity parentActivity) {
        // The value 1 survives only if creating the DisplayMetrics object fails. If the display
        // lookup fails but metrics exist, the width becomes the unfilled metrics' 0.
        screenWidth=1;
        Display display = null;
        try {
            display = parentActivity.getWindowManager().getDefaultDisplay();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DisplayMetrics metrics = null;
        try {
            metrics = new DisplayMetrics();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(display!=null&&metrics!=null){
            try {
                // getMetrics fills the metrics object in place, and this call is skipped when
                // either the display or the metrics is null.
                display.getMetrics(metrics);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        if (metrics != null) {
            try {
                int screenHeight = metrics.heightPixels;
                screenWidth = metrics.widthPixels;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }


    public float getScreenWidth() {
        return screenWidth;
    }

}

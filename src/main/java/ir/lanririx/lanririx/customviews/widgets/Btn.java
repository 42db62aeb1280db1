/*
 * Every setTypeface call loads the font resource instead, so the typeface passed in is ignored and
 * callers cannot pick another face.
 */
package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import androidx.core.content.res.ResourcesCompat;

import ir.lanririx.lanririx.R;

/**
 * A button whose label is drawn in iransans medium no matter which typeface is requested.
 */
public class Btn extends AppCompatButton {
    public Btn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface font;
        try {
            // The font is looked up again on each call; if the lookup throws, the button logs the
            // stack trace and uses Typeface.DEFAULT.
            font = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_medium);
        } catch (Exception e) {
            font = Typeface.DEFAULT;
            e.printStackTrace();
        }
        super.setTypeface(font);
    }
}

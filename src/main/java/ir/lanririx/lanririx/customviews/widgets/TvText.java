/*
 * A TextView locked to the iransans_mobile_medium font: setTypeface ignores its argument and loads
 * that resource, and setText hands the text and buffer type to the superclass unchanged.
 */
package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.content.res.ResourcesCompat;

import ir.lanririx.lanririx.R;

public class TvText extends AppCompatTextView {
    public TvText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface font;
        // Any exception from the font lookup is printed and replaced by Typeface.DEFAULT instead
        // of propagating to the caller.
        try {
            font = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_medium);
        } catch (Exception e) {
            font = Typeface.DEFAULT;
            e.printStackTrace();
        }
        super.setTypeface(font);
    }
}

/*
 * A TextView that draws in the iransans_mobile_light font and passes every text given to setText
 * through AppUtils.toPersianDigits before storing it; the typeface argument to setTypeface is
 * ignored.
 */
package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.content.res.ResourcesCompat;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;

public class TvTextLight extends AppCompatTextView {
    public TvTextLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Replacing the parameter before delegating means the superclass only sees the converted
        // text for every call of this overload.
        text = AppUtils.toPersianDigits(text);
        super.setText(text, type);
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface font;
        try {
            font = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_light);
        } catch (Exception e) {
            font = Typeface.DEFAULT;
            e.printStackTrace();
        }
        super.setTypeface(font);
    }
}

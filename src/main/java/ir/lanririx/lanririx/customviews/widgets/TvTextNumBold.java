/*
 * A TextView that always uses the iransans_num_bold font resource, ignoring the typeface handed to
 * setTypeface.
 */
package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.content.res.ResourcesCompat;

import ir.lanririx.lanririx.R;

public class TvTextNumBold extends AppCompatTextView {
    public TvTextNumBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface font;
        try {
            // Unlike the other font widgets here, a failed load falls back to
            // Typeface.DEFAULT_BOLD, keeping the bold weight.
            font = ResourcesCompat.getFont(getContext(), R.font.iransans_num_bold);
        } catch (Exception e) {
            font = Typeface.DEFAULT_BOLD;
            e.printStackTrace();
        }
        super.setTypeface(font);
    }
}

/*
 * A TextView that always draws with the bundled material_icons font resource, replacing any
 * typeface passed to setTypeface.
 */
package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.content.res.ResourcesCompat;

import ir.lanririx.lanririx.R;

public class TvIcon extends AppCompatTextView {
    public TvIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface font;
        // A failed font load falls back to Typeface.DEFAULT after printing the stack trace, so the
        // view keeps drawing.
        try {
            font = ResourcesCompat.getFont(getContext(), R.font.material_icons);
        } catch (Exception e) {
            font = Typeface.DEFAULT;
            e.printStackTrace();
        }
        super.setTypeface(font);
    }
}

/*
 * An EditText whose typeface is pinned to one bundled font resource: each setTypeface call ignores
 * the typeface it is given and loads that font instead.
 */
package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.core.content.res.ResourcesCompat;

import ir.lanririx.lanririx.R;

public class Edtx extends AppCompatEditText {
    public Edtx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface font;
        // If loading the font throws, the stack trace is printed and Typeface.DEFAULT is used, so
        // the field still renders.
        try {
            font = ResourcesCompat.getFont(getContext(), R.font.iransans_mobile_medium);
        } catch (Exception e) {
            font = Typeface.DEFAULT;
            e.printStackTrace();
        }
        super.setTypeface(font);
    }

}

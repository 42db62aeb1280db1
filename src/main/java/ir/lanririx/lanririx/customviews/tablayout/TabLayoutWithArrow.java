package ir.lanririx.lanririx.customviews.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * A tab strip that draws a small white arrow at the bottom edge, under the middle of the selected
 * tab. The first child stays the tab strip, as callers expect.
 */
public class TabLayoutWithArrow extends TabLayout {
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    public TabLayoutWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowPaint.setColor(Color.WHITE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Tabs are drawn first, so the arrow lies over them.
        super.dispatchDraw(canvas);
        int position = getSelectedTabPosition();
        // The position is -1 when no tab is selected.
        if (position < 0 || getChildCount() == 0) {
            return;
        }
        // Child 0 is the tab strip, whose children are the tab views in position order.
        View tab = ((ViewGroup) getChildAt(0)).getChildAt(position);
        if (tab == null) {
            return;
        }
        // Half the arrow's base. A 48 px strip gets an arrow 12 px wide and 6 px tall, with its
        // base on the bottom edge.
        float half = getHeight() / 8f;
        float centre = tab.getLeft() + tab.getWidth() / 2f;
        arrow.reset();
        arrow.moveTo(centre - half, getHeight());
        arrow.lineTo(centre, getHeight() - half);
        arrow.lineTo(centre + half, getHeight());
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
    }
}

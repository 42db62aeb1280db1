package ir.lanririx.lanririx.customviews.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate circular progress view: a three-quarter ring that keeps turning while the view
 * is shown. A background colour, from XML or setBackgroundColor, colours the ring instead of
 * filling the view.
 */
public class ProgressBarCircular extends View {
    /**
     * Set once here; onDraw changes only the stroke width.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        // Default ring colour, used unless the XML gives a colour background.
        ringPaint.setColor(Color.parseColor("#1565C0"));
        // A colour background from XML moves onto the ring and the view's own background is
        // cleared. Other drawables stay as they are.
        if (getBackground() instanceof ColorDrawable) {
            setBackgroundColor(((ColorDrawable) getBackground()).getColor());
        }
    }

    /**
     * Sets the ring colour; the view itself keeps no background.
     */
    @Override
    public void setBackgroundColor(int color) {
        ringPaint.setColor(color);
        // Without this the colour would also fill the view behind the ring.
        setBackground(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller of the padded sides, so the ring stays a circle.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Before layout, or when padding exceeds the view. No next frame is scheduled from here.
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        ringPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Inset by a full stroke, which is centred on the path. For size 100 and stroke 10 the
        // path runs from 10 to 90 and the paint covers 5 to 95.
        ring.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        // One turn a second.
        float start = (SystemClock.uptimeMillis() % 1000L) * 0.36f;
        // Start moves 0.36 degrees per millisecond. Sweep 270 draws three quarters, without the
        // centre.
        canvas.drawArc(ring, start, 270f, false, ringPaint);
        // Frames are requested only while the view and all its ancestors are visible.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}

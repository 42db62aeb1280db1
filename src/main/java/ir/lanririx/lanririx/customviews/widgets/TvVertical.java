/*
 * Draws its text along a straight centered line in one of four directions: 0 and 1 give vertical
 * text, 2 and 3 horizontal text running left-to-right or right-to-left. The direction comes from a
 * styled attribute or setDirection. onMeasure stores the text's pixel bounds in textBounds and
 * sizes the view from them, swapping width and height for vertical directions; onDraw then uses
 * those same bounds to place the line.
 */
package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ir.lanririx.lanririx.ViewStyleables;

public class TvVertical extends AppCompatTextView {
     /**
      * Pixel bounds of the current text, written by onMeasure and read by the measure helpers and
      * onDraw; it stays empty until the first measure pass.
      */
     Rect textBounds = new Rect();

    private int direction;

    public TvVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ViewStyleables.fourthIdGroup);
        // Index 0 of the attribute group holds the direction; a missing attribute gives 0, the
        // top-to-bottom vertical layout.
        direction = a.getInt(0, 0);
        a.recycle();

        requestLayout();
        invalidate();
    }

    /**
     * Returns text width plus horizontal padding, capped by the spec size under AT_MOST and
     * replaced by it under EXACTLY; for vertical directions onMeasure passes it the height spec.
     */
    private int measureWidth(int measureSpec) {
        final int specWidth;
        final int specWidthSize;

        specWidth = View.MeasureSpec.getMode(measureSpec);
        specWidthSize = View.MeasureSpec.getSize(measureSpec);

        switch (specWidth) {
            case View.MeasureSpec.AT_MOST:
                return Math.min(textBounds.width() + getPaddingLeft() + getPaddingRight(), specWidthSize);
            case View.MeasureSpec.EXACTLY:
                return specWidthSize;
            default:
                return textBounds.width() + getPaddingLeft() + getPaddingRight();
        }
    }

    /**
     * Same rule with text height and vertical padding; e.g. bounds height 20, padding 4 and 4,
     * AT_MOST 24 gives 24.
     */
    private int measureHeight(int measureSpec) {
        final int specHeight;
        final int specHeightSize;

        specHeight = View.MeasureSpec.getMode(measureSpec);
        specHeightSize = View.MeasureSpec.getSize(measureSpec);

        switch (specHeight) {
            case View.MeasureSpec.AT_MOST:
                return Math.min(textBounds.height() + getPaddingTop() + getPaddingBottom(), specHeightSize);
            case View.MeasureSpec.EXACTLY:
                return specHeightSize;
            default:
                return textBounds.height() + getPaddingTop() + getPaddingBottom();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        Path path = new Path();
        int startX;
        int startY;
        int stopX;
        int stopY;
        // Direction 0 runs a downward line at x = (width - textHeight) / 2; a 40x200 view with
        // 120x20 text bounds gives x 10 from y 40 to 160.
        if (direction == 0) {
            // Start from top left
            startX = (int) (this.getWidth() - textBounds.height()) >> 1;
            startY = (int) ((this.getHeight() - textBounds.width()) >> 1);
            stopX = (int) (this.getWidth() - textBounds.height()) >> 1;
            stopY = (int) ((this.getHeight() + textBounds.width()) >> 1);
            path.moveTo(startX, startY);
            path.lineTo(stopX, stopY);
        } else if (direction == 1) {
            // Start from bottom right
            startX = (int) ((this.getWidth() + textBounds.height()) >> 1);
            startY = (int) ((this.getHeight() + textBounds.width()) >> 1);

            stopX = (int) ((this.getWidth() + textBounds.height()) >> 1);
            stopY = (int) ((this.getHeight() - textBounds.width()) >> 1);
            path.moveTo(startX, startY);
            path.lineTo(stopX, stopY);

        } else if (direction == 2) {
            // Start from bottom left

            startX = (int) ((this.getWidth() - textBounds.width()) >> 1);
            startY = (int) ((this.getHeight() + textBounds.height()) >> 1);

            stopX = (int) ((this.getWidth() + textBounds.width()) >> 1);
            stopY = (int) ((this.getHeight() + textBounds.height()) >> 1);
            path.moveTo(startX, startY);
            path.lineTo(stopX, stopY);

        } else if (direction == 3) {
            // Start from top right

            startX = (int) ((this.getWidth() + textBounds.width()) >> 1);
            startY = (int) ((this.getHeight() - textBounds.height()) >> 1);

            stopX = (int) ((this.getWidth() - textBounds.width()) >> 1);
            stopY = (int) ((this.getHeight() - textBounds.height()) >> 1);
            path.moveTo(startX, startY);
            path.lineTo(stopX, stopY);

        }
        // The paint takes the current text color because super.onDraw is never called, so the
        // normal TextView drawing does not run.
        TextPaint p = getPaint();
        p.setColor(getCurrentTextColor());
        // Draw the text along the path
        canvas.drawTextOnPath(getText().toString(), path, 0, 0, getPaint());
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bounds are taken from the whole current text with the view's paint, so a text or size
        // change shows up at the next measure.
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);
        if (direction == 2 || direction == 3) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else if (direction == 0 || direction == 1) {
            // Vertical layout, need to swap dimensions
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));

        }
    }

    /**
     * Both calls are needed: switching between vertical and horizontal directions swaps the
     * measured dimensions and moves the drawn line.
     */
    public void setDirection(int _direction) {
        this.direction = _direction;
        requestLayout();
        invalidate();
    }


}

/*
 * Repositions and scales a TvText view in a CoordinatorLayout in step with a Toolbar sibling's
 * vertical position. layoutDependsOn makes the toolbar the view's only dependency, and
 * onDependentViewChanged runs on each toolbar change: computeOffsets stores the geometry seen on
 * the first call, then the toolbar's y is turned into a position and a square size.
 * halfToolbarHeight is kept negated, so the span the view travels is toolbarTop plus half the
 * toolbar height. While the toolbar's y ratio stays at or above ratio the view is full size on the
 * toolbar's top edge; below it the view heads for rightEdge and minSize.
 */
package ir.lanririx.lanririx.customviews.behaviors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.ViewStyleables;
import ir.lanririx.lanririx.customviews.widgets.TvText;

public class ViewBehaviorTvText extends CoordinatorLayout.Behavior<TvText> {

    //Collapsed image size
    private float minSize;
    /**
     * Toolbar y fraction at which the view starts collapsing, set once in computeOffsets; a
     * 160-pixel child, minSize 16, toolbarTop 320 and an 80-pixel toolbar (stored as -40) give 144
     * / 720 = 0.2.
     */
    private float ratio;
    //Initial Y position of the toolbar
    private float toolbarY;
    //Initial Y position of the toolbar in whole pixels
    private int toolbarTop;

    //Dimens
    //Half of toolbar height, negated
    private int halfToolbarHeight;
    //Images bounding box width and height
    private int imageHeight;
    //Image center x position
    private int centerX;
    //Target for image x position
    private int rightEdge;

    /**
     * Resolves the dimension resources used in the constructor and computeOffsets.
     */
    private Context context;

    public ViewBehaviorTvText(Context context, AttributeSet set) {
        this.context = context;
        // minSize comes from attribute index 0 in pixels; without an AttributeSet it is 0, the
        // size reached when the toolbar hits y 0.
        if (set != null){
            TypedArray typedArray = context.obtainStyledAttributes(set, ViewStyleables.firstIdGroup);
            typedArray.getDimension(1, 0);
            typedArray.getDimension(4, 0);
            typedArray.getDimension(3, 0);
            typedArray.getDimension(2, 0);
            minSize = typedArray.getDimension(0, 0);
            typedArray.recycle();
        }
        initDimensions();
        context.getResources().getDimension(R.dimen.spacing_normal);
    }

    private void loadImageWidth() {
        context.getResources().getDimension(R.dimen.image_width);
    }

    private void initDimensions() {
        loadImageWidth();
    }

    // Depends only on the toolbar
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, TvText child, View dependency) {
        return dependency instanceof Toolbar;
    }

    // Moves and resizes the child as the toolbar moves
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, TvText child, View dependency) {
        computeOffsets(child, dependency);
        // Falls from 1 at the toolbar's starting y toward 0 as the toolbar rises; the divisor is
        // toolbarY cut to whole pixels.
        float yFraction = dependency.getY() / (int) (toolbarY);
        // A toolbar at y 32 of 320 gives yFraction 0.1, and with ratio 0.2 percentage becomes 0.5.
        if (yFraction < ratio) {
            float percentage = (ratio - yFraction) / ratio;

            float xOffset = (percentage * (centerX - rightEdge)) + (child.getHeight() / 2);
            // In the example, 0.9 * 360 + 80 = 404, so the top moves to 320 - 404 = -84.
            float yOffset = ((1 - yFraction) * (toolbarTop - halfToolbarHeight)) + (child.getHeight() / 2);

            child.setX(centerX - xOffset);
            child.setY(toolbarTop - yOffset);

            // 0.5 * (160 - 16) = 72 is subtracted, giving an 88-pixel square.
            float scale = percentage * (imageHeight - minSize);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            params.width = (int) (imageHeight - scale);
            params.height = (int) (imageHeight - scale);
            child.setLayoutParams(params);
        } else {
            // At or above ratio the view keeps its captured size and is centered on centerX and on
            // toolbarTop when the toolbar is at its start.
            yFraction = 1 - yFraction;

            float yOffset = (yFraction * (toolbarTop - halfToolbarHeight)) + (imageHeight / 2);

            child.setX(centerX - (child.getWidth() / 2));
            child.setY(toolbarTop - yOffset);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            params.width = params.height = imageHeight;
            child.setLayoutParams(params);
        }
        // Tells CoordinatorLayout the child's position or size changed.
        return true;
    }

    /**
     * Method that initializes all offsets
     */
    private void computeOffsets(View child, View dependency) {
        // Captured on the first call and kept; a value measured as 0 is read again on the next
        // call. ratio is computed last because it needs toolbarTop and halfToolbarHeight.
        if (toolbarTop == 0) {
            toolbarTop = (int) dependency.getY();
        }
        if (halfToolbarHeight == 0) {
            // Halved as a float and truncated before negation: a 101-pixel toolbar stores -50.
            halfToolbarHeight = -(int)(dependency.getHeight() / 2f);
        }
        if (imageHeight == 0) {
            imageHeight = child.getHeight();
        }
        if (centerX == 0) {
            centerX = (int) (child.getX() + (child.getWidth() / 2));
        }
        if (rightEdge == 0) {
            // Toolbar width less the px_150 offset; the view's center reaches this x at full
            // collapse.
            rightEdge = dependency.getWidth() - context.getResources().getDimensionPixelOffset(R.dimen.px_150);
        }
        // Logs the px_150 offset on every toolbar change.
        Log.i("behavior", " - padding right : " + context.getResources().getDimensionPixelOffset(R.dimen.px_150));
        if (toolbarY == 0) {
            toolbarY = dependency.getY();
        }
        if (ratio == 0) {
            ratio = (child.getHeight() - minSize) / (2.0F * (toolbarTop - halfToolbarHeight));
        }
    }

}

/*
 * Slides and resizes a TvText view in a CoordinatorLayout as its Toolbar sibling moves vertically.
 * layoutDependsOn ties the view to the toolbar, and each toolbar change reaches
 * onDependentViewChanged, which runs computeOffsets to store the geometry seen on the first call
 * and then turns the toolbar's y into a position and a square size. Because halfToolbarHeight is
 * stored negated, the vertical span the view travels is toolbarTop plus half the toolbar height.
 * Near its starting position the view stays full size and centered on the toolbar's top edge; past
 * ratio it moves toward rightEdge and shrinks toward minSize.
 */
package ir.lanririx.lanririx.customviews.behaviors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.ViewStyleables;
import ir.lanririx.lanririx.customviews.widgets.TvText;

public class ViewBehaviorTvDate extends CoordinatorLayout.Behavior<TvText> {

    //Collapsed image size
    private float minSize;
    /**
     * Toolbar y fraction where collapsing begins, set once in computeOffsets; a 200-pixel child,
     * minSize 20, toolbarTop 400 and a 100-pixel toolbar (stored as -50) give 180 / 900 = 0.2.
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
     * Resolves the dimension resources used by the constructor and computeOffsets.
     */
    private Context context;

    public ViewBehaviorTvDate(Context context, AttributeSet set) {
        this.context = context;
        // minSize is read from attribute index 0, in pixels; with no AttributeSet it stays 0 and
        // the view can collapse to nothing.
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
        // 1 at the toolbar's starting y, sinking toward 0 as it rises; toolbarY is truncated to
        // whole pixels first.
        float yFraction = dependency.getY() / (int) (toolbarY);
        // Collapsing phase: a toolbar at y 40 of 400 gives yFraction 0.1, and with ratio 0.2
        // percentage is 0.5.
        if (yFraction < ratio) {
            float percentage = (ratio - yFraction) / ratio;

            float xOffset = (percentage * (centerX - rightEdge)) + (child.getHeight() / 2);
            // In the example, 0.9 * 450 + 100 = 505, so the top is placed at 400 - 505 = -105.
            float yOffset = ((1 - yFraction) * (toolbarTop - halfToolbarHeight)) + (child.getHeight() / 2);

            child.setX(centerX - xOffset);
            child.setY(toolbarTop - yOffset);

            // 0.5 * (200 - 20) = 90 is removed, leaving a 110-pixel square.
            float scale = percentage * (imageHeight - minSize);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // Width and height get the same value, so the text view is laid out as a square.
            params.width = (int) (imageHeight - scale);
            params.height = (int) (imageHeight - scale);
            child.setLayoutParams(params);
        } else {
            // Above ratio the view keeps its captured size and, at the starting toolbar position,
            // sits centered on centerX and toolbarTop.
            yFraction = 1 - yFraction;

            float yOffset = (yFraction * (toolbarTop - halfToolbarHeight)) + (imageHeight / 2);

            child.setX(centerX - (child.getWidth() / 2));
            child.setY(toolbarTop - yOffset);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            params.width = params.height = imageHeight;
            child.setLayoutParams(params);
        }
        // Reports to CoordinatorLayout that the child moved or was resized.
        return true;
    }

    /**
     * Method that initializes all offsets
     */
    private void computeOffsets(View child, View dependency) {
        // Values are captured on the first call and reused; any that measure as 0 are read again
        // on the next call. ratio must come last because it uses toolbarTop and halfToolbarHeight.
        if (toolbarTop == 0) {
            toolbarTop = (int) dependency.getY();
        }
        if (halfToolbarHeight == 0) {
            // Negated, so toolbarTop - halfToolbarHeight adds half the height: a 100-pixel toolbar
            // stores -50.
            halfToolbarHeight = -(dependency.getHeight() / 2);
        }
        if (imageHeight == 0) {
            imageHeight = child.getHeight();
        }
        if (centerX == 0) {
            centerX = (int) (child.getX() + (child.getWidth() / 2));
        }
        if (rightEdge == 0) {
            // Toolbar width less the px_170 offset; at full collapse the view's center reaches
            // this x.
            rightEdge = dependency.getWidth() - context.getResources().getDimensionPixelOffset(R.dimen.px_170);
        }
        if (toolbarY == 0) {
            toolbarY = dependency.getY();
        }
        if (ratio == 0) {
            ratio = (child.getHeight() - minSize) / (2.0F * (toolbarTop - halfToolbarHeight));
        }
    }

}

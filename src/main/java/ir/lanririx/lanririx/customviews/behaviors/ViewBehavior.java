/*
 * Moves and shrinks an ImageView inside a CoordinatorLayout as a Toolbar sibling moves up or down.
 * layoutDependsOn links the image to the toolbar, so the coordinator calls onDependentViewChanged
 * on every toolbar change. That method first has computeOffsets record the toolbar and image
 * geometry seen on the first call, then maps the toolbar's current y to a position and a square
 * size. While the toolbar's y stays at or above ratio times its starting y, the image keeps its
 * starting size and is centered on the toolbar's top edge; below that it slides toward rightEdge
 * and shrinks toward minSize.
 */
package ir.lanririx.lanririx.customviews.behaviors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.ViewStyleables;

public class ViewBehavior extends CoordinatorLayout.Behavior<ImageView> {

    //Collapsed image size
    private float minSize;
    /**
     * Fraction of the toolbar's starting y below which the image starts to shrink and slide, set
     * once in computeOffsets; a child height of 200, minSize 60, toolbarTop 400 and
     * halfToolbarHeight 50 give 140 / 700 = 0.2.
     */
    private float ratio;
    //Initial Y position of the toolbar
    private float toolbarY;
    //Initial Y position of the toolbar in whole pixels
    private int toolbarTop;

    //Dimens
    //Half of toolbar height
    private int halfToolbarHeight;
    //Images bounding box width and height
    private int imageHeight;
    //Image center x position
    private int centerX;
    //Target for image x position
    private int rightEdge;

    /**
     * Resolves the dimension resources read in the constructor and in computeOffsets.
     */
    private Context context;

    public ViewBehavior(Context context, AttributeSet set) {
        this.context = context;
        // minSize comes from attribute index 0 of the styleable group, in pixels; without an
        // AttributeSet it stays 0, so an image whose toolbar reaches y 0 is sized 0.
        if (set != null){
            TypedArray typedArray = context.obtainStyledAttributes(set, ViewStyleables.firstIdGroup);
            typedArray.getDimension(1, 0);
            typedArray.getDimension(4, 0);
            typedArray.getDimension(3, 0);
            typedArray.getDimension(2, 0);
            minSize = typedArray.getDimension(0, 0);
            // The TypedArray has to be recycled once read and must not be touched afterwards.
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
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child, View dependency) {
        return dependency instanceof Toolbar;
    }

    // Moves and resizes the child as the toolbar moves
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency) {
        computeOffsets(child, dependency);
        // yFraction is 1 with the toolbar at its starting y and falls toward 0 as the toolbar
        // moves up; toolbarY is cut to whole pixels before the division.
        float yFraction = dependency.getY() / (int) (toolbarY);
        // Below ratio the image is collapsing: percentage rises from 0 at yFraction == ratio to 1
        // at yFraction 0, so with ratio 0.2 a toolbar at y 40 of 400 gives yFraction 0.1 and
        // percentage 0.5.
        if (yFraction < ratio) {
            float percentage = (ratio - yFraction) / ratio;

            // x moves from centerX toward rightEdge by percentage of that distance; half the
            // current height stands in for half the width, which holds because the layout params
            // keep the image square.
            float xOffset = (percentage * (centerX - rightEdge)) + (child.getHeight() / 2);
            // With a 200-pixel child in the example, 0.9 * 350 + 100 = 415, so the top goes to 400
            // - 415 = -15.
            float yOffset = ((1 - yFraction) * (toolbarTop - halfToolbarHeight)) + (child.getHeight() / 2);

            child.setX(centerX - xOffset);
            child.setY(toolbarTop - yOffset);

            // 0.5 * (200 - 60) = 70 is taken off the starting size, leaving a 130-pixel square; at
            // percentage 1 the size is exactly minSize.
            float scale = percentage * (imageHeight - minSize);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            params.width = (int) (imageHeight - scale);
            params.height = (int) (imageHeight - scale);
            child.setLayoutParams(params);
        } else {
            // At or above ratio the image keeps its starting size; flipping yFraction makes the
            // offset 0 at the starting toolbar position, centering the image on centerX and on
            // toolbarTop.
            yFraction = 1 - yFraction;

            float yOffset = (yFraction * (toolbarTop - halfToolbarHeight)) + (imageHeight / 2);

            child.setX(centerX - (child.getWidth() / 2));
            child.setY(toolbarTop - yOffset);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            params.width = params.height = imageHeight;
            child.setLayoutParams(params);
        }
        // True tells CoordinatorLayout the child's size or position changed.
        return true;
    }

    /**
     * Method that initializes all offsets
     */
    private void computeOffsets(View child, View dependency) {
        // Each value is captured on the first call and kept; one that measures as 0 is read again
        // next time. toolbarTop and halfToolbarHeight must be set before ratio, which uses them,
        // and imageHeight is read before any later call shrinks the child.
        if (toolbarTop == 0) {
            toolbarTop = (int) dependency.getY();
        }
        if (halfToolbarHeight == 0) {
            halfToolbarHeight = dependency.getHeight() / 2;
        }
        if (imageHeight == 0) {
            imageHeight = child.getHeight();
        }
        if (centerX == 0) {
            centerX = (int) (child.getX() + (child.getWidth() / 2));
        }
        if (rightEdge == 0) {
            // The toolbar width less the px_72 offset in pixels; at percentage 1 the image's
            // center lands on this x.
            rightEdge = dependency.getWidth() - context.getResources().getDimensionPixelOffset(R.dimen.px_72);
        }
        Log.i("behavior", " - padding right : " + context.getResources().getDimensionPixelOffset(R.dimen.px_72));
        if (toolbarY == 0) {
            toolbarY = dependency.getY();
        }
        if (ratio == 0) {
            ratio = (child.getHeight() - minSize) / (2.0F * (toolbarTop - halfToolbarHeight));
        }
    }

}

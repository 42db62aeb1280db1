/*
 * A LinearLayoutManager with predictive item animations turned off; laying out children is
 * delegated to the superclass unchanged.
 */
package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * supportsPredictiveItemAnimations() always returns false.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false makes RecyclerView skip the predictive pre-layout pass, so adapter changes
     * are laid out in a single pass.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * isLayoutRTL() is overridden to always return true, and it applies whatever orientation and
 * reverse settings the constructors pass.
 */
public class RtlGridLayoutManager extends GridLayoutManager {
    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * The override has no condition, so the setting can only be changed by removing it here.
     */
    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}

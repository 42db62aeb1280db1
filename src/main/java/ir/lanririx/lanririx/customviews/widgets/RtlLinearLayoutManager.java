package ir.lanririx.lanririx.customviews.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * isLayoutRTL() always returns true here. Any orientation or reverseLayout value passed to the
 * constructor does not change that.
 */
public class RtlLinearLayoutManager extends LinearLayoutManager {
    public RtlLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public RtlLinearLayoutManager( Context context,  AttributeSet attrs,int defStyleAttr ,int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The override ignores layout direction and state. It returns the same answer on every call.
     */
    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}

/*
 * Lays out a non-scrolling RecyclerView list whose children share the available length equally.
 * Every route that creates child layout params passes through applySpanSize. It sets the width in
 * horizontal mode, or the height in vertical mode, to the padded extent divided by the item count.
 * Scrolling is off in both directions because the items are sized to fit.
 */
package dropshadow.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpanningLinearLayoutManager extends LinearLayoutManager {

    public SpanningLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpanningLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        // Params inflated from XML attributes get the span size too, overriding any width or
        // height given there.
        return applySpanSize(new RecyclerView.LayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applySpanSize(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return applySpanSize(super.generateLayoutParams(layoutParams));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Any non-null params are accepted as valid, so RecyclerView keeps them and the span size
        // is set only when params are generated.
        if (lp != null) {
            return true;
        }
        return false;
    }

    // Splits the available width or height evenly between all items
    public final RecyclerView.LayoutParams applySpanSize(RecyclerView.LayoutParams layoutParams) {
        if (getOrientation() == HORIZONTAL) {
            // e.g. width 1000 with 20 px padding on each side and 7 items gives 960/7 = 137.14,
            // rounded to 137.
            double d=(double)(    getWidth() - getPaddingRight() - getPaddingLeft())/getItemCount();
            layoutParams.width=(int)Math.round(d);
        } else if (getOrientation() == VERTICAL) {
            double d=(double)(    getHeight() - getPaddingTop() - getPaddingBottom())/getItemCount();
            layoutParams.height=(int)Math.round(d);
        }
        return layoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}

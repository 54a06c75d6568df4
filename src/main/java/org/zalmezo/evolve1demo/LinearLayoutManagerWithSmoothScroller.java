package org.zalmezo.evolve1demo;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal layout manager whose smooth scroll brings the target item to the start
 * edge.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        StartSnapSmoothScroller linearSmoothScroller =
                new StartSnapSmoothScroller(recyclerView.getContext());
        // Passes the target adapter position to the scroller before it starts.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public LinearLayoutManagerWithSmoothScroller() {
        super(null, HORIZONTAL, false);
    }

    public final class StartSnapSmoothScroller extends LinearSmoothScroller {
        public StartSnapSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public final PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates the direction to the enclosing layout manager so the scroller knows which
            // way to move toward the target.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        // snap the target item to the start
        @Override
        public final int getHorizontalSnapPreference() {
            // Aligns the item's start edge instead of scrolling only until it becomes visible.
            return SNAP_TO_START;
        }
    }
}

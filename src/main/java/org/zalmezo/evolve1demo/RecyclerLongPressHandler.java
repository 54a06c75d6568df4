/*
 * Gesture callbacks fed by the GestureDetector that RecyclerTouchHandler creates. Because
 * onSingleTapUp returns true, that handler can act on taps. onLongPress finds the row under the
 * press, asks the owning BookViewActivity to show that adapter position, and scrolls so the
 * previous row stays in view.
 */
package org.zalmezo.evolve1demo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerLongPressHandler extends GestureDetector.SimpleOnGestureListener {
    /**
     * Typed as the empty marker interface, so it is cast back to BookViewHandler to reach its
     * owner.
     */
    public final RecyclerTouchHandler.RecyclerClickListener listener;
    public final RecyclerView recyclerView;

    public RecyclerLongPressHandler(final RecyclerView recyclerView, final BookViewActivity.BookViewHandler listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent event) {
        return true;
    }

    @Override
    public final void onLongPress(final MotionEvent event) {
        final View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (view != null && listener != null) {
            final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            final BookViewActivity.BookViewHandler handler = (BookViewActivity.BookViewHandler) listener;
            // A missing holder, or a row not yet bound (NO_POSITION, -1), gives a negative
            // position, and nothing happens.
            final int pos = holder != null ? holder.getAdapterPosition() : -1;
            if (pos >= 0) {
                final BookViewActivity bookview = handler.owner;
                bookview.showItem(pos);
                if (pos >= 1) {
                    try {
                        // Smooth scroll to the item before the selected one
                        bookview.lessonsList.smoothScrollToPosition(pos - 1);
                    } catch (final Exception ignored) {
                    }
                }
            }
        }
    }
}

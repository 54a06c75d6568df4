/*
 * Watches touches on a RecyclerView of lessons. A completed tap on a row becomes a call to the
 * owning BookViewActivity's showItem for that adapter position, followed by a scroll to the row
 * before it. Each intercepted event is fed to a GestureDetector backed by
 * RecyclerLongPressHandler. That handler reports true on single tap up and handles long presses
 * itself.
 */
package org.zalmezo.evolve1demo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerTouchHandler implements RecyclerView.OnItemTouchListener {
    public final RecyclerClickListener listener;
    public final GestureDetector gestureDetector;

    public RecyclerTouchHandler(final Context context, final RecyclerView recyclerView, final BookViewActivity.BookViewHandler listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new RecyclerLongPressHandler(recyclerView, listener));
    }

    @Override
    public final boolean onInterceptTouchEvent(final RecyclerView view, final MotionEvent input) {
        final View touchedView = view.findChildViewUnder(input.getX(), input.getY());
        // The detector returns true when its listener reports a single tap up, so showItem runs on
        // the tap's release rather than on the down event.
        if (touchedView != null && listener != null && gestureDetector.onTouchEvent(input)) {
            final RecyclerView.ViewHolder holder = view.getChildViewHolder(touchedView);
            final BookViewActivity.BookViewHandler handler = (BookViewActivity.BookViewHandler)listener;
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
        // Returning false never claims the gesture, so the RecyclerView still scrolls and its
        // children still receive the touch.
        return false;
    }

    @Override
    public final void onTouchEvent(final RecyclerView view, final MotionEvent input) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }

    /**
     * Empty marker type; both gesture handlers cast it back to BookViewHandler.
     */
    public interface RecyclerClickListener { }
}

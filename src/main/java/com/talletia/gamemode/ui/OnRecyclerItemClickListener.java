/*
 * Feeds the touches the RecyclerView passes to it into one GestureDetector and turns the
 * detector's single-tap-up and long-press callbacks into onItemClick and onItemLongClick on the
 * view holder under the touch point. That holder is null when the point lies over no child, so
 * subclasses must check for null before using it.
 */
package com.talletia.gamemode.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on a RecyclerView's items. Touches are only watched, never
 * consumed, so a drag that a long press starts still reaches the ItemTouchHelper.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    /**
     * Kept to map each event's coordinates to a child.
     */
    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The list's context gives the detector its touch slop and long-press timeout.
        gestureDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A tap is reported when the finger lifts, not when it goes down.
                        onItemClick(holderUnder(e));
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Fires once the finger has stayed down past the long-press timeout,
                        // before it lifts.
                        onItemLongClick(holderUnder(e));
                    }
                });
    }

    private RecyclerView.ViewHolder holderUnder(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Null when the point is over no child, for example below the last item.
        return child == null ? null : recyclerView.getChildViewHolder(child);
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the RecyclerView to handle the event itself, so scrolling goes on
        // while gestures are watched.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

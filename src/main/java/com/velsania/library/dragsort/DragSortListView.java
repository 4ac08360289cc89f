/*
 * Turns touches on a list into clicks, long clicks and drags, and leaves row data and ordering to
 * an ExpandableDragAdapter. That adapter must be set with setAdapter before the list redraws or is
 * clicked. A press in the right-edge handle band starts a DragSession. Each move is passed to the
 * session while the scroll position is held fixed, and release or cancel finishes the drag. Clicks
 * toggle groups or press children through the adapter, then report group and child positions to
 * the optional listeners.
 */
package com.velsania.library.dragsort;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered by dragging them at their right edge.
 */
public class DragSortListView extends ListView implements android.widget.AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemLongClickListener {
    ExpandableDragAdapter dragAdapter;
    private int lastGroupEnd;
    /**
     * True from a handle press until release or cancel. While it is set, clicks are ignored and
     * moves go to the session.
     */
    private boolean dragging = false;
    /**
     * Holds the first visible position and its top offset at drag start. Both are reapplied on
     * every move so the list does not scroll under the finger.
     */
    private int[] savedScroll = new int[2];
    /**
     * Keeps a move from starting a nested updateDragPosition while one is still running.
     */
    private boolean allowMove = true;
    private DragSession dragView = null;
    private OnListItemClickListener itemClickListener = null;
    private OnListItemLongClickListener itemLongClickListener = null;
    OnDragEndListener dragEndListener = null;

    final int handleWidth;
    final Drawable dimDrawable;
    final Drawable highlightDrawable;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Handle band width is 50 dp in pixels. For example, density 2.0 gives 100.5, truncated to
        // 100.
        handleWidth = (int) (50.0F * metrics.density + 0.5F);

        setOnItemClickListener(this);
        setOnItemLongClickListener(this);

        dimDrawable = new ColorDrawable(Color.argb(96, 0, 0, 0));
        dimDrawable.setCallback(null);
        highlightDrawable = new ColorDrawable(Color.argb(255, 43, 105, 167));
        highlightDrawable.setCallback(null);
    }

    @Override
    public void invalidateViews() {
        super.invalidateViews();
        // Recomputed on every redraw, because expanding, collapsing or moving rows shifts the
        // border row.
        lastGroupEnd = dragAdapter.lastPositionOfPrevGroup();
    }

    @Override
    public void onItemClick(AdapterView av, View v, int position, long id) {
        if (!dragging) {
            //save before they change
            int g = dragAdapter.groupOf(position);
            int c = dragAdapter.childOf(position);

            if (dragAdapter.isDragEnabled() && c != -1)
                dragAdapter.updatePressed(g, c);
            dragAdapter.handleClick(position);
            invalidateViews();


            // let the listener know
            if (itemClickListener != null)
                itemClickListener.onListItemClick(dragAdapter.getGroupPosition(position),
                        dragAdapter.getChildPosition(position));

            // Tells the list that the row count may have changed after a group was toggled.
            dragAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView av, View v, int position, long id) {
        int c = dragAdapter.childOf(position);
        if (dragAdapter.isDragEnabled() && c != -1) {
            // Select an item upon long clicking.
            dragAdapter.pressPosition(position);
        }
        invalidateViews();

        // let the listener know
        if (itemLongClickListener != null)
            return itemLongClickListener.onListItemLongClick(dragAdapter.getGroupPosition(position),
                    dragAdapter.getChildPosition(position));
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int y = (int) event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            // Uses x = 0, so the row lookup depends only on the vertical position.
            int position = pointToPosition(0, y);
            if (position != AdapterView.INVALID_POSITION) {
                // Are we in the drag bar?
                int x = (int) event.getX();
                // A touch in the rightmost handleWidth pixels starts a drag instead of a click.
                // Returning true claims the rest of the gesture.
                if (x >= getWidth() - handleWidth) {
                    setVerticalScrollBarEnabled(false);
                    dragging = true;
                    savedScroll[0] = getFirstVisiblePosition();
                    savedScroll[1] = getChildAt(0).getTop();
                    dragView = new DragSession(this, position, y);
                    return true;
                } else {
                    // And if we are in the drag area, do not perform the click operation
                    if ((Boolean) dragAdapter.getSource().getOptions()[0] &&
                            dragAdapter.childOf(position) != -1) {
                        if (x >= getRight() - handleWidth) {
                            dragging = false;
                            return true;
                        }
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                setSelectionFromTop(savedScroll[0], savedScroll[1]);
                if (allowMove) {
                    allowMove = false;
                    dragView.updateDragPosition(y);
                    allowMove = true;
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                // finishDrag tells the drag-end listener before this list resets its own drag
                // state.
                dragView.finishDrag();
                setVerticalScrollBarEnabled(true);
                dragging = false;
                dragView = null;

                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the adapter for the drag logic before handing it to ListView. lastGroupEnd is
     * computed only for a non-null adapter.
     */
    public void setAdapter(ExpandableDragAdapter adapter) {
        dragAdapter = adapter;
        super.setAdapter(adapter);
        if (adapter != null)
            lastGroupEnd = adapter.lastPositionOfPrevGroup();
    }

    public void setOnDragEndListener(OnDragEndListener listener) {
        dragEndListener = listener;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener listener) {
        itemLongClickListener = listener;
    }
}

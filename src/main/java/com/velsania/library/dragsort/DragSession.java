/*
 * Runs one drag of a list row, showing a floating preview of the row in the list's parent and
 * moving it with the finger. The constructor builds the preview and puts the adapter into drag
 * mode, with this session as the listener for preview changes. After that, updateDragPosition is
 * called on each move and finishDrag once at the end. The preview's vertical place is its top
 * padding.
 */
package com.velsania.library.dragsort;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class DragSession implements OnDragViewChangeListener {

    final DragSortListView listView;
    // Floating view that follows the finger; dragY is its top padding.
	private View dragView;
    private int grabOffset;
    private int dragY;

	public DragSession(DragSortListView listView, int firstPosition, int y){
        this.listView = listView;
		// Create preview dragview.
		dragView = null;
		// Keeps the finger at the same point on the preview. For example, a touch at y=230 on a
		// row whose top is 200 gives a grabOffset of 30, so dragY starts at 200.
		grabOffset = y - listView.getChildAt(firstPosition - listView.getFirstVisiblePosition()).getTop();
		dragY = y - grabOffset;

        dragView = listView.dragAdapter.createDragPreview(listView.getContext(), firstPosition);
        dragView.setTag("DragView");
        ((ViewGroup)listView.getParent()).addView(dragView);
        dragView.setPadding(0, dragY, 0, 0);

		// Enter drag mode in the adapter.
        listView.dragAdapter.startDrag(firstPosition, this);

        listView.invalidateViews();
	}
	
	public void finishDrag(){
        ViewGroup parent = (ViewGroup)listView.getParent();
        parent.removeView(parent.findViewWithTag("DragView"));
        listView.dragAdapter.endDrag();
        dragView = null;
        listView.invalidateViews();
        // Read after endDrag, because endDrag fills in the end group and child in slots 2 and 3.
        int[] lastMove = listView.dragAdapter.getLastMove();

        // let the listeners know
        if (listView.dragEndListener != null )
            listView.dragEndListener.onDragEnd(lastMove[0], lastMove[1],
                    lastMove[2], lastMove[3]);
    }

    @Override
    public void onDragViewChange(int flatIndex) {
        Log.e(getClass().getSimpleName(), "onDragViewChange");
        ViewGroup parent = (ViewGroup)listView.getParent();

        // The adapter calls this when a child crosses into or out of the pinned group, whose rows
        // are laid out differently. The preview is rebuilt at the current dragY.
        parent.removeView(parent.findViewWithTag("DragView"));

        dragView = listView.dragAdapter.createDragPreview(listView.getContext(), flatIndex);
        dragView.setTag("DragView");
        parent.addView(dragView);
        dragView.setPadding(0, dragY, 0, 0);
    }
	
	public void updateDragPosition(int y){
		dragY = y - grabOffset;
        dragView.setPadding(0, dragY, 0, 0);

        int position = listView.dragAdapter.getDragPosition();
        // Move the dragged item once the drag view passes a threshold.
        int posY = position - listView.getFirstVisiblePosition();
        double[] scrollWeights =
                listView.dragAdapter.getScrollWeights();
        if (scrollWeights[0] > 0) {
            int scrollTime = (int)Math.floor(scrollWeights[0]);
            // Moves up once dragY passes the current slot's top minus the weight's fraction times
            // the height of the row above plus one. With weight 0.75, top 200 and a 99-pixel row
            // above, the threshold is 200 - 100*0.75 = 125. The integer part of the weight skips
            // the child rows of an expanded group above.
            if ((listView.getChildAt(posY-scrollTime-1) != null) &&
                    (dragY <= listView.getChildAt(posY - scrollTime).getTop() + (listView.getChildAt(posY-scrollTime-1).getHeight() + 1) * (scrollTime - scrollWeights[0]))) {
                //move up
                listView.dragAdapter.moveDrag(0);
                listView.invalidateViews();
            }
        }
        if (scrollWeights[1] > 0) {
            int scrollTime = (int)Math.floor(scrollWeights[1]);
            // Mirrors the upward test, adding a fraction of the next row's height. A negative
            // weight skips the test.
            if ((listView.getChildAt(posY + scrollTime+1) != null) &&
                    (dragY >= listView.getChildAt(posY + scrollTime).getTop() - (listView.getChildAt(posY+scrollTime+1).getHeight() + 1) * (scrollTime - scrollWeights[1]))) {
                //move down
                listView.dragAdapter.moveDrag(1);
                listView.invalidateViews();
            }
        }
    }

}

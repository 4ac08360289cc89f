package com.velsania.library.dragsort;

/**
 * Notified when a drag ends, with the start and end positions of the item.
 */
public interface OnDragEndListener {
    /**
     * Positions are group and child indexes; a child of -1 means a group.
     */
    void onDragEnd(int oldGroup, int oldChild, int newGroup, int newChild);
}

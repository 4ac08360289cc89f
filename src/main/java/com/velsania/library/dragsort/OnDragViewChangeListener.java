/*
 * Callback asking a drag session to rebuild its preview at a row.
 */
package com.velsania.library.dragsort;

public interface OnDragViewChangeListener {

    public void onDragViewChange(int flatIndex);
}

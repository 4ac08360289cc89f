/*
 * Receives a clicked row's group and child position; child -1 means group.
 */
package com.velsania.library.dragsort;

public interface OnListItemClickListener {
    void onListItemClick(int groupPosition, int childPosition);
}

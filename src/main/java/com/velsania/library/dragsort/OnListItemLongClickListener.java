/*
 * Receives a long-clicked row's positions; returning true consumes the long click.
 */
package com.velsania.library.dragsort;

public interface OnListItemLongClickListener {
	boolean onListItemLongClick(int groupPosition, int childPosition);
}

/*
 * Declares four fixed int view identifiers with distinct values from 2131361792 to 2131361795,
 * listed out of numeric order.
 */
package com.velsania.library;

public final class ViewIds {

	public ViewIds() {

	}

	public final static int list_item_dragbar = 2131361794;
	public final static int list_item_indicator = 2131361792;
	public final static int list_item_itemview = 2131361793;
	public final static int list_item_checkbox = 2131361795;

}

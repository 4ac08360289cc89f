/*
 * Forwards a click on a delete icon to the adapter's deleteClickListener, ignoring any exception
 * it throws.
 */
package com.velsania.photo_organizer;

import android.view.View;

class DeleteClickListener implements View.OnClickListener{

	final ExcludeListAdapter adapter;
	
	DeleteClickListener(ExcludeListAdapter adapterHost){
		adapter=adapterHost;
	}
	
	@Override
	public void onClick(View v) {
		try {
			// If setOnDeleteClickListener was never called, the field is null; the exception is
			// caught and the click does nothing.
			adapter.deleteClickListener.onClick(v);
		} catch (Exception e) {
		}
		
	}

}

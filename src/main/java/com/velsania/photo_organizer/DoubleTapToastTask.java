/*
 * Runs 500 ms after a first delete tap. If no second tap has cleared the button's tag, it resets
 * the tag and shows a centered hint toast.
 */
package com.velsania.photo_organizer;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velsania.resources.StringResources;

class DoubleTapToastTask implements Runnable {
	final DoubleTapDeleteClickListener clickListener;
	private final View view;

	DoubleTapToastTask(DoubleTapDeleteClickListener doubleTapDeleteClickListener,
			View deleteBtn) {
		clickListener = doubleTapDeleteClickListener;
		view = deleteBtn;
	}

	@Override
	public void run() {
		try{
			// True means no second tap arrived, because the listener sets the tag to false on that
			// tap.
			if((Boolean)view.getTag()){
		        view.setTag(false);
		        Toast toast = Toast.makeText(view.getContext(), StringResources.message_common_double_tap_to_delete, Toast.LENGTH_SHORT);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
		}
		catch(Exception ex){
		}
	}
}

package com.velsania.photo_organizer;

import android.view.View;

/**
 * Toggles the controller on each tap. Any exception, such as a controller not yet created, is
 * ignored.
 */
class ControllerToggleListener implements View.OnClickListener {
	final VideoPreparedListener owner;
	
	/**
	 * Constructs the listener
	 */
	ControllerToggleListener(VideoPreparedListener owner){
		this.owner = owner;
	}
	
	/**
	 * Shows or hides the controller view on click event
	 */
	public void onClick(View v){
		try{if(owner.owner.owner.mediaController.isShown()){
			owner.owner.owner.mediaController.hide();
		}else{
			// Show the MediaController permanently
			owner.owner.owner.mediaController.show(0);
		}
		} catch(Exception e){}
	}
}

/*
 * Runnable that blocks until a view has nonzero width and height, polling every 50 ms, then runs
 * the given HandlerTask with its own handler.
 */
package com.velsania.photo_organizer;

import android.view.View;

import com.velsania.library.tasks.HandlerTask;

class LayoutWaiter implements Runnable{
	
	private final View view;
	private final HandlerTask dialog;
	final CropRotateFragment host;
	
	LayoutWaiter(CropRotateFragment Host,View viewArg,HandlerTask dialogArg){
		host=Host;
		view=viewArg;
		dialog=dialogArg;
	}



	@Override
	public synchronized void run() {
		// If checking the size throws, the flag stays false and the task runs at once.
		boolean layoutWillChange=false;
		try{
			if(view.getWidth()==0 || view.getHeight()==0){
				layoutWillChange=true;
			}
			
		} catch (Exception e) {
			
		}
		// Wait until the view has been laid out
		while(layoutWillChange){
			try{
				// wait needs this object's monitor, held because run is synchronized; the loop has
				// no timeout and ends only once the view has a size.
				wait(50);
			} catch (Exception e) {
			}
			if(view.getWidth()==0 || view.getHeight()==0){
				layoutWillChange=true;
			}else{
				layoutWillChange=false;
			}
		}
		dialog.execute(dialog.getHandler(), null);
	}
	
}

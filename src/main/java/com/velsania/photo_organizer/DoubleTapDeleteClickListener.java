/*
 * Makes the delete button a double-tap control. The view's Boolean tag marks a pending first tap,
 * and a second tap within 500 ms removes the file through panelListener and hides the panel.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

class DoubleTapDeleteClickListener implements View.OnClickListener {
	final MediaPagerAdapter viewer;
	private final File file;
	private final ViewGroup container;

	DoubleTapDeleteClickListener(MediaPagerAdapter mediaPagerAdapter,
			File mediaFile, ViewGroup imageTrimLayout) {
		viewer = mediaPagerAdapter;
		file = mediaFile;
		container = imageTrimLayout;
	}

	@Override
	public void onClick(View v) {
		// The tag must already hold a Boolean, because the unboxing cast fails on null.
		if((Boolean)v.getTag()){
	        v.setTag(false);
	        if(viewer.panelListener != null){
	        	viewer.panelListener.removeFile(file);
	        }
	        viewer.hideActionPanel(container);
		}
		else{
	    	v.setTag(true);
	        (new Handler()).postDelayed(new DoubleTapToastTask(DoubleTapDeleteClickListener.this, v), 500);
		}
	}
}

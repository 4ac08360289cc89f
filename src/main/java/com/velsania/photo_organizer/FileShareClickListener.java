package com.velsania.photo_organizer;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;

/**
 * Hands the file to panelListener to move when one is set; the panel is hidden either way.
 */
class FileShareClickListener implements View.OnClickListener {
	final MediaPagerAdapter viewer;
	private final File file;
	private final ViewGroup container;

	FileShareClickListener(MediaPagerAdapter mediaPagerAdapter,
			File mediaFile, ViewGroup imageTrimLayout) {
		viewer = mediaPagerAdapter;
		file = mediaFile;
		container = imageTrimLayout;
	}

	@Override
	public void onClick(View v) {
        if(viewer.panelListener != null){
        	viewer.panelListener.moveFile(file);
        }
        viewer.hideActionPanel(container);
	}
}

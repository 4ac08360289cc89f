package com.velsania.photo_organizer;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;

/**
 * Passes the file to panelListener for sharing when one is set, then always hides the panel.
 */
class FileEditClickListener implements View.OnClickListener {
	final MediaPagerAdapter viewer;
	private final File file;
	private final ViewGroup container;

	FileEditClickListener(MediaPagerAdapter mediaPagerAdapter,
			File mediaFile, ViewGroup imageTrimLayout) {
		viewer = mediaPagerAdapter;
		file = mediaFile;
		container = imageTrimLayout;
	}

	@Override
	public void onClick(View v) {
        if(viewer.panelListener != null){
        	viewer.panelListener.shareFile(file);
        }
        viewer.hideActionPanel(container);
	}
}

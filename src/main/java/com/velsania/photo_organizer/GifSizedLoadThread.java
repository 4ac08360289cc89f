/*
 * Loads the GIF off the UI thread, limiting decoded output to the still image's size and a memory
 * budget; a failure clears the decoder.
 */
package com.velsania.photo_organizer;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;

class GifSizedLoadThread extends Thread {

	final AnimatedGifView owner;

	GifSizedLoadThread(final AnimatedGifView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			// One fifth of the memory class, in MB; for example, 64 / 5 gives 12, so the budget is
			// 12 × 1024 × 1024 bytes.
			final int maxMemory = ((ActivityManager) owner.getContext()
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass() / 5;
			owner.decoder.setOutputBitmapSize(owner.base_image.getWidth(),
					owner.base_image.getHeight(), maxMemory * 1024 * 1024);

			owner.decoder.load(new File(owner.editor.imagePath));
		} catch (final Exception e) {
			owner.decoder = null;
		}
	}

}

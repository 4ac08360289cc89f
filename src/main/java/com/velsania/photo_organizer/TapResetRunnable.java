/*
 * Fires after the double-tap window: if the view is still armed, it disarms it and shows the
 * double-tap message as a centred short toast.
 */
package com.velsania.photo_organizer;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velsania.resources.StringResources;

class TapResetRunnable implements Runnable {
	final DoubleTapClickListener listener;
	private final View view;

	TapResetRunnable(final DoubleTapClickListener listener, final View view) {
		this.listener = listener;
		this.view = view;
	}

	@Override
	public void run() {
		try {
			// A tag already reset to false by the second tap means the removal ran, so nothing is
			// shown.
			if (((Boolean) view.getTag())) {
				view.setTag(false);
				final Toast toast = Toast.makeText(listener.host.getApplicationContext(), StringResources.message_common_double_tap_to_delete, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
		}
	}
}

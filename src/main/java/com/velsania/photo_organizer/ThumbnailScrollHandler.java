/*
 * Restores a thumbnail grid's scroll position, retrying through delayed messages until it takes
 * effect. Each message with what 2 tries the scroll. Once it takes effect, or no scroll is needed,
 * the view is shown and the ThumbnailCreateWaiting dialog is dismissed. Retries are spaced through
 * the fragment's shared animationStartTime, which each reschedule reads and advances.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.velsania.library.dialogs.UtilityDialogFragment;

class ThumbnailScrollHandler extends Handler {

	private final ThumbnailsView thumbnailsView;
	private final int scrollPosition;
	final PhotoListFragment fragment;
	
	ThumbnailScrollHandler(final PhotoListFragment fragment, final ThumbnailsView thumbnailsView, final int scrollPosition) {
		this.fragment = fragment;
		this.thumbnailsView = thumbnailsView;
		this.scrollPosition = scrollPosition;
	}
	
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		if (msg.what == 2) {
			if (thumbnailsView != null && scrollPosition != 0 && ThumbnailsView.isScrollable) {
				thumbnailsView.scrollTo(0, scrollPosition);
				// A scroll still at zero after scrollTo means it did not take effect and is
				// retried. Otherwise the view is told of the change, its observer is enabled and
				// it is shown.
				if (thumbnailsView.getScrollY() != 0) {
					thumbnailsView.onScrollChanged(0, 0, 0, scrollPosition);
					thumbnailsView.setScrollChangedObserverEnable(true);
					thumbnailsView.setVisibility(View.VISIBLE);
					try {
						((UtilityDialogFragment)fragment.getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
					} catch (NullPointerException e) {} catch (IllegalStateException e) {}
				} else {
					final Message new_msg = this.obtainMessage(2);
					final long current_time = (SystemClock.uptimeMillis());
					// If the shared time is past, it moves to now plus 1000 ms; the message is
					// sent then and the time advances 1000. E.g. now 5000 and stored 3000 send at
					// 6000 and store 7000; a retry at 6000 sends at 7000.
					if (fragment.animationStartTime < current_time) {
						fragment.animationStartTime = current_time + 1000;
					}
					sendMessageAtTime(new_msg, fragment.animationStartTime);
					fragment.animationStartTime = fragment.animationStartTime + 1000;
				}
			} else if (thumbnailsView != null) {
				// A view needing no scroll (position 0) or not scrollable is shown where it is,
				// and the wait dialog is dismissed.
				thumbnailsView.setVisibility(View.VISIBLE);
				try {
					((UtilityDialogFragment)fragment.getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
				} catch (NullPointerException e) {} catch (IllegalStateException e) {}
			} else {
				// Without a view, the same spaced retry is scheduled.
				final Message new_msg = this.obtainMessage(2);
				final long current_time = (SystemClock.uptimeMillis());
				if (fragment.animationStartTime < current_time) {
					fragment.animationStartTime = current_time + 1000;
				}
				sendMessageAtTime(new_msg, fragment.animationStartTime);
				fragment.animationStartTime = fragment.animationStartTime + 1000;
			}
		}
	}
}

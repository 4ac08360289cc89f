/*
 * Restores a media list's scroll offset once the list can scroll, driven by message code 2. When
 * no offset is needed or scrolling is disabled, the list is simply shown. Otherwise it scrolls to
 * the offset, and if that takes effect it reports the scroll, shows the list and closes the
 * thumbnail waiting dialog. Until then the handler keeps re-sending code 2 to itself, timing each
 * retry through the owner's shared lastScrollTime.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.velsania.library.dialogs.UtilityDialogFragment;

class ScrollRestoreHandler extends Handler {
    final MediaListFragment owner;
    private final MediaListView mListView;
    private final int mScrollPosition;

    ScrollRestoreHandler(final MediaListFragment owner, final MediaListView mListView, final int mScrollPosition) {
        super();
        this.owner = owner;
        this.mListView = mListView;
        this.mScrollPosition = mScrollPosition;
    }
    
    @Override
    public void handleMessage(final Message message) {
        super.handleMessage(message);
        // Messages with any other code are ignored apart from the base handler call.
        if (message.what == 2) {
            if (this.mListView != null) {
                if (this.mScrollPosition == 0 || !MediaListView.scrollable) {
                    this.mListView.setVisibility(View.VISIBLE);
                    try {
                        ((UtilityDialogFragment)this.owner.getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
                    }
                    catch (NullPointerException ex) {}
                    catch (IllegalStateException ex) {}
                }
                else {
                    this.mListView.scrollTo(0, this.mScrollPosition);
                    if (this.mListView.getScrollY() != 0) {
                        // Reports a scroll change from 0 to the target offset before the
                        // scroll-changed observer is enabled.
                        this.mListView.onScrollChanged(0, 0, 0, this.mScrollPosition);
                        this.mListView.setScrollChangedObserverEnable(true);
                        this.mListView.setVisibility(View.VISIBLE);
                        try {
                            ((UtilityDialogFragment)this.owner.getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
                        }
                        catch (NullPointerException ex2) {}
                        catch (IllegalStateException ex3) {}
                    }
                    else {
                        // The list is not laid out yet; retry a second later
                        final Message obtainMessage = this.obtainMessage(2);
                        final long uptimeMillis = SystemClock.uptimeMillis();
                        // If lastScrollTime is already in the future, the retry is queued at that
                        // time and the value moves on by another second. For example, at uptime
                        // 5000 with lastScrollTime 0, the message is sent at 6000 and
                        // lastScrollTime becomes 7000.
                        if (this.owner.lastScrollTime < uptimeMillis) {
                            this.owner.lastScrollTime = uptimeMillis + 1000L;
                        }
                        this.sendMessageAtTime(obtainMessage, this.owner.lastScrollTime);
                        this.owner.lastScrollTime += 1000L;
                    }
                }
            }
            else {
                // A null list view follows the same one-second retry schedule as a list that has
                // not scrolled yet.
                final Message obtainMessage2 = this.obtainMessage(2);
                final long uptimeMillis2 = SystemClock.uptimeMillis();
                if (this.owner.lastScrollTime < uptimeMillis2) {
                    this.owner.lastScrollTime = uptimeMillis2 + 1000L;
                }
                this.sendMessageAtTime(obtainMessage2, this.owner.lastScrollTime);
                this.owner.lastScrollTime += 1000L;
            }
        }
    }
}

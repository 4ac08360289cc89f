/*
 * Fills and shows the media list on the handler's thread from the MediaInfo in args[0]. It then
 * restores a scroll offset, shows the visible-item count in the title and detaches the callback's
 * handler.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;

class MediaListUpdateRunnable implements Runnable {
	private final ViewGroup panel;
	private final MediaListView listView;
	private final Object[] args;
	private final int position;
	
	final MediaListUpdateCallback task;
	
	MediaListUpdateRunnable(MediaListUpdateCallback task, ViewGroup panel, MediaListView listView, Object[] args, int position) {
		this.task = task;
		this.panel = panel;
		this.listView = listView;
		this.args = args;
		this.position = position;
	}
	
	@Override
	public void run() {
		panel.setVisibility(View.VISIBLE);
		listView.setParamaters((MediaInfo)args[0]);
		listView.buildList(task.getHandler(), position);
		// A positive row position takes priority and is converted to pixels, so row 5 with
		// 120-pixel lines gives 600. The list is hidden before showList gets the offset.
		if(position > 0) {

			listView.setVisibility(View.INVISIBLE);
			listView.setScrollChangedObserverEnable(false);
			task.parent.showList(listView, position*listView.getLineHeight());
			
		} else if(task.parent.getArguments().getInt("LAST_MEDIALIST_SCROLL", 0) > 0) {
			
			listView.setVisibility(View.INVISIBLE);
			task.parent.showList(listView, task.parent.getArguments().getInt("LAST_MEDIALIST_SCROLL", 0));
			
		} else {
			
			// Only this branch dismisses the waiting dialog. findFragmentByTag returns null when
			// the dialog is absent, which is why NullPointerException is caught.
			try {
				((UtilityDialogFragment) task.parent.getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
			} catch(NullPointerException e) {
				// Do nothing
			} catch(IllegalStateException e) {
				// Do nothing
			}
			
		}
		
		// Both keys are cleared so a later rebuild does not reapply this scroll.
		task.parent.getArguments().remove("CURTRENT_POSITION");
		task.parent.getArguments().remove("LAST_MEDIALIST_SCROLL");
		
		try {
			((TextView)task.parent.getActivity().findViewById(Ids.title_panel_sub_text_area)).setText("(" + String.valueOf(((MediaInfo)args[0]).getVisibleCount()) + ") ");
			task.parent.getActivity().findViewById(Ids.title_panel_sub_text_area).setVisibility(View.VISIBLE);
		} catch(NullPointerException e) {
			// Do nothing
		}

		// Drops the callback's handler so no further results are posted through it.
		task.setHandler(null);
	}
}

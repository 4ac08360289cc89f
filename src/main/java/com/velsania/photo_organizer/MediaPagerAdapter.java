/*
 * Pages a MediaInfo's visible items in a ViewPager, building an ImageTrimLayout for paths whose
 * MIME type starts with image/ and a VideoPlayerView for everything else, and tracking live pages
 * in the pages map keyed by position. Long-pressing a page toggles a bottom action panel with
 * delete, move or copy, slideshow and share buttons, whose click handlers are separate listener
 * classes built with this adapter. A slideshow advances either through a message scheduled on a
 * SlideshowHandler for image pages or through a video's completion callback, and page selections
 * that come too early or during a video stop it. After each page change a PanelHideRunnable resets
 * the page just left. Start offsets pass through MediaInfo descriptions: saveCurrentPosition
 * writes a video's playback position there, and instantiateItem reads it and resets it.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsania.resources.Colors;
import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.HashMap;

public class MediaPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, OnLongClickListener {
	/**
	 * Set by startSlideShow and cleared by stopSlideShow; onPageSelected applies its early-paging
	 * rule only while this is set, and showActionPanel uses it to choose the stop or start icon.
	 */
	boolean slideShowActive = false;
	/**
	 * Set while the slideshow waits for a video's completion instead of a timer; any page
	 * selection while it is set stops the slideshow.
	 */
	boolean waitingForVideo = false;
	/**
	 * Uptime in milliseconds when the next slide message is due, or 0 while the slideshow waits
	 * for a video, which turns off the early-paging check.
	 */
	long scheduledTime;
	MediaInfo source;
	/**
	 * Pages currently instantiated, keyed by adapter position; release sets it to null.
	 */
	HashMap<Integer, View> pages = new HashMap<Integer, View>();
	int currentPosition;
	/**
	 * Read once from preferences, with a default of 1500 ms.
	 */
	final long standbyTime;
	PhotoActionListener panelListener;
	/**
	 * Cleared by stopSlideShow; while set, onPageScrolled starts a SlideshowDelayRunnable each
	 * time the pager settles on a video page.
	 */
	boolean autoPlayPending = false;
	private boolean rotateImages = true;
	private boolean moveEnabled = true;
	/**
	 * Stays -1 until startSlideShow stores the interval; onPageSelected uses a fifth of it as the
	 * early-paging margin.
	 */
	private long slideDelay = -1;
	/**
	 * Multiplier for the action panel's button labels: 1.2 on displays with a diagonal over 6
	 * inches, otherwise 1.0.
	 */
	private float textScale;

	public MediaPagerAdapter(Context context, MediaInfo source) {
		this.source = source;
		this.standbyTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("PREFERENCE_STANDBY_TIME", 1500);
		this.rotateImages = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_ROTATE_IMAGE", false);
		// Example: a 1080 by 1920 display at 420 dpi on both axes measures about 2.57 by 4.57
		// inches, a diagonal of about 5.2 inches, so labels keep scale 1.0.
		if (screenDiagonalInches(context) > 6.0)
			textScale = 1.2f;
		else
			textScale = 1.0f;
	}

	/**
	 * Divides each pixel count by the dpi of its own axis, so unequal horizontal and vertical
	 * densities are handled, then takes the hypotenuse of the two inch values.
	 */
	private double screenDiagonalInches(Context context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
		double widthInches = displaymetrics.widthPixels / displaymetrics.xdpi;
		double heightInches = displaymetrics.heightPixels / displaymetrics.ydpi;
		double diag = Math.sqrt(heightInches * heightInches + widthInches * widthInches);
		return diag;
	}

	/**
	 * Builds a new panel each time and adds it to the page, so the page must be a ViewGroup that
	 * accepts FrameLayout params and whose tag holds its position, as set in instantiateItem. A
	 * NullPointerException anywhere, such as from a page with no tag, drops the panel without
	 * notice.
	 */
	private void showActionPanel(ViewGroup container) {
		try {
			// Unless the title-bar preference is on, the slideshow is paused while the panel is
			// up; hideActionPanel resumes it under the same condition.
			if (!PreferenceManager.getDefaultSharedPreferences(container.getContext()).getBoolean("PREFERENCE_SHOW_TITLEBAR", false))
				if (panelListener != null)
					panelListener.setSlideshowPaused(true);
			File targetFile = new File(source.getPath(Integer.parseInt(container.getTag().toString())));
			LinearLayout panel = new LinearLayout(container.getContext());
			panel.setId(Ids.media_viewer_action_panel);
			panel.setOrientation(LinearLayout.VERTICAL);
			panel.setBackgroundColor(container.getContext().getResources().getColor(Colors.panel));
			View upperBorder = new View(container.getContext());
			upperBorder.setBackgroundColor(container.getContext().getResources().getColor(Colors.holo_blue));
			TextView pathLabel = new TextView(container.getContext());
			pathLabel.setTextAppearance(container.getContext(), android.R.style.TextAppearance_Small);
			pathLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, pathLabel.getTextSize() * 0.8f);
			pathLabel.setTextColor(container.getContext().getResources().getColor(Colors.text));
			pathLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			pathLabel.setSingleLine(true);
			pathLabel.setFocusableInTouchMode(true);
			pathLabel.setEllipsize(TruncateAt.MARQUEE);
			pathLabel.setText(targetFile.getAbsolutePath());
			// Marquee ellipsizing scrolls only while the view has focus, which is why the label is
			// made focusable in touch mode and then asked for focus.
			pathLabel.requestFocus();
			
			View lowerBorder = new View(container.getContext());
			lowerBorder.setBackgroundColor(container.getContext().getResources().getColor(Colors.holo_blue));
			
			LinearLayout.LayoutParams upperDividerDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
			LinearLayout.LayoutParams filePathLabelDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			filePathLabelDimensions.gravity = Gravity.CENTER_VERTICAL;
			LinearLayout.LayoutParams lowerDividerDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
	
			panel.addView(upperBorder, upperDividerDimensions);
			panel.addView(pathLabel, filePathLabelDimensions);
			panel.addView(lowerBorder, lowerDividerDimensions);
	
			// Screen density passed to MainActivity.dpToPixels to size each icon at 40 by 40 dp.
			float scale = container.getContext().getResources().getDisplayMetrics().density;
			
			LinearLayout buttons = new LinearLayout(container.getContext());
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setBackgroundColor(container.getContext().getResources().getColor(Colors.panel));
	
			LinearLayout removeButton = new LinearLayout(container.getContext());
			removeButton.setId(Ids.media_viewer_action_panel_remove_button);
			removeButton.setTag(false);
			removeButton.setOrientation(LinearLayout.VERTICAL);
			removeButton.setPadding(0, 10, 0, 10);
			removeButton.setOnClickListener(new DoubleTapDeleteClickListener(this, targetFile, container));
	
			ImageView removeIcon = new ImageView(container.getContext());
			removeIcon.setImageResource(Drawables.ic_remove);
			removeIcon.setScaleType(ScaleType.FIT_CENTER);
			removeIcon.setPadding(0, 10, 0, 10);
			removeIcon.setClickable(false);
	
			TextView removeLabel = new TextView(container.getContext());
			removeLabel.setTextAppearance(container.getContext(), android.R.style.TextAppearance_Small);
			// Each label starts at the small text size, then is scaled by textScale and by 0.6; on
			// a large display, 1.2 times 0.6 gives 72 percent of the small size.
			removeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, removeLabel.getTextSize() * textScale * 0.6f);
			removeLabel.setClickable(false);
			removeLabel.setTextColor(container.getContext().getResources().getColorStateList(Colors.desctiption_color));
			removeLabel.setSingleLine(true);
			removeLabel.setFocusableInTouchMode(true);
			removeLabel.setEllipsize(TruncateAt.MARQUEE);
			removeLabel.setText(StringResources.menu_common_delete);
			removeLabel.setGravity(Gravity.CENTER);
	
			// The same two LayoutParams objects serve the icons and labels of all four buttons.
			LinearLayout.LayoutParams iconDimensions = new LinearLayout.LayoutParams(MainActivity.dpToPixels(scale, 40.0f), MainActivity.dpToPixels(scale, 40.0f));
			iconDimensions.gravity = Gravity.CENTER;
			LinearLayout.LayoutParams labelDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			labelDimensions.gravity = Gravity.CENTER;
			labelDimensions.setMargins(0, 0, 0, 5);
	
			removeButton.addView(removeIcon, iconDimensions);
			removeButton.addView(removeLabel, labelDimensions);
			
			// When moving is disabled, delete is greyed out and cannot be clicked, and the move
			// button further down is labelled as copy instead.
			if (!moveEnabled) {
				removeButton.setEnabled(false);
				removeButton.setClickable(false);
				removeIcon.setEnabled(false);
				removeLabel.setEnabled(false);
			}
			
			LinearLayout moveButton = new LinearLayout(container.getContext());
			moveButton.setId(Ids.media_viewer_action_panel_move_button);
			moveButton.setOrientation(LinearLayout.VERTICAL);
			moveButton.setPadding(0, 10, 0, 10);
			moveButton.setOnClickListener(new FileShareClickListener(this, targetFile, container));
	
			ImageView moveIcon = new ImageView(container.getContext());
			moveIcon.setImageResource(Drawables.ic_move);
			moveIcon.setScaleType(ScaleType.FIT_CENTER);
			moveIcon.setPadding(0, 10, 0, 10);
			moveIcon.setClickable(false);
	
			TextView moveLabel = new TextView(container.getContext());
			moveLabel.setTextAppearance(container.getContext(), android.R.style.TextAppearance_Small);
			moveLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveLabel.getTextSize() * textScale * 0.6f);
			moveLabel.setClickable(false);
			moveLabel.setTextColor(container.getContext().getResources().getColorStateList(Colors.desctiption_color));
			moveLabel.setSingleLine(true);
			moveLabel.setFocusableInTouchMode(true);
			moveLabel.setEllipsize(TruncateAt.MARQUEE);
			moveLabel.setText(moveEnabled ? StringResources.menu_common_move : android.R.string.copy );
			moveLabel.setGravity(Gravity.CENTER);
	
			moveButton.addView(moveIcon, iconDimensions);
			moveButton.addView(moveLabel, labelDimensions);
			
			LinearLayout slideShowButton = new LinearLayout(container.getContext());
			slideShowButton.setId(Ids.media_viewer_action_panel_slide_show_button);
			slideShowButton.setOrientation(LinearLayout.VERTICAL);
			slideShowButton.setPadding(0, 10, 0, 10);
			slideShowButton.setOnClickListener(new NavigationClickListener(this, container));
			
			ImageView slideShowIcon = new ImageView(container.getContext());
			// The icon shows the current state: stop while a slideshow runs, start otherwise.
			if (slideShowActive)
				slideShowIcon.setImageResource(Drawables.ic_stop);
			else
				slideShowIcon.setImageResource(Drawables.ic_start);
			slideShowIcon.setScaleType(ScaleType.FIT_CENTER);
			slideShowIcon.setPadding(0, 10, 0, 10);
			slideShowIcon.setClickable(false);
	
			TextView slideShowLabel = new TextView(container.getContext());
			slideShowLabel.setTextAppearance(container.getContext(), android.R.style.TextAppearance_Small);
			slideShowLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, slideShowLabel.getTextSize() * textScale * 0.6f);
			slideShowLabel.setClickable(false);
			slideShowLabel.setTextColor(container.getContext().getResources().getColorStateList(Colors.desctiption_color));
			slideShowLabel.setSingleLine(true);
			slideShowLabel.setFocusableInTouchMode(true);
			slideShowLabel.setEllipsize(TruncateAt.MARQUEE);
			slideShowLabel.setText(StringResources.menu_media_slideshow);
			slideShowLabel.setGravity(Gravity.CENTER);
	
			slideShowButton.addView(slideShowIcon, iconDimensions);
			slideShowButton.addView(slideShowLabel, labelDimensions);
			
			LinearLayout shareButton = new LinearLayout(container.getContext());
			shareButton.setId(Ids.media_viewer_action_panel_share_button);
			shareButton.setOrientation(LinearLayout.VERTICAL);
			shareButton.setPadding(0, 10, 0, 10);
			shareButton.setOnClickListener(new FileEditClickListener(this, targetFile, container));
	
			ImageView shareIcon = new ImageView(container.getContext());
			shareIcon.setImageResource(Drawables.ic_share);
			shareIcon.setScaleType(ScaleType.FIT_CENTER);
			shareIcon.setPadding(0, 10, 0, 10);
			shareIcon.setClickable(false);
	
			TextView shareLabel = new TextView(container.getContext());
			shareLabel.setTextAppearance(container.getContext(), android.R.style.TextAppearance_Small);
			shareLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, shareLabel.getTextSize() * textScale * 0.6f);
			shareLabel.setClickable(false);
			shareLabel.setTextColor(container.getContext().getResources().getColorStateList(Colors.desctiption_color));
			shareLabel.setSingleLine(true);
			shareLabel.setFocusableInTouchMode(true);
			shareLabel.setEllipsize(TruncateAt.MARQUEE);
			shareLabel.setText(StringResources.menu_media_share);
			shareLabel.setGravity(Gravity.CENTER);
	
			shareButton.addView(shareIcon, iconDimensions);
			shareButton.addView(shareLabel, labelDimensions);
	
			// Zero width with weight 1 gives each of the four buttons an equal share of the bar.
			buttons.addView(removeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			buttons.addView(moveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			buttons.addView(slideShowButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			buttons.addView(shareButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	
			LinearLayout.LayoutParams buttonBarDimensions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonBarDimensions.gravity = Gravity.CENTER;
	
			panel.addView(buttons, buttonBarDimensions);
	
			// Bottom gravity in FrameLayout params places the panel along the page's bottom edge.
			FrameLayout.LayoutParams panelDimensions = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			panelDimensions.gravity = Gravity.BOTTOM;
			((ViewGroup)container).addView(panel, panelDimensions);
		} catch (NullPointerException e) {}
	}

	/**
	 * Undoes showActionPanel. It resumes the slideshow under the same preference rule, detaches
	 * the buttons' listeners and icons, then removes the panel. When no panel exists, findViewById
	 * returns null and the NullPointerException that follows ends the method after only the resume
	 * step.
	 */
	void hideActionPanel(ViewGroup container) {
		try {
			if (!PreferenceManager.getDefaultSharedPreferences(container.getContext()).getBoolean("PREFERENCE_SHOW_TITLEBAR", false))
				if (panelListener != null)
					panelListener.setSlideshowPaused(false);
			LinearLayout panel = (LinearLayout)container.findViewById(Ids.media_viewer_action_panel);
			// Click listeners, drawable callbacks and image drawables are cleared before the panel
			// is removed. The casts below need each icon resource to load as a StateListDrawable,
			// because a ClassCastException is not caught here.
			panel.findViewById(Ids.media_viewer_action_panel_remove_button).setOnClickListener(null);
			panel.findViewById(Ids.media_viewer_action_panel_move_button).setOnClickListener(null);
			panel.findViewById(Ids.media_viewer_action_panel_slide_show_button).setOnClickListener(null);
			panel.findViewById(Ids.media_viewer_action_panel_share_button).setOnClickListener(null);
			
			((StateListDrawable)((ImageView)((LinearLayout)panel.findViewById(Ids.media_viewer_action_panel_remove_button)).getChildAt(0)).getDrawable()).setCallback(null);
			((StateListDrawable)((ImageView)((LinearLayout)panel.findViewById(Ids.media_viewer_action_panel_move_button)).getChildAt(0)).getDrawable()).setCallback(null);
			((StateListDrawable)((ImageView)((LinearLayout)panel.findViewById(Ids.media_viewer_action_panel_slide_show_button)).getChildAt(0)).getDrawable()).setCallback(null);
			((StateListDrawable)((ImageView)((LinearLayout)panel.findViewById(Ids.media_viewer_action_panel_share_button)).getChildAt(0)).getDrawable()).setCallback(null);
			
			((ImageView)((LinearLayout)panel.findViewById(Ids.media_viewer_action_panel_remove_button)).getChildAt(0)).setImageDrawable(null);
			((ImageView)((LinearLayout)panel.findViewById(Ids.media_viewer_action_panel_move_button)).getChildAt(0)).setImageDrawable(null);
			((ImageView)((LinearLayout)panel.findViewById(Ids.media_viewer_action_panel_slide_show_button)).getChildAt(0)).setImageDrawable(null);
			((ImageView)((LinearLayout)panel.findViewById(Ids.media_viewer_action_panel_share_button)).getChildAt(0)).setImageDrawable(null);
			
			container.removeView(panel);
		} catch (NullPointerException e) {}
	}

	/**
	 * Removes the trim overlay from the current image page; on a video page the cast fails and the
	 * call does nothing.
	 */
	public void pauseCurrentPage() {
		try {
			((ImageTrimLayout)pages.get(currentPosition)).removeTrimArea();
		} catch (Exception e) {}
	}

	/**
	 * Resets the current image and then shows a trim area at the given ratio; video pages are
	 * skipped in the same way.
	 */
	public void seekCurrentPage(float ratio) {
		try {
			((ImageTrimLayout)pages.get(currentPosition)).resetImage();
			((ImageTrimLayout)pages.get(currentPosition)).showTrimArea(ratio);
		} catch (Exception e) {}
	}

	/**
	 * ViewPager reports position as the leftmost visible page, so an offset of 0 means one page
	 * fills the view. That page becomes currentPosition, and if autoplay is pending on a video, a
	 * SlideshowDelayRunnable is started on its own thread with a Handler created here.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (positionOffsetPixels == 0) {
			currentPosition = position;
			try {
				if (autoPlayPending)
					if (pages.get(position) instanceof VideoPlayerView) {
						final Handler timer = new Handler();
						new Thread(new SlideshowDelayRunnable(this, timer, position)).start();
					}
			} catch (NullPointerException e) {}
		}
		// Gives the current video page its horizontal displacement. As the left page it has moved
		// left by the offset; otherwise it is the right page and sits at width minus offset.
		// Example: with width 1080 and currentPosition 3, dragging toward page 2 reports position
		// 2 and offset 400, giving 680, while dragging toward page 4 gives -400.
		try {
			if (pages.get(currentPosition) instanceof VideoPlayerView)
				((VideoPlayerView)pages.get(currentPosition)).onScrollOffsetChanged(currentPosition,
					currentPosition == position ? -positionOffsetPixels :((View)pages.get(currentPosition)).getWidth() - positionOffsetPixels, 0);
		} catch (NullPointerException e) {}
	}

	/**
	 * Swaps in the new source and rereads the rotation preference for pages built from now on;
	 * existing pages and standbyTime are left unchanged.
	 */
	public void reloadSettings(Context context, MediaInfo source) {
		this.source = source;
		this.rotateImages = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_ROTATE_IMAGE", false);
	}

	/**
	 * An image page gets message 1 scheduled on a SlideshowHandler at uptime plus the interval.
	 * Any other page is treated as a video whose completion drives the next step. With no page at
	 * the current item, null fails the instanceof test, the video branch throws a caught
	 * NullPointerException, and the slideshow stays marked active with nothing scheduled.
	 */
	public synchronized void startSlideShow(ViewPager host, long milliseconds) {
		slideShowActive = true;
		slideDelay = milliseconds;
		final Handler timer = new SlideshowHandler(this, host, milliseconds);
		try {
			View currentPage = (View)pages.get(host.getCurrentItem());
			if (currentPage instanceof ImageTrimLayout) {
				// Example: an interval of 5000 at uptime 100000 schedules the message for 105000.
				scheduledTime = SystemClock.uptimeMillis() + milliseconds;
				Message message = timer.obtainMessage(1);
				timer.sendMessageAtTime(message, scheduledTime);
			} else {
				((VideoPlayerView)currentPage).setOnVideoCompletionListener(new HandlerVideoCompletionListener(this, timer));
				// Zero means no timer is pending, which turns off the early-paging check in
				// onPageSelected.
				scheduledTime = 0;
				waitingForVideo = true;
				((VideoPlayerView)currentPage).play();
			}
		} catch (NullPointerException e) {}
	}
	
	public void setPanelListener(PhotoActionListener listener) {
		panelListener = listener;
	}
	
	public void setMoveEnabled(boolean enabled) {
		moveEnabled = enabled;
	}

	@Override
	public void onPageSelected(int position) {
		// The page being left is remembered for the delayed reset at the end. In the check below,
		// with slideDelay 5000 and scheduledTime 105000, a selection before uptime 104000 stops
		// the slideshow, and one from 104000 on counts as the slideshow's own step.
		int previous = currentPosition;
		currentPosition = position;
		// Paging early in a slideshow interval, or while a video plays in the slideshow, ends it.
		if (scheduledTime != 0 && slideShowActive)
			if (SystemClock.uptimeMillis() < scheduledTime - slideDelay / 5)
				stopSlideShow();
		if (waitingForVideo)
			stopSlideShow();
		// Sets up the newly selected page: a long press toggles the panel, touches on images go to
		// a ViewTouchEventListener, GIFs resume, and a video reloads when getStatus reports false.
		// Any exception, such as from a page not yet built, skips the rest of this setup.
		try {
			if (pages.get(position) instanceof ImageTrimLayout) {
				((ImageTrimLayout)pages.get(position)).getImageView().setOnLongClickListener(this);
				((ImageTrimLayout)pages.get(position)).setOnTouchEventListener(new ViewTouchEventListener(this));
				((ImageTrimLayout)pages.get(position)).resumeGif();
			} else {
				((VideoPlayerView)pages.get(position)).getImageView().setOnLongClickListener(this);
				((View)pages.get(position)).setOnLongClickListener(this);
				((View)pages.get(position)).setOnTouchListener(new PanelTouchListener(this));
				if (!((VideoPlayerView)pages.get(position)).getStatus())
					((VideoPlayerView)pages.get(position)).reload();
			}
		} catch (Exception e) {}
		if (panelListener != null)
			panelListener.onPageSelected(position);
		// The Handler is created here, on the pager's thread, so the PanelHideRunnable running on
		// a new thread posts the reset of the previous page back to that thread.
		final Handler timer = new Handler();
		new Thread(new PanelHideRunnable(this, timer, previous)).start();
	}

	/**
	 * Returns the current image page's trimmed bitmap, or null when the current page is a video or
	 * is missing.
	 */
	public Bitmap getCurrentBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap = ((ImageTrimLayout)pages.get(currentPosition)).getTrimmedBitmap();
		} catch (Exception e) {}
		return bitmap;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Clears all three slideshow flags and tells the panel listener. scheduledTime keeps its
	 * value, but it matters only while slideShowActive is set.
	 */
	public void stopSlideShow() {
		slideShowActive = false;
		autoPlayPending = false;
		waitingForVideo = false;
		if (panelListener != null)
			panelListener.stopSlideshow();
	}

	/**
	 * Stops any slideshow, then, for a video page, stores its playback position as the item's
	 * description string so that instantiateItem can resume from it.
	 */
	public void saveCurrentPosition() {
		stopSlideShow();
		try {
			if (pages.get(currentPosition) instanceof VideoPlayerView)
				source.setDescription(currentPosition, String.valueOf(((VideoPlayerView)pages.get(currentPosition)).getCurrentPosition()));
		} catch (Exception e) {}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// pages is a HashMap, so remove boxes the int and removes that key; after release the
			// map is null and the NullPointerException is caught.
			pages.remove(position);
		} catch (NullPointerException e) {}
		View targetView = (View)object;
		container.removeView(targetView);
		// Unhooks listeners and frees the page's resources after it leaves the container.
		try {
			if (targetView instanceof ImageTrimLayout) {
				((ImageTrimLayout)targetView).getImageView().setOnLongClickListener(null);
				((ImageTrimLayout)targetView).release();
			} else {
				((VideoPlayerView)targetView).getImageView().setOnLongClickListener(null);
				targetView.setOnLongClickListener(null);
				((VideoPlayerView)targetView).setOnVideoCompletionListener(null);
				((VideoPlayerView)targetView).release();
			}
		} catch (NullPointerException e) {}
	}

	/**
	 * Releases every page from a snapshot of the keys, then clears the map and sets it to null.
	 * After this, instantiateItem cannot store pages, so the adapter must not build new ones.
	 */
	public void release() {
		if (pages != null && pages.size() != 0) {
			Integer[] ids = (Integer[])pages.keySet().toArray(new Integer[0]);
			for (int i = 0; i <= ids.length - 1; i++) {
				try {
					if (pages.get(ids[i]) instanceof ImageTrimLayout)
						((ImageTrimLayout)pages.get(ids[i])).release();
					else
						((VideoPlayerView)pages.get(ids[i])).release();
				} catch (NullPointerException e) {}
			}
		}
		pages.clear();
		pages = null;
	}

	@Override
	public int getCount() {
		// Stays 0 when no source is set.
		int count = 0;
		try {
			count = source.getVisibleCount();
		} catch (NullPointerException e) {}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Records the pager's current item so that GIF playback below is limited to the page in
		// view; the container must therefore be the ViewPager itself.
		currentPosition = ((ViewPager)container).getCurrentItem();
		try {
			// A view still attached with this position's tag is destroyed first, so each position
			// has at most one page in the container and in the map.
			View previous = container.findViewWithTag(position);
			if (previous != null)
				destroyItem(container, position, previous);
		} catch (Exception e) {}
		View view;
		if (MediaFiles.getMimeType(source.getPath(position)).startsWith("image/")) {
			ImageTrimLayout page = new ImageTrimLayout(container.getContext());
			// A GIF plays only if its path ends in .gif, in any letter case, and it is the current
			// item.
			page.setGifPlayable(currentPosition == position && source.getPath(position).toLowerCase().endsWith(".gif"));
			page.setTag(position);
			page.setOnTouchEventListener(new PanelToggleListener(this));
			page.setOnExclusiveModeChangedListener(new ImagePagingListener(this, page));
			page.getImageView().setOnLongClickListener(this);
			// An image's start value is parsed as a float from the item's description and falls
			// back to 0.
			float start = 0.0f;
			try {
				start = Float.parseFloat(source.getDescription(position));
			} catch (Exception e) {}
			page.setImageWithRotation(source.getPath(position), start, rotateImages);
			page.setBackgroundColor(Color.BLACK);
			container.addView(page);
			pages.put(position, page);
			view = page;
		} else {
			VideoPlayerView video = new VideoPlayerView(container.getContext());
			video.setTag(position);
			video.setOnTouchListener(new ViewTouchDownListener(this));
			view = video;
			view.setOnLongClickListener(this);
			video.getImageView().setOnLongClickListener(this);
			// A video's start is parsed as an int; a decimal string falls back through float and
			// is truncated, so "1234.7" gives 1234, and a null description leaves 0.
			int start = 0;
			try {
				start = Integer.parseInt(source.getDescription(position));
			} catch (NumberFormatException e) {
				start = (int)Float.parseFloat(source.getDescription(position));
			} catch (NullPointerException e) {}
			// Resets the stored start, so the next build of this page begins at 0 unless
			// saveCurrentPosition writes a new position first.
			source.setDescription(position, "0");
			video.loadVideo(source.getPath(position), start);
			video.setBackgroundColor(Color.BLACK);
			container.addView(view);
			pages.put(position, view);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are identified by identity, because instantiateItem returns the page view itself.
		return view != null && object != null && view == (View)object;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on an image view toggles the panel on that view's parent page; a press on
		// the page itself toggles it there. Returning true consumes the long press.
		if (v instanceof ImageView)
			if (((View)v.getParent()).findViewById(Ids.media_viewer_action_panel) == null)
				showActionPanel((ViewGroup)v.getParent());
			else
				hideActionPanel((ViewGroup)v.getParent());
		else
			if (v.findViewById(Ids.media_viewer_action_panel) == null)
				showActionPanel((ViewGroup)v);
			else
				hideActionPanel((ViewGroup)v);
		return true;
	}
}

/*
 * Frame layout that plays one video. A SurfaceView at child index 0 shows MediaPlayer output,
 * while a thumbnail ImageView and a rotating spinner stand in before playback. Loading and
 * restarts start worker threads that report through FrameLoadTask or BackgroundTask. play starts
 * the player once prepared is set and otherwise calls prepareAsync. seekPosition carries the
 * resume point across restarts, and release nulls the player and views.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.velsania.resources.Drawables;

public class VideoPlayerView extends FrameLayout {
  MediaController mediaController;
  MediaPlayer mediaPlayer;
  OnVideoCompletionListener completionListener;
  /**
   * Resume point in milliseconds. It is -1 until set; restarts and getCurrentPosition clamp it to
   * at least 0.
   */
  int seekPosition = -1;
  int viewWidth = -1;
  int viewHeight = -1;
  int videoWidth = -1;
  int videoHeight = -1;
  String videoPath;
  int maxProgress = 50;
  boolean attached = true;
  /**
   * prepared decides whether play starts playback or first prepares; reload does nothing while
   * spinning is set.
   */
  boolean prepared = false;
  boolean spinning = false;
  FrameLayout.LayoutParams layoutParams;
  ImageView spinner;
  int retryCount = 0;
  ImageView thumbnail;
  SurfaceView surfaceView;
  /**
   * Kept in a field so release can unregister the same instance.
   */
  private final SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

  public VideoPlayerView(Context context) {
    super(context);
    thumbnail = new ImageView(getContext());
    thumbnail.setBackgroundColor(-16777216);
    surfaceView = new SurfaceView(getContext());
    surfaceView.getHolder().addCallback(surfaceCallback);
    // Before API 11 the holder is given the push-buffers surface type (3).
    if (Build.VERSION.SDK_INT < 11) {
      surfaceView.getHolder().setType(3);
    }
    layoutParams = new FrameLayout.LayoutParams(-2, -2);
    layoutParams.gravity = 17;
    // The index matters: reload removes every child from index 1 upward and keeps this surface.
    addView(surfaceView, 0, layoutParams);
  }

  /**
   * Stops and resets the player, then reruns source setup on worker threads with a new resume
   * point clamped to at least 0. Any exception, such as from a null controller, silently skips the
   * remaining steps.
   */
  private void restartVideo(Handler handler, String path, int seekTarget) {
    try {
      videoPath = path;
      prepared = false;
      mediaController.hide();
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
      }
      mediaPlayer.reset();
      seekPosition = Math.max(seekTarget, 0);
      setOnClickListener(null);
      thumbnail.setOnClickListener(null);
      BackgroundTask sourceSetupTask = new BackgroundTask(this, handler);
      // With a resume point, the old thumbnail bitmap is recycled and ThumbnailFrameLoader runs on
      // its own thread, sharing sourceSetupTask with the reset thread.
      if (seekPosition > 0) {
        try {
          ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().recycle();
          thumbnail.setImageDrawable(null);
        } catch (Exception e) {
        }
        new Thread(new ThumbnailFrameLoader(this, sourceSetupTask)).start();
      }
      new Thread(new MediaPlayerResetTask(this, sourceSetupTask)).start();
    } catch (Exception e2) {
    }
  }

  /**
   * The two loader threads share postSpinTask, whose Handler binds to the calling thread's looper,
   * so this must run on a looper thread such as the UI thread.
   */
  private void startLoading() {
    spinning = true;
    spinner = new ImageView(getContext());
    spinner.setScaleType(ImageView.ScaleType.CENTER);
    spinner.setImageDrawable((LayerDrawable) getContext().getResources().getDrawable(Drawables.spinner));
    // The pivot is the center, relative to the parent (type 2). 3600 degrees over 10000 ms is one
    // turn per second, restarted forever.
    RotateAnimation spinAnim = new RotateAnimation(0.0f, 360.0f * 10.0f, 2, 0.5f, 2, 0.5f);
    spinAnim.setDuration(10000);
    spinAnim.setRepeatMode(1);
    spinAnim.setRepeatCount(-1);
    spinner.setAnimation(spinAnim);
    spinAnim.startNow();
    addView(spinner);
    FrameLoadTask postSpinTask = new FrameLoadTask(this, new Handler());
    new Thread(new VideoFrameLoader(this, postSpinTask)).start();
    new Thread(new VideoPlayerSetup(this, postSpinTask)).start();
  }

  public void play() {
    if (prepared) {
      thumbnail.setVisibility(8);
      spinner.setVisibility(8);
      surfaceView.setVisibility(0);
      if (!mediaPlayer.isPlaying()) {
        mediaPlayer.start();
        if (seekPosition > 0) {
          mediaPlayer.seekTo(seekPosition);
        }
      }
    } else {
      retryCount = 0;
      try {
        // If prepareAsync throws, for example in the wrong player state, play is retried after 200
        // ms, and again after each further failure.
        mediaPlayer.prepareAsync();
      } catch (Exception e) {
        new Handler().postDelayed(new StartPlaybackRunnable(this), 200);
      }
    }
  }

  public void onScrollOffsetChanged(int previousOffset, int newOffset, int maxScroll) {
    // On API 11 and later, or before preparation, scrolling leaves the surface where it is.
    if (Build.VERSION.SDK_INT < 11 && prepared) {
      new Handler().post(new SurfaceOffsetRunnable(this, newOffset));
    }
  }

  /**
   * Sets the resume point and source path, then starts loading; setVideoPath is this call with
   * position 0.
   */
  public void loadVideo(String videoPath, int position) {
    seekPosition = Math.max(position, 0);
    this.videoPath = videoPath;
    startLoading();
  }

  public void rewind() {
    try {
      // Restarts half a second before the current position; at 300 ms the target -200 is clamped
      // to 0 by restartVideo.
      restartVideo(new Handler(), videoPath, mediaPlayer.getCurrentPosition() - 500);
    } catch (Exception e) {
    }
  }

  public void stop() {
    boolean setupRequired;
    surfaceView.setPadding(0, 0, 0, 0);
    // seekPosition starts at -1, so a never-loaded or resumed player also needs a restart. Only an
    // unprepared player at exactly 0 just shows its placeholders.
    if (prepared || seekPosition != 0) {
      setupRequired = true;
    } else {
      setupRequired = false;
    }
    prepared = false;
    try {
      if (setupRequired) {
        restartVideo(new Handler(), videoPath, 0);
      } else {
        thumbnail.setVisibility(0);
        spinner.setVisibility(0);
      }
      // In both cases the surface is hidden but keeps its place in layout.
      surfaceView.setVisibility(4);
    } catch (Exception e) {
    }
  }

  public void reload() {
    // Tears down the spinner, the thumbnail bitmap, the player and the controller, then starts a
    // fresh load.
    if (!spinning) {
      removeViews(1, getChildCount() - 1);
      setOnClickListener(null);
      try {
        spinner.getAnimation().cancel();
        spinner.setAnimation(null);
      } catch (NullPointerException e) {
      }
      try {
        spinner.getDrawable().setCallback(null);
        spinner.setImageDrawable(null);
      } catch (NullPointerException e2) {
      }
      try {
        ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().recycle();
      } catch (Exception e3) {
      }
      try {
        thumbnail.getDrawable().setCallback(null);
        thumbnail.setImageDrawable(null);
      } catch (NullPointerException e4) {
      }
      try {
        mediaPlayer.setDisplay(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.release();
      } catch (NullPointerException e5) {
      }
      try {
        mediaController.hide();
        mediaController.setAnchorView(null);
      } catch (NullPointerException e6) {
      }
      startLoading();
    }
  }

  /**
   * Unlike reload, it also removes the surface and its holder callback and does not load again.
   */
  public void release() {
    attached = false;
    removeAllViews();
    setOnClickListener(null);
    try {
      spinner.getAnimation().cancel();
      spinner.setAnimation(null);
    } catch (NullPointerException e) {
    }
    try {
      spinner.getDrawable().setCallback(null);
      spinner.setImageDrawable(null);
    } catch (NullPointerException e2) {
    }
    try {
      ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().recycle();
    } catch (Exception e3) {
    }
    try {
      thumbnail.getDrawable().setCallback(null);
      thumbnail.setImageDrawable(null);
    } catch (NullPointerException e4) {
    }
    try {
      surfaceView.getHolder().removeCallback(surfaceCallback);
    } catch (NullPointerException e5) {
    }
    try {
      mediaPlayer.setDisplay(null);
      mediaPlayer.setOnCompletionListener(null);
      mediaPlayer.setOnErrorListener(null);
      mediaPlayer.release();
    } catch (NullPointerException e6) {
    }
    try {
      mediaController.hide();
      mediaController.setAnchorView(null);
    } catch (NullPointerException e7) {
    }
    mediaController = null;
    mediaPlayer = null;
    spinner = null;
    thumbnail = null;
    surfaceView = null;
  }

  public int getCurrentPosition() {
    // Before preparation this reports the stored resume point, reading the initial -1 as 0.
    if (prepared) {
      try {
        return mediaPlayer.getCurrentPosition();
      } catch (Exception e) {
        return 0;
      }
    }
    return Math.max(seekPosition, 0);
  }

  public ImageView getImageView() {
    return thumbnail;
  }

  public boolean getStatus() {
    boolean status = false;
    try {
      // Returns false while loading, or when there is neither a thumbnail nor a prepared player.
      // After release, the null thumbnail throws, which also yields false.
      if ((thumbnail.getDrawable() == null && !prepared) || spinning) {
        return false;
      }
      return true;
    } catch (Exception e) {
      return status;
    }
  }

  public String getVideoPath() {
    return videoPath;
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (viewWidth == w && viewHeight == h) {
      return;
    }
    viewWidth = w;
    viewHeight = h;
    // Fitting waits until both video dimensions are known; the spinner's animation is swapped for
    // a fresh one of the same shape.
    if (videoWidth > 0 && videoHeight > 0) {
      if (spinner != null) {
        try {
          spinner.getAnimation().cancel();
          spinner.setAnimation(null);
          RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f * 10.0f, 2, 0.5f, 2, 0.5f);
          rotateAnimation.setDuration(10000);
          rotateAnimation.setRepeatMode(1);
          rotateAnimation.setRepeatCount(-1);
          spinner.setAnimation(rotateAnimation);
          rotateAnimation.startNow();
        } catch (Exception e) {
        }
      }
      if (layoutParams != null) {
        // Posted, so the resize runs after this size callback returns.
        new Handler().post(new SurfaceResizer(this));
      }
    }
  }

  public void setOnVideoCompletionListener(OnVideoCompletionListener listener) {
    completionListener = listener;
  }

  public void setVideoPath(String path) {
    loadVideo(path, 0);
  }
}

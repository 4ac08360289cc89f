/*
 * Adds a banner ad view to the content layout of the activity, hiding it for share or view intents
 * and for the "Media" and "Crop" fragments. It also keeps one AppCCloud instance alive while album
 * list items for the application files directory are on screen. onCreate builds adView first,
 * because setContentView inserts it into the view with id inner_layout. onAdsenseViewLoad and
 * onAdsenseViewUnLoad share the adViews list and the cloud field: adding the first item starts the
 * cloud if it is null, and removing the last one finishes it.
 */
package com.velsania.photo_organizer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.socdm.adgeneration.ADG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.app_c.cloud.sdk.AppCCloud;
import net.app_c.cloud.sdk.AppCMatchApp.OnAppCMatchAppsListener;

public class BaseActivity extends MainActivity implements android.support.v4.app.FragmentManager.OnBackStackChangedListener, AdsenseViewListener, OnAppCMatchAppsListener {
	/** Static variables */
	static final Random random = new Random();
	
	/** Instance variables */
	final Handler handler = new Handler();
	boolean enabled = true;
	String lastText;
	
	ADG adView;
	AppCCloud cloud;
	ArrayList adViews;
	
	/**
	 * Post title panel creation
	 */
	final void createTitlePanel() {
		// Posts the update to the main looper instead of running it inline, so it runs after the
		// current callback such as a back stack change has returned.
		new Handler().post(new AdVisibilityUpdater(this));
	}
	
	/**
	 * Refresh the title panel
	 */
	@Override
	public void onBackStackChanged() {
		createTitlePanel();
	}

	/**
	 * Called when an activity revive an external application
	 */
	@Override
	public void accept(File launchDir) {
		super.accept(launchDir);
		/* Hide adsense */
		findViewById(R.id.adsense).setVisibility(View.GONE);
	}

	/**
	 * Called when file is processed and ready to use
	 */
	@Override
	public void onFileProcessed(File target, MediaInfo mediaInfo) {
		/* Skip the application files directory */
		if (target == null || target.getAbsolutePath().equals(getFilesDir().getAbsolutePath()) == false) {
			// A null target is still passed to the superclass; only the application files
			// directory itself is skipped.
			super.onFileProcessed(target, mediaInfo);
		}
	}

	/**
	 * Called when activity is ready
	 */
	@Override
	public void initializeScreen() {
		super.initializeScreen();
		/* Hide adsense */
		boolean share = getIntent() != null && getIntent().getAction() != null && (getIntent().getAction().equals(Intent.ACTION_SEND) || getIntent().getAction().equals(Intent.ACTION_VIEW));
		// Only an intent action of SEND or VIEW hides the banner; a null intent or a null action
		// leaves it visible.
		if (share) {
			findViewById(R.id.adsense).setVisibility(View.GONE);
		}
	}

	/**
	 * This method is called from PhotoAlbumAdapter
	 * @param inflatedView View Object
	 */
	@Override
	public void onAdsenseViewLoad(View inflatedView) {
		File currentDir = (File) inflatedView.findViewById(R.id.album_list_adapter_frame).getTag();
		// Only album list items tagged with the application files directory are tracked; items for
		// any other directory are ignored.
		if (currentDir.getAbsolutePath().equals(getFilesDir().getAbsolutePath()) == true) {
			if (adViews.contains(inflatedView) == false) {
				try {
					adViews.add(inflatedView);
					if (cloud == null) {
						cloud = new AppCCloud(BaseActivity.this).start();
					}
				} catch (Exception e) {
					/* do nothing */
				}
			}
			try {
				// The refresh is posted once the count of tracked items equals
				// PhotoAlbumAdapter.sharedValue; with a sharedValue of 3, the third distinct item
				// triggers it.
				if (adViews.size() == PhotoAlbumAdapter.sharedValue) {
					new Handler().post(new MatchAppViewsRefresher(this));
				}
			} catch (Exception e) {
				/* do nothing */
			}
		}
	}

	@Override
	public void onAdsenseViewUnLoad(View inflatedView) {
		adViews.remove(inflatedView);
		// When the last tracked item unloads, the cloud is finished and nulled, so the next
		// onAdsenseViewLoad starts a new one.
		if (adViews.size() == 0) {
			try {
				cloud.finish();
				cloud = null;
			} catch (Exception e) {
				/* do nothing */
			}
			adViews.clear();
		}
	}

	/**
	 * Create the ad view and start the match app cloud
	 * @param savedState Saved instance state
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedState) {
		adView = new ADG(this);
		adView.setId(R.id.adsense);
		((WebView) adView.getChildAt(0)).setWebViewClient(new AdWebViewClient(BaseActivity.this));
		((WebView) adView.getChildAt(1)).setWebViewClient(new AdWebViewClient(BaseActivity.this));
		// nextInt(5) returns 0 to 4, so the values 2, 3 and 4 give the SP frame three times in
		// five, and 0 or 1 give the LARGE frame.
		if (random.nextInt(5) >= 2) {
			adView.setLocationId("11372");
			adView.setAdFrameSize(ADG.AdFrameSize.SP);
		} else {
			adView.setLocationId("13048");
			adView.setAdFrameSize(ADG.AdFrameSize.LARGE);
		}
		adView.setAdListener(new BannerAdListener(this));
		adViews = new ArrayList();
		cloud = new AppCCloud(BaseActivity.this).start();
		try {
			if (isFinishing() == false) {
				getSupportFragmentManager().addOnBackStackChangedListener(this);
			}
		} catch (Exception e) {
			/* do nothing */
		}
		// The superclass runs last, after adView, adViews and cloud have been set up.
		super.onCreate(savedState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			getSupportFragmentManager().removeOnBackStackChangedListener(this);
		} catch (Exception e) {
			/* do nothing */
		}
		try {
			// Resets the image and the name of each tracked item, indexing up to sharedValue minus
			// one, and then clears the list.
			for (int i = 0; i <= PhotoAlbumAdapter.sharedValue - 1; i ++) {
				((ImageView) ((View) adViews.get(i)).findViewById(R.id.album_list_adapter_image)).setImageDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
				((TextView) ((View) adViews.get(i)).findViewById(R.id.album_list_adapter_name)).setText(null);
			}
			adViews.clear();
		} catch (Exception e) {
			/* do nothing */
		}
		try {
			cloud.finish();
			cloud = null;
		} catch (Exception e) {
			/* do nothing */
		}
		adView = null;
	}
	
	/**
	 * Refresh app views
	 */
	@Override
	public void onMatchAppsCreateLayout(List matchApps) {
		int max = matchApps.size();
		new Handler().post(new MatchAppViewsUpdater(this, max, matchApps));
	}
	
	@Override
	protected void onStart() {
		/* Hide adsense */
		if (getSupportFragmentManager().findFragmentByTag("Media") != null || getSupportFragmentManager().findFragmentByTag("Crop") != null) {
			findViewById(R.id.adsense).setVisibility(View.GONE);
		}
		// The title panel is built only when the intent has an action that is neither SEND nor
		// VIEW, so a missing action skips it.
		if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_SEND) == false && getIntent().getAction().equals(Intent.ACTION_VIEW) == false) {
			createTitlePanel();
		}
		super.onStart();
	}

	@Override
	public void setContentView(View view) {
		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Centers the banner inside inner_layout before the view is handed to the superclass.
		layoutParams.gravity = Gravity.CENTER;  
		((LinearLayout) view.findViewById(R.id.inner_layout)).addView(adView, layoutParams);
		super.setContentView(view);
	}
	
}

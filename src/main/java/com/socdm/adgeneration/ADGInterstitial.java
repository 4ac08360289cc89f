/*
 * Runs interstitial ad requests keyed by a location name, either by building an
 * ADGInterstitialWindow popup or by calling a reflectively loaded Millennial wrapper. requestAd
 * only proceeds when settings is non-empty and no request is in flight, which is marked by a
 * non-null locationName. ADGShowController decides whether this location is due to show. A
 * per-request internalListener forwards callbacks to the app listener on the UI thread and clears
 * the in-flight mark. showADGInterstitial then polls until a received window is ready and shows it
 * centred. The location methods forward to the wrapper through reflection.
 */
package com.socdm.adgeneration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.socdm.adgeneration.ADGConsts.ADGInterstitialADNWID;
import com.socdm.adgeneration.ADGConsts.ADGInterstitialMode;
import com.socdm.adgeneration.ADGConsts.ADGMiddleware;
import com.socdm.d.adgeneration.utils.AdgLog;
import com.socdm.d.adgeneration.utils.DisplayUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ADGInterstitial {
    /**
     * App-supplied callbacks; each is posted through runOnUiThread, so context must be an Activity
     * whenever a listener is set.
     */
    protected InterstitialAdListener listener;
    /**
     * Rebuilt on every accepted request and handed to the new window or to the wrapper's
     * loadRequest.
     */
    private InterstitialAdListener internalListener;

    private ADGInterstitialADNWID adnwid;
    private ADGInterstitialMode mode;
    ADGInterstitialWindow popUpWindow;
    /**
     * Created lazily by ensureWrapperLoaded and set back to null on any reflection error or on the
     * 15-second timeout, so the next use creates a fresh instance.
     */
    Object wrapper = null;
    /**
     * Maps each mode's id key to a location id, alongside other entries; requestAd does nothing
     * while this map is empty.
     */
    private HashMap settings = null;
    Context context;
    ADGShowController showController = null;

    /**
     * Set by startGettingLocation and cleared by finishGettingLocation; pauseLocation and
     * resumeLocation act only while it is true, and loadRequest receives its value.
     */
    private Boolean gettingLocation = false;
    private Timer timer = null;
    /**
     * True from ad receipt until closePopUpWindow; the delayed show step in schedulePositionUpdate
     * only displays the window while this is true.
     */
    boolean windowShown = false;
    /**
     * Non-null while a request is in flight; requestAd returns early until handleFailure or the
     * Millennial timeout clears it.
     */
    String locationName = null;

    private ADGMiddleware middleware = ADGMiddleware.NONE;

    public ADGInterstitial(Context _context) {
        context = _context;
        settings = new HashMap();
        showController = new ADGShowController(context, "adginterstitialprefkey");
        // Restores the persisted per-location show state stored under the preference key given
        // above.
        showController.load();
    }

    private void requestAd(String locationName, int showingIntervalMinutes, boolean showingOnce) {
        if (settings.size() == 0 || this.locationName != null) return;
        // Interval and once-only values are cached only on the first request for a name; later
        // calls with other values for that name do not change them.
        if (! showController.containsKey(locationName)) {
            showController.cache(locationName, showingIntervalMinutes, showingOnce);
        }
        // When the location is not yet due, next advances its state and no ad is requested.
        if (! showController.isShow(locationName)) {
            showController.next(locationName);
            return;
        }

        this.locationName = locationName;
        this.internalListener = new InterstitialAdListener() {
            @Override
            public void onReceiveInterstitialAd() {
                // Clears the in-flight mark and cancels any Millennial timer without notifying the
                // app listener.
                handleFailure(ADGInterstitialADNWID.MILLENNIAL);
            }

            @Override
            public void onReceiveInterstitialAd(ADGInterstitialADNWID adnwid) {
                // Marks the window ready for schedulePositionUpdate and resets this location's
                // show state before the app is told.
                windowShown = true;
                showController.reset(ADGInterstitial.this.locationName);
                if (listener != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceiveInterstitialAd();
                        }
                    });
                }
                // Clears the in-flight mark even on success, so another request can start while
                // this ad is still displayed.
                handleFailure(adnwid);
            }

            @Override
            public void onFailedToReceiveInterstitialAd(final String reason, final ADGInterstitialADNWID adnwid) {
                // Dismisses any window, which also sets windowShown to false so a pending show
                // attempt will not display it.
                closePopUpWindow();
                if (listener != null){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailedToReceiveInterstitialAd(reason, adnwid);
                        }
                    });
                }
                handleFailure(adnwid);
            }

            @Override
            public void onInterstitialClose(final boolean clicked) {
                if(listener != null){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInterstitialClose(clicked);
                        }
                    });
                }
                // Only the reference is dropped here; the window itself is dismissed by its own
                // close handling.
                popUpWindow = null;
            }
        };

        switch (adnwid) {
            case ADG:
                // Discards any earlier window before a new one is built for this request.
                closePopUpWindow();
                String locationId = (String)settings.get(mode.getIdKey());

                // Without a non-empty id no window is created, and locationName is cleared so
                // further requests are not ignored.
                if (locationId != null && locationId.length() > 0) {
                    popUpWindow = new ADGInterstitialWindow(context, locationId, internalListener, mode, this.middleware);
                    popUpWindow.setWindowLayoutMode(DisplayUtils.getNoValue(), DisplayUtils.getNoValue());
                    // Kept unfocusable while hidden; schedulePositionUpdate makes it focusable
                    // just before showing it.
                    popUpWindow.setFocusable(false);
                    popUpWindow.setBackgroundDrawable(popUpWindow.getBackground());
                } else {
                    handleFailure(adnwid);
                }
                break;
            case MILLENNIAL:
                try{
                    // Replaces any earlier timeout so only one 15-second timer is live per
                    // instance.
                    cancelTimer();
                    timer = new Timer();
                    timer.schedule(new TimerTask(){
                        // Runs on the Timer's own thread if no callback cancelled it within 15000
                        // ms, making the instance accept requests again.
                        @Override
                        public void run() {
                            // remove wrapper when millennial request timeout
                            wrapper = null;
                            ADGInterstitial.this.locationName = null;
                        }
                    }, 15000);

                    locationId = (String) settings.get(mode.getIdKey());
                    // With a missing or empty id no call is made and locationName stays set until
                    // the timeout fires.
                    if(locationId != null && locationId.length() > 0){
                        if(ensureWrapperLoaded()){
                            // The six parameter types must match the wrapper's method exactly, or
                            // NoSuchMethodException is raised and handled below.
                            Method method = wrapper.getClass().getMethod("loadRequest", String.class, Context.class, InterstitialAdListener.class, Boolean.class, ADGInterstitialADNWID.class, String.class);
                            method.invoke(wrapper, locationId, context, this.internalListener, gettingLocation, ADGInterstitialADNWID.MILLENNIAL, this.locationName);
                        }
                    }
                }
                catch(IllegalArgumentException e) { handleWrapperError(e); }
                catch(NoSuchMethodException e) { handleWrapperError(e); }
                catch(IllegalAccessException e) { handleWrapperError(e); }
                catch(InvocationTargetException e) { handleWrapperError(e); }
                break;
        }
    }

    /**
     * Ends the in-flight state; for MILLENNIAL it also stops the timeout so it cannot clear a
     * later request.
     */
    private void handleFailure(ADGInterstitialADNWID adnwid) {
        locationName = null;
        if (adnwid == ADGInterstitialADNWID.MILLENNIAL) cancelTimer();
    }

    private void handleWrapperError(Exception e) {
        AdgLog.logDebug("Wrapper access Error:" + e.getMessage());
        // Dropping the instance forces ensureWrapperLoaded to try creating it again next time.
        wrapper = null;
        this.handleFailure(ADGInterstitialADNWID.MILLENNIAL);
    }

    /**
     * Returns true when a wrapper instance exists; on a creation error the wrapper stays null, the
     * in-flight state is cleared and false is returned.
     */
    private boolean ensureWrapperLoaded(){
        if (wrapper == null) {
            try {
                wrapper = Class.forName("com.socdm.d.adgeneration.ADGMillennialWrapper").newInstance();
            } catch (InstantiationException e) {
                handleWrapperError(e);
                return false;
            } catch (ClassNotFoundException e) {
                handleWrapperError(e);
                return false;
            } catch (IllegalAccessException e) {
                handleWrapperError(e);
                return false;
            }
        }
        return true;
    }

    /*
    Millennial SDKを使って広告を取得する
     */
    public void loadMillennialRequest(String locationName, int showingIntervalMinutes, boolean showingOnce) {
        // requestAd reads these fields rather than parameters, so both must be set before the
        // call.
        adnwid = ADGInterstitialADNWID.MILLENNIAL;
        mode = ADGInterstitialMode.MILLENIAL;

        requestAd(locationName, showingIntervalMinutes, showingOnce);
    }

    public void loadMillennialRequest(String locationName, int showingIntervalMinutes) {
        // Defaults showingOnce to true.
        this.loadMillennialRequest(locationName, showingIntervalMinutes, true);
    }

    public void loadMillennialRequest() {
        // Uses a fixed default location name with an interval of 0.
        this.loadMillennialRequest("defautInterstital", 0);
    }

    public void preloadInterstitialRequest(String locationName, int showingIntervalMinutes, boolean showingOnce) {
        adnwid = ADGInterstitialADNWID.ADG;
        mode = ADGInterstitialMode.INTERSTITIAL;

        requestAd(locationName, showingIntervalMinutes, showingOnce);
    }

    public void preloadInterstitialRequest(String locationName, int showingIntervalMinutes) {
        this.preloadInterstitialRequest(locationName, showingIntervalMinutes, true);
    }

    public void preloadInterstitialRequest() {
        this.preloadInterstitialRequest("defautInterstital", 0);
    }

    public void addSetting(String key,String value){
        // Never overwrites an existing key; setLocationId is the way to replace an id.
        if(!settings.containsKey(key)){
            settings.put(key, value);
        }
    }

    public void closePopUpWindow() {
        // Cleared first so a show already scheduled will not display a window that is being
        // closed.
        windowShown = false;
        if (popUpWindow != null) {
            if (popUpWindow.isShowing()) {
                popUpWindow.dismiss();
            }
            popUpWindow = null;
        }
    }

    public void deleteSetting(String key){
        if(settings.containsKey(key)){
            settings.remove(key);
        }
    }

    public void finishGettingLocation() {
        gettingLocation = false;
    }

    public String getLocationId() {
        return this.getLocationId(ADGInterstitialMode.INTERSTITIAL);
    }

    public String getLocationId(ADGInterstitialMode mode) {
        // Returns null when no id is stored for that mode.
        return (String)settings.get(mode.getIdKey());
    }

    public HashMap getSettings() {
        // Returns the live map, so changes by the caller affect later requests.
        return settings;
    }

    public void loadInterstitialRequest(String locationName, int showingIntervalMinutes, boolean showingOnce) {
        this.preloadInterstitialRequest(locationName, showingIntervalMinutes, showingOnce);
        // Showing is polled, so it can be requested right after the window is built, or while the
        // Millennial load is still pending.
        this.showADGInterstitial();
    }

    public void loadInterstitialRequest(String locationName, int showingIntervalMinutes) {
        this.loadInterstitialRequest(locationName, showingIntervalMinutes, true);
    }

    public void loadInterstitialRequest() {
        this.loadInterstitialRequest("defautInterstital", 0);
    }

    public void pauseLocation() {
        if(gettingLocation){
            // The switch is on a constant, so only the MILLENNIAL branch runs.
            switch (ADGInterstitialADNWID.MILLENNIAL) {
                case MILLENNIAL:
                    try {
                        if (ensureWrapperLoaded()) {
                            wrapper.getClass().getMethod("stopLocation").invoke(wrapper);
                        }
                    } catch (IllegalArgumentException e) { handleWrapperError(e); }
                    catch (NoSuchMethodException e) { handleWrapperError(e); }
                    catch (IllegalAccessException e) { handleWrapperError(e); }
                    catch (InvocationTargetException e) { handleWrapperError(e); }
                    break;
            }
        }
    }

    public void resumeLocation() {
        if(gettingLocation){
            switch (ADGInterstitialADNWID.MILLENNIAL) {
                case MILLENNIAL:
                    try {
                        if (ensureWrapperLoaded()) {
                            wrapper.getClass().getMethod("resumeLocation").invoke(wrapper);
                        }
                    } catch (IllegalArgumentException e) { handleWrapperError(e); }
                    catch (NoSuchMethodException e) { handleWrapperError(e); }
                    catch (IllegalAccessException e) { handleWrapperError(e); }
                    catch (InvocationTargetException e) { handleWrapperError(e); }
                    break;
            }
        }
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setLocationId(String locationId) {
        this.setLocationId(locationId, ADGInterstitialMode.INTERSTITIAL);
    }

    public void setLocationId(String locationId, ADGInterstitialMode mode) {
        settings.put(mode.getIdKey(), locationId);
    }

    public void setMiddleWare(ADGMiddleware middleware) {
        this.middleware = middleware;
    }

    public void setSettings(HashMap _settings) {
        // The given map becomes the live settings, so later addSetting and setLocationId calls
        // modify the caller's map.
        settings = _settings;
    }

    /*
     * ポップアップを一定時間後に開く。
     * 表示の準備ができていなければ、上限回数まで1秒ごとに再試行する。
     */
    final boolean schedulePositionUpdate(int retries, int delay) {
        // Caps attempts at five: showADGInterstitial starts at retries 0 after 5 ms, then each
        // miss reschedules after 1000 ms, so the last check (retries 4) runs about 4005 ms in, and
        // retries 5 stops without scheduling.
        if (retries >= 5) return false;
        // Position and size are captured when the attempt is scheduled, not when it runs.
        final Point position = DisplayUtils.getWindowOrigin(context);
        final Point size = DisplayUtils.getDisplaySize(context);

        // A Handler created this way uses the calling thread's Looper, so this must be called from
        // a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popUpWindow != null && windowShown) {
                    popUpWindow.setFocusable(true);
                    popUpWindow.update(position.x, position.y, size.x, size.y);

                    View view = ((Activity)context).getWindow().getDecorView();
                    // Posting to the decor view defers the show until the view's message queue
                    // runs it.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            try { // Catching WindowManager.BadTokenException
                                popUpWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                            } catch (WindowManager.BadTokenException e) {
                                // The failure is only logged; the window stays unshown and no
                                // listener is notified.
                                AdgLog.logWarning("failed to open popup window.");
                            }
                        }
                    });
                } else {
                    schedulePositionUpdate(retries + 1, 1000);
                }
            }
        }, delay);
        return true;
    }

    private void cancelTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public boolean showADGInterstitial() {
        // The first check runs after 5 ms; see schedulePositionUpdate for the retry schedule.
        return this.schedulePositionUpdate(0, 5);
    }

    public void startGettingLocation() {
        // Set before the wrapper call, so it stays true even if the call fails.
        gettingLocation = true;
        switch (ADGInterstitialADNWID.MILLENNIAL) {
            case MILLENNIAL:
                try {
                    if (ensureWrapperLoaded()) {
                        wrapper.getClass().getMethod("startGettingLocation", Context.class).invoke(wrapper, context);
                    }
                } catch (IllegalArgumentException e) { handleWrapperError(e); }
                catch (NoSuchMethodException e) { handleWrapperError(e); }
                catch (IllegalAccessException e) { handleWrapperError(e); }
                catch (InvocationTargetException e) { handleWrapperError(e); }
                break;
        }
    }
}

/*
 * Same listener overrides as AdUpdateListener, but bound directly to the activity: one posts a
 * BannerAdLocationTask, one rebuilds the title panel, and two do nothing.
 */
package com.velsania.photo_organizer;

class BannerAdListener extends com.socdm.d.adgeneration.e {
    final BaseActivity activity;

    BannerAdListener(BaseActivity main_activity) {
        activity = main_activity;
    }

    @Override
    public void a() {
        activity.handler.post(new BannerAdLocationTask(this));
    }

    @Override
    public void b() {
        activity.createTitlePanel();
    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }
}

/*
 * Listener overrides that route ad-view events back to the owning activity: one posts an
 * AdUpdateLocationTask on its handler, another rebuilds the title panel, and two do nothing.
 */
package com.velsania.photo_organizer;

class AdUpdateListener extends com.socdm.d.adgeneration.e {
    final AdVisibilityUpdater updater;

    AdUpdateListener(AdVisibilityUpdater visibilityUpdater) {
        updater = visibilityUpdater;
    }

    @Override
    public void a() {
        updater.activity.handler.post(new AdUpdateLocationTask(this));
    }

    @Override
    public void b() {
        updater.activity.createTitlePanel();
    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }
}

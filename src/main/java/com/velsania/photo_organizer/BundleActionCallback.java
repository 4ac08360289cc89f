/*
 * HandlerTask that, when executed, passes its stored Bundle to the manager's finishMessage. The
 * handler and params given to execute are ignored.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

/* Photo Organizer */
class BundleActionCallback extends HandlerTask {
    final CacheManager manager;
    private final Bundle bundle;

    BundleActionCallback(CacheManager manager, Handler handler, Bundle bundle) {
        super(handler);
        this.manager = manager;
        this.bundle = bundle;
    }

    @Override
    public void execute(Handler handler, Object... params) {
        this.manager.finishMessage(this.bundle);
    }
}

/*
 * ViewPager that tells its adapter its data changed on every measure pass before measuring
 * normally, so changes to the page list are picked up at layout.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.support.v4.view.ViewPager;

class MeasuringViewPager extends ViewPager {

    final AlbumListFragment host;

    public MeasuringViewPager(AlbumListFragment fragment, Context context) {
        super(context);
        host = fragment;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getAdapter().notifyDataSetChanged();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

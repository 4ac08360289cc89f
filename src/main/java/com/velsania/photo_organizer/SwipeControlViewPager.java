/*
 * ViewPager whose swiping can be switched off. While paging is disabled, both touch hooks return
 * false, so gestures are neither intercepted from children nor consumed. IllegalArgumentException
 * and ArrayIndexOutOfBoundsException raised inside ViewPager's own touch handling are swallowed
 * and reported as unhandled.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class SwipeControlViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public SwipeControlViewPager(Context context)
    {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        try
        {
            if (this.pagingEnabled) return super.onInterceptTouchEvent(event);
        }
        catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e)
        {
            return false;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            if (this.pagingEnabled) return super.onTouchEvent(event);
        }
        catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e)
        {
            return false;
        }

        return false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {
        // The adapter must also implement ViewPager.OnPageChangeListener; otherwise this cast
        // throws ClassCastException before the adapter is set.
        this.setOnPageChangeListener((ViewPager.OnPageChangeListener)adapter);
        super.setAdapter(adapter);
    }

    @Override
    public void setCurrentItem(int item)
    {
        super.setCurrentItem(item);
    }

    /**
     * Toggles paging, which takes effect from the next touch event.
     */
    public void setPasing(boolean enabled)
    {
        this.pagingEnabled = enabled;
    }
}

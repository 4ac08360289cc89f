/*
 * Screen-measurement helpers. The size and origin methods cast the Context to Activity, so they
 * need an Activity. Size comes from the legacy width and height calls below API 13 and from
 * Display.getSize from API 13 on. The origin is the top-left of the window's visible frame, and
 * dpToPx scales by the display density.
 */
package com.socdm.d.adgeneration.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;

public class DisplayUtils {

    public static int getNoValue() {
        // Every API level gets -1.
        int no_value = -1;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        } else {
        }
        return no_value;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static Point getDisplaySize(Context context) {
        Point point = new Point();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // HONEYCOMB_MR2 is API 13, where Display.getSize first appears.
        if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.HONEYCOMB_MR2) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        else {
            display.getSize(point);
        }
        return point;
    }

    public static Point getWindowOrigin(Context context) {
        Point point = new Point();

        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Only left and top are kept, giving the offset of the visible area inside the screen.
        point.set(rect.left, rect.top);
        return point;
    }

    public static int dpToPx(Resources resources, int dp) {
        // At density 2.0, 16 dp gives 32 px; at 1.5, 3 dp gives 4.5, which the cast truncates to
        // 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}

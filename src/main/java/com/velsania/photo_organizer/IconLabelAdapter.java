/*
 * Adapts two parallel arrays into rows, each a 50dp square icon from icons[i] beside a single-line
 * label from labels[i]. The row count comes from labels, so icons must have at least as many
 * entries. Rows are built in code on first use and, when recycled, only their icon and text are
 * replaced.
 */
package com.velsania.photo_organizer;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconLabelAdapter extends BaseAdapter {
    private Drawable[] icons;
    private String[] labels;

    public IconLabelAdapter(Drawable[] icons, String[] labels) {
        super();
        this.icons = icons;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int pos) {
        // No item object is provided; callers work with the position, which is also the id.
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) {
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView icon = new ImageView(parent.getContext());
            // The tag lets the recycled-row branch find this ImageView again.
            icon.setTag("Icon");
            // The Android 4.1 (API 16) added setBackground()
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) icon.setBackgroundDrawable(icons[pos]);
            else icon.setBackground(icons[pos]);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            float scale = parent.getContext().getResources().getDisplayMetrics().density;
            // Converts 50dp to pixels with rounding: density 2.0 gives 100.5, truncated to 100;
            // density 1.5 gives 75.5, truncated to 75.
            int widthHeight = (int) (50 * scale + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthHeight, widthHeight);
            params.gravity = Gravity.CENTER;
            // These margins are raw pixels and are not scaled by density.
            params.setMargins(20, 20, 20, 20);
            layout.addView(icon, params);

            // Width 0 with weight 1 gives the label all the width left after the icon.
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.rightMargin = 20;

            TextView text = new TextView(parent.getContext());
            text.setId(android.R.id.text1);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setText(labels[pos]);
            // Before Honeycomb the inverse style is used.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) text.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium_Inverse);
            else text.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
            layout.addView(text, params);

            view = layout;
        }
        else {
            // Recycled row: the icon is found by its tag and the text by its id, and both are
            // replaced for the new position.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ((ImageView) view.findViewWithTag("Icon")).setBackgroundDrawable(icons[pos]);
            else ((ImageView) view.findViewWithTag("Icon")).setBackground(icons[pos]);
            ((TextView) view.findViewById(android.R.id.text1)).setText(labels[pos]);
        }
        return view;
    }
}

/*
 * Builds the sub-menu view in code, without a layout file. The "MENU_PATTERN" argument picks one
 * of four item sets. Plain rows are wired to MenuItemClickListener, switch rows to
 * SwitchToggleListener, and rows are separated by 1-pixel dividers inside a ScrollView. An empty
 * space to the right of the panel closes the menu through MenuBackListener. Each switch takes its
 * starting state from preferences and keeps it in its row's tag as a Boolean, which
 * SwitchToggleListener flips and reads back by view id. Every builder calls getActivity() and
 * getResources(), so it only works while the fragment is attached.
 */
package com.velsania.photo_organizer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsania.resources.Colors;
import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

public class MenuFragment extends Fragment {


    /**
     * Divider row filled with the highlight color. It has no size of its own: its 1-pixel height
     * comes from the layout params the caller passes to addView.
     */
    private View createDivider() {

        LinearLayout divider = new LinearLayout(getActivity());

        divider.setBackgroundColor(getResources().getColor(Colors.holo_blue));

        return divider;
    }


    /**
     * Plain option row. The id lets the activity's onOptionChanged tell which option was clicked,
     * since MenuItemClickListener forwards the row view itself.
     */
    private View createMenuItem(int id, String name) {

        LinearLayout item = new LinearLayout(getActivity());

        item.setId(id);

        item.setOrientation(LinearLayout.HORIZONTAL);

        item.setBackgroundColor(getResources().getColor(Colors.panel));

        TextView nameArea = new TextView(getActivity());

        nameArea.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        nameArea.setTextColor(getResources().getColorStateList(Colors.desctiption_color));
        nameArea.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nameArea.setSingleLine();
        nameArea.setEllipsize(TextUtils.TruncateAt.END);
        nameArea.setText(name);

        // Width 0 with weight 1 lets the label take the whole row width; -1 is MATCH_PARENT, so
        // the label fills the row height set by the caller.
        LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(0, -1, 1);

        param0.gravity = Gravity.CENTER_VERTICAL;

        param0.setMargins(10, 0, 0, 0);

        item.addView(nameArea, param0);

        // A click reports this row to the activity and then closes the menu.
        item.setOnClickListener(new MenuItemClickListener(this));

        return item;
    }


    /**
     * Toggle row: a label on the left and a 50 dp switch icon on the right. The on/off state lives
     * in the tag, not in the icon.
     */
    private View createSwitchItem(int id, String name, boolean checked) {

        LinearLayout item = new LinearLayout(getActivity());

        item.setId(id);
        // The tag must stay a Boolean. SwitchToggleListener unboxes it on every click, and for the
        // filter rows it also reads the tags of all three filter rows to build its mask.
        item.setTag(checked);

        item.setOrientation(LinearLayout.HORIZONTAL);

        item.setBackgroundColor(getResources().getColor(Colors.panel));

        TextView nameArea = new TextView(getActivity());

        nameArea.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        nameArea.setTextColor(getResources().getColorStateList(Colors.desctiption_color));
        nameArea.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nameArea.setSingleLine();
        nameArea.setEllipsize(TextUtils.TruncateAt.END);
        nameArea.setText(name);

        ImageView imageArea = new ImageView(getActivity());

        // The vertical padding is a fixed 10 pixels plus 5 dp converted for the screen density by
        // MainActivity.dpToPixels. It is applied at top and bottom, so FIT_CENTER scales the icon
        // down inside the row height.
        int padding = 10 + MainActivity.dpToPixels(getResources().getDisplayMetrics().density, 5);
        // The starting icon matches the starting tag, so the first click flips both consistently.
        int resId = (checked? Drawables.ic_switch_on : Drawables.ic_switch_off);

        imageArea.setImageResource(resId);
        imageArea.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageArea.setPadding(0, padding, 0, padding);

        LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(0, -1, 1);

        param0.gravity = Gravity.CENTER_VERTICAL;
        param0.setMargins(10, 0, 0, 0);

        // The icon column has a fixed width of 50 dp and the full row height; the label takes the
        // rest through weight 1.
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(MainActivity.dpToPixels(getResources().getDisplayMetrics().density, 50), -1);

        param1.gravity = Gravity.CENTER;
        param1.setMargins(5, 0, 5, 0);

        item.addView(nameArea, param0);
        item.addView(imageArea, param1);

        // The listener receives imageArea because the clicked view is the row, and the listener
        // must swap the drawable on the icon.
        item.setOnClickListener(new SwitchToggleListener(this, imageArea));

        return item;
    }


    /**
     * Non-interactive title row. It has no id and no listener, and it uses the plain Colors.text
     * color instead of the state list used by option labels.
     */
    private View createSectionHeader(String title) {

        LinearLayout item = new LinearLayout(getActivity());

        item.setOrientation(LinearLayout.HORIZONTAL);

        item.setBackgroundColor(getResources().getColor(Colors.panel));

        TextView nameArea = new TextView(getActivity());

        nameArea.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        nameArea.setTextColor(getResources().getColor(Colors.text));
        nameArea.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nameArea.setSingleLine();
        nameArea.setEllipsize(TextUtils.TruncateAt.END);
        nameArea.setText(title);

        // -2 is WRAP_CONTENT, so the text is only as tall as its line; it is centered in the row
        // height the caller supplies.
        LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(0, -2, 1);

        param0.gravity = Gravity.CENTER_VERTICAL;
        param0.setMargins(10, 0, 5, 0);

        item.addView(nameArea, param0);

        return item;
    }


    /**
     * Builds the menu. Reading getArguments().getString("MENU_PATTERN") needs an argument bundle with that
     * key, otherwise equals() throws on null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The superclass result is discarded; the whole view tree is built below.
        super.onCreateView(inflater, container, savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // param0 and param1 are separate objects because param1 gets a 20-pixel left margin to
        // indent the filter switches. Sharing one object would indent every row. Both are full
        // width and 50 dp tall.
        LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(-1, MainActivity.dpToPixels(getResources().getDisplayMetrics().density, 50));
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(-1, MainActivity.dpToPixels(getResources().getDisplayMetrics().density, 50));

        param1.setMargins(20, 0, 0, 0);

        // Divider params: full width, 1 pixel tall.
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(-1, 1);

        LinearLayout root = new LinearLayout(getActivity());

        // Horizontal root: the scrolling menu panel on the left, the closing space on the right.
        root.setOrientation(LinearLayout.HORIZONTAL);

        ScrollView menuBase = new ScrollView(getActivity());

        menuBase.setBackgroundColor(getResources().getColor(Colors.panel));

        // Making the root clickable means taps on it are consumed by the fragment instead of
        // reaching the views behind it.
        root.setClickable(true);

        LinearLayout menu = new LinearLayout(getActivity());

        menu.setOrientation(LinearLayout.VERTICAL);

        // Album pattern: two switches (show hidden items, two-column list) read through
        // AppPreferences, then four plain rows, each followed by a divider.
        if (getArguments().getString("MENU_PATTERN").equals("Album")) {

            View item0 = createSwitchItem(Ids.fragment_sub_menu_secret_mode, getString(StringResources.menu_album_show_secret), AppPreferences.isShowHidden(getActivity()));

            View item3 = createSwitchItem(Ids.fragment_sub_menu_two_column_list, getString(StringResources.menu_album_two_column_list), AppPreferences.isTwoColumnList(getActivity()));

            View item4 = createMenuItem(Ids.fragment_sub_menu_select_home, getString(StringResources.home_directory));
            View item5 = createMenuItem(Ids.fragment_sub_menu_exclude_directory, getString(StringResources.menu_album_set_exclude_directory));
            View item6 = createMenuItem(Ids.fragment_sub_menu_set_key, getString(StringResources.menu_pincode_set));
            View item7 = createMenuItem(Ids.fragment_sub_menu_remove_key, getString(StringResources.menu_pincode_clear));

            menu.addView(item0, param0);

            menu.addView(createDivider(), param2);

            menu.addView(item3, param0);

            menu.addView(createDivider(), param2);

            menu.addView(item4, param0);

            menu.addView(createDivider(), param2);

            menu.addView(item5, param0);

            menu.addView(createDivider(), param2);

            menu.addView(item6, param0);

            menu.addView(createDivider(), param2);

            menu.addView(item7, param0);

            menu.addView(createDivider(), param2);
        }
        else if (getArguments().getString("MENU_PATTERN").equals("Thumbnail")) {

            // The first row's label depends on "PREFERENCE_MODE": 0 offers switching to the list,
            // and any other value offers switching to thumbnails. Both labels share one id, so the
            // handler sees a single option.
            View item0 = (preferences.getInt("PREFERENCE_MODE", 0) == 0? createMenuItem(Ids.fragment_sub_menu_media_list_mode, getString(StringResources.menu_media_switch_to_list)) : createMenuItem(Ids.fragment_sub_menu_media_list_mode, getString(StringResources.menu_media_switch_to_thmubnail)));

            menu.addView(item0, param0);

            menu.addView(createDivider(), param2);

            // Thumbnail pattern only: rows for choosing the column count in portrait and in
            // landscape.
            View item1 = createMenuItem(Ids.fragment_sub_menu_column_portrait, getString(StringResources.menu_media_set_column_portrait));
            View item2 = createMenuItem(Ids.fragment_sub_menu_column_landscape, getString(StringResources.menu_media_set_column_landscape));

            menu.addView(item1, param0);

            menu.addView(createDivider(), param2);

            menu.addView(item2, param0);

            menu.addView(createDivider(), param2);
            menu.addView(createSectionHeader(getString(StringResources.menu_media_filter)), param0);

            // filter is a bit mask: 0x01 image, 0x02 video, 0x04 unsupported, the same bits
            // SwitchToggleListener builds. Image is on when the value is odd. Video clears bit 0
            // and tests bit 1 with % 4. Unsupported is on when the value is 4 or more, which
            // matches bit 2 for values 0 to 7. Example: 6 gives image off (6 % 2 = 0), video on (6
            // % 4 = 2), unsupported on. Example: 5 gives image on, video off (4 % 4 = 0),
            // unsupported on.
            int filter = AppPreferences.getFilter(getActivity());

            View item3 = createSwitchItem(Ids.fragment_sub_menu_filter_image, getString(StringResources.menu_media_filter_image), (filter > 0 && (filter % 2) != 0));
            View item4 = createSwitchItem(Ids.fragment_sub_menu_filter_video, getString(StringResources.menu_media_filter_video), ((filter - filter % 2) > 0 && ((filter - filter % 2) % 4) != 0));
            View item5 = createSwitchItem(Ids.fragment_sub_menu_filter_unsupported, getString(StringResources.menu_media_filter_unsupported), (filter >= 4));

            // The three filter switches use the indented param1 and have no dividers between them,
            // so they read as one group under the header.
            menu.addView(item3, param1);

            menu.addView(item4, param1);

            menu.addView(item5, param1);

            menu.addView(createDivider(), param2);
        }
        else if (getArguments().getString("MENU_PATTERN").equals("MediaList")) {

            // MediaList pattern: the same mode row, header and filter group as Thumbnail, without
            // the column rows.
            View item0 = (preferences.getInt("PREFERENCE_MODE", 0) == 0? createMenuItem(Ids.fragment_sub_menu_media_list_mode, getString(StringResources.menu_media_switch_to_list)) : createMenuItem(Ids.fragment_sub_menu_media_list_mode, getString(StringResources.menu_media_switch_to_thmubnail)));

            menu.addView(item0, param0);

            menu.addView(createDivider(), param2);

            menu.addView(createSectionHeader(getString(StringResources.menu_media_filter)), param0);

            // Decoded with the same bit tests as the Thumbnail branch; both must stay in step with
            // the mask SwitchToggleListener writes.
            int filter = AppPreferences.getFilter(getActivity());

            View item1 = createSwitchItem(Ids.fragment_sub_menu_filter_image, getString(StringResources.menu_media_filter_image), (filter > 0 && (filter % 2) != 0));
            View item2 = createSwitchItem(Ids.fragment_sub_menu_filter_video, getString(StringResources.menu_media_filter_video), ((filter - filter % 2) > 0 && ((filter - filter % 2) % 4) != 0));
            View item3 = createSwitchItem(Ids.fragment_sub_menu_filter_unsupported, getString(StringResources.menu_media_filter_unsupported), (filter >= 4));

            menu.addView(item1, param1);

            menu.addView(item2, param1);

            menu.addView(item3, param1);

            menu.addView(createDivider(), param2);
        }
        else {

            // Any other pattern gets three viewer switches read from default preferences, each
            // false when unset. Only this branch starts with a divider above its first row.
            menu.addView(createDivider(), param2);

            View item1 = createSwitchItem(Ids.fragment_sub_menu_hide_titlebar, getString(StringResources.menu_media_show_titlebar), preferences.getBoolean("PREFERENCE_SHOW_TITLEBAR", false));
            View item2 = createSwitchItem(Ids.fragment_sub_menu_rotate_display, getString(StringResources.menu_media_rotate_display), preferences.getBoolean("PREFERENCE_ROTATE_DISPLAY", false));
            View item3 = createSwitchItem(Ids.fragment_sub_menu_rotate_image, getString(StringResources.menu_media_rotate_image), preferences.getBoolean("PREFERENCE_ROTATE_IMAGE", false));

            menu.addView(item1, param0);

            menu.addView(createDivider(), param2);

            menu.addView(item2, param0);

            menu.addView(createDivider(), param2);

            menu.addView(item3, param0);

            menu.addView(createDivider(), param2);
        }

        // menuSpace is an empty view with weight 1 and width 0, so it fills the width the menu
        // panel leaves. A tap there closes the menu through MenuBackListener.
        View menuSpace = new View(getActivity());

        menuSpace.setOnClickListener(new MenuBackListener(this));

        // The menu is WRAP_CONTENT wide, so the panel width follows its widest row, and
        // MATCH_PARENT tall inside the ScrollView.
        menuBase.addView(menu, new FrameLayout.LayoutParams(-2, -1));
        root.addView(menuBase, new LinearLayout.LayoutParams(-2, -1));
        root.addView(menuSpace, new LinearLayout.LayoutParams(0, -1, 1));

        return root;
    }
}

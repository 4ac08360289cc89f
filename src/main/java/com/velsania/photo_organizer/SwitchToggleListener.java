/*
 * Click handler for switch rows built by MenuFragment. It flips the Boolean in the row's tag,
 * redraws the icon, and reports the new state to the host activity as a MenuOptionListener,
 * choosing the branch by row id. The filter switches keep the menu open and report a combined bit
 * mask; the other switches report a Boolean and close the menu. Any exception is swallowed and
 * stops the rest of the handling, with the tag possibly already flipped.
 */
package com.velsania.photo_organizer;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;

class SwitchToggleListener implements View.OnClickListener {

    private final MenuFragment fragment;

    /**
     * The row's icon view. The clicked view passed to onClick is the row, which carries the id and
     * the tag.
     */
    private final ImageView switchView;


    SwitchToggleListener(MenuFragment fragment, ImageView view) {

        super();
        this.fragment = fragment;
        this.switchView = view;
    }


    @Override
    public void onClick(View view) {

        try {

            int id = view.getId();

            // The tag is flipped before branching, so it holds the new state for the next click
            // and for the filter mask read below.
            boolean checked = !(boolean)view.getTag();

            view.setTag(checked);

            if (id == Ids.fragment_sub_menu_secret_mode) {

                // The icon is updated here only when no "PREFERENCE_KEY" is stored or when
                // switching off. Switching on with a key stored leaves the icon unchanged. In both
                // cases switchView is passed to the activity together with the new state.
                if (!PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).contains("PREFERENCE_KEY") || !checked) {

                    switchView.setImageResource(checked? Drawables.ic_switch_on : Drawables.ic_switch_off);
                }

                ((MenuOptionListener)fragment.getActivity()).onOptionChanged(view, checked, switchView);
                ((MainActivity)fragment.getActivity()).closeSubMenu();
            }
            else if (id == Ids.fragment_sub_menu_two_column_list) {

                // Plain switch: the icon follows the new state, the activity receives it as a
                // Boolean, and the menu closes. The title-bar and two rotate branches below behave
                // the same way for their ids.
                switchView.setImageResource(checked? Drawables.ic_switch_on : Drawables.ic_switch_off);

                ((MenuOptionListener)fragment.getActivity()).onOptionChanged(view, checked);
                ((MainActivity)fragment.getActivity()).closeSubMenu();
            }
            else if (id == Ids.fragment_sub_menu_filter_image || id == Ids.fragment_sub_menu_filter_video || id == Ids.fragment_sub_menu_filter_unsupported) {

                switchView.setImageResource(checked? Drawables.ic_switch_on : Drawables.ic_switch_off);

                // The mask is rebuilt from all three rows' tags: image 0x01, video 0x02,
                // unsupported 0x04. For example, image and unsupported on give 5, which
                // MenuFragment decodes back the same way. All three rows must exist in the
                // fragment's view, as they do in the Thumbnail and MediaList menus.
                int filter = 0;

                filter |= ((boolean)fragment.getView().findViewById(Ids.fragment_sub_menu_filter_image).getTag()? 0x01 : 0x00);
                filter |= ((boolean)fragment.getView().findViewById(Ids.fragment_sub_menu_filter_video).getTag()? 0x02 : 0x00);
                // Unlike the other branches, this one does not close the menu.
                filter |= ((boolean)fragment.getView().findViewById(Ids.fragment_sub_menu_filter_unsupported).getTag()? 0x04 : 0x00);

                ((MenuOptionListener)fragment.getActivity()).onOptionChanged(view, filter);
            }
            else if (id == Ids.fragment_sub_menu_hide_titlebar) {

                switchView.setImageResource(checked? Drawables.ic_switch_on : Drawables.ic_switch_off);

                ((MenuOptionListener)fragment.getActivity()).onOptionChanged(view, checked);
                ((MainActivity)fragment.getActivity()).closeSubMenu();
            }
            else if (id == Ids.fragment_sub_menu_rotate_display) {

                switchView.setImageResource(checked? Drawables.ic_switch_on : Drawables.ic_switch_off);

                ((MenuOptionListener)fragment.getActivity()).onOptionChanged(view, checked);
                ((MainActivity)fragment.getActivity()).closeSubMenu();
            }
            else if (id == Ids.fragment_sub_menu_rotate_image) {

                switchView.setImageResource(checked? Drawables.ic_switch_on : Drawables.ic_switch_off);

                ((MenuOptionListener)fragment.getActivity()).onOptionChanged(view, checked);
                ((MainActivity)fragment.getActivity()).closeSubMenu();
            }
        }
        catch (Exception e) {}
    }
}

package com.velsania.library.dragsort;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsania.library.DrawableIds;
import com.velsania.library.ViewIds;
import com.velsania.library.adapter.SortableExpandableAdapter;

import java.util.ArrayList;

/**
 * Adapts a SortableExpandableAdapter to a flat list where one group (the pinned group) has no
 * header row and shows its children directly. With lastGroupFirst the last group is pinned and its
 * children come after all other groups; otherwise group 0 is pinned and its children come first.
 */
public class ExpandableDragAdapter extends BaseAdapter {

    private SortableExpandableAdapter source;
    private boolean lastGroupFirst;
    private OnDragViewChangeListener viewChangeListener;

    /**
     * Used for pinnedGroup when there is no source and to clear the pressed item.
     */
    private final int unsetValue = -1;
    private final int invalidValue = -2;

    // Flat list of the visible rows.
    // The String elements are represented by "pos1,pos2", where pos1 is the group
    // position and pos2 is the child position, except in the case of groups,
    // in which case pos2 == -1. All of posX are represented by an integer.
    private ArrayList flatPositions = new ArrayList();

    /**
     * While dragging: flat position, group and child of the dragged item; null outside a drag.
     */
    private int[] dragState = null;
    /**
     * Distances in rows the drag view must travel up ([0]) and down ([1]) before the item moves;
     * negative means no move.
     */
    private double[] scrollWeights = null;
    /**
     * Start group and child in [0],[1], end group and child in [2],[3], filled by startDrag and
     * endDrag.
     */
    private int[] lastMove;
    /**
     * Flat position, group and child of the pressed item; -1 in all three when none.
     */
    private int[] pressed = {-1, -1, -1};
    private boolean dragEnabled = false;
    private ArrayList expanded;
    private int pinnedGroup;
    private int itemBackground = DrawableIds.list_item_background;

    public ExpandableDragAdapter(SortableExpandableAdapter source, boolean lastGroupFirst, ArrayList expanded) {
        setData(source, lastGroupFirst, expanded);
    }

    // Builds the row for the given position, based on whether the position is
    // a group or a child. defaultView is reused when it is not null, otherwise
    // a new row layout is created. The row gets the given visibility.
    public View buildRowView(int position, View defaultView, ViewGroup parent, int visibility) {
        View newView;
        // Both are -1 when the position is outside the flat list.
        int g = groupOf(position);
        int c = childOf(position);
        
        if (defaultView == null) {
            // Create a new view if there isn't one already.
            newView = new RelativeLayout(parent.getContext());

            // Indicator on the left, vertically centered.
            RelativeLayout.LayoutParams matchWidthParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            matchWidthParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            matchWidthParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // Create indicator image view.
            ImageView indicatorImage = new ImageView(parent.getContext());
            indicatorImage.setId(ViewIds.list_item_indicator);
            indicatorImage.setImageResource(DrawableIds.drag_bar);
            indicatorImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Drag bar on the right, vertically centered.
            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // Create dragbar image view.
            ImageView dragbarImage = new ImageView(parent.getContext());
            dragbarImage.setId(ViewIds.list_item_dragbar);
            dragbarImage.setImageResource(DrawableIds.drag_bar);
            dragbarImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            ((RelativeLayout) newView).addView(indicatorImage, matchWidthParams);
            ((RelativeLayout) newView).addView(dragbarImage, indicatorParams);
        } else {
            newView = defaultView;
        }

        // Remove any existing content.
        ((RelativeLayout) newView).removeView(newView.findViewById(ViewIds.list_item_itemview));
        newView.setBackgroundResource(itemBackground);

        // Content sits between the indicator and the drag bar.
        RelativeLayout.LayoutParams allParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        allParams.addRule(RelativeLayout.RIGHT_OF, ViewIds.list_item_indicator);
        allParams.addRule(RelativeLayout.LEFT_OF, ViewIds.list_item_dragbar);
        allParams.addRule(RelativeLayout.CENTER_VERTICAL);

        View contentView;
        if (c == -1) {
            allParams.setMargins(5, 0, 5, 0);
            // Collapsed groups show their child count after the title, e.g. "Work (3)".
            if (!(Boolean) expanded.get(g)) {
                ((ImageView) newView.findViewById(ViewIds.list_item_indicator)).setVisibility(View.VISIBLE);
                ((ImageView) newView.findViewById(ViewIds.list_item_indicator)).setImageResource(DrawableIds.indicator_minimized);

                contentView = (TextView) source.getGroupView(g, false, null, parent);
                contentView.setId(ViewIds.list_item_itemview);

                ((TextView) contentView).setText(((TextView) contentView).getText().toString() + " (" + String.valueOf(source.getChildrenCount(g)) + ")");
            } else {
                ((ImageView) newView.findViewById(ViewIds.list_item_indicator)).setVisibility(View.VISIBLE);
                ((ImageView) newView.findViewById(ViewIds.list_item_indicator)).setImageResource(DrawableIds.indicator_maximized);

                contentView = (TextView) source.getGroupView(g, false, null, parent);
                contentView.setId(ViewIds.list_item_itemview);
            }

            // Only a dragged child highlights its source group row, since dragState[2] is -1 for a
            // dragged group.
            if (dragState != null && dragState[2] != -1) {
                if (position == dragState[0]) {
                    newView.setBackgroundResource(DrawableIds.list_pressed);
                }
            }
        } else {
            if (pressed[1] == g && pressed[2] == c)
                newView.setBackgroundResource(DrawableIds.list_pressed);

            // The pinned group has no header, so its children drop the indicator space.
            if (g == pinnedGroup) {
                allParams.setMargins(15, 0, 10, 0);
                ((ImageView) newView.findViewById(ViewIds.list_item_indicator)).setVisibility(View.GONE);
            } else {
                allParams.setMargins(25, 0, 10, 0);
                ((ImageView) newView.findViewById(ViewIds.list_item_indicator)).setVisibility(View.INVISIBLE);
            }

            contentView = source.getChildView(g, c, false, null, parent);
            contentView.setId(ViewIds.list_item_itemview);
        }

        ((RelativeLayout) newView).addView(contentView, allParams);
        newView.setVisibility(visibility);

        return newView;
    }

    // Builds the floating view shown while the item at the given position is
    // dragged. An expanded group brings the rows of its children along.
    public View createDragPreview(Context context, int position) {
        int g = groupOf(position);
        int c = childOf(position);
        LinearLayout newView = new LinearLayout(context);
        newView.setOrientation(LinearLayout.VERTICAL);

        View v = buildRowView(position, null, newView, View.VISIBLE);
        v.setBackgroundResource(DrawableIds.list_dragging);
        newView.addView(v);

        int children = source.getChildrenCount(g);
        boolean isGroup = c == -1;
        // Only an expanded group row carries its children, which follow it directly in the flat
        // list.
        if (((Boolean) expanded.get(g) & isGroup) & children != 0) {
            for (int i = 0; i <= children - 1; i++) {
                v = buildRowView(position + 1 + i, null, newView, View.VISIBLE);
                v.setBackgroundResource(DrawableIds.list_dragging);
                newView.addView(v);
            }
        } 

        return newView;
    }

    // Changes the background of row items.
    public void setItemBackground(int background) {
        itemBackground = background;
    }

    // Marks the item at the given group and child positions as pressed, when
    // dragging is enabled.
    public void updatePressed(int group, int child) {
        if (dragEnabled) {
            pressed[0] = flatIndexOf(group, child);
            pressed[1] = group;
            pressed[2] = child;
        }
    }

    // Enter into drag mode.
    // This function remembers the supplied position and its associated group and
    // child positions, and computes the thresholds for moving the item.
    public void startDrag(int tag, OnDragViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
        dragState = new int[3];
        dragState[0] = tag;
        dragState[1] = groupOf(tag);
        dragState[2] = childOf(tag);
        // Only [0] and [1] are set here; endDrag fills [2] and [3].
        lastMove = new int[4];
        lastMove[0] = dragState[1];
        lastMove[1] = dragState[2];

        scrollWeights = new double[2];
        // Must come after dragState is set, since the child branch reads dragState[0].
        updateScrollWeights(tag, dragState[2] == -1);
    }

    // Updates scrollWeights based on the current drag position.
    // A negative weight means the item can't move in that direction.
    public void updateScrollWeights(int position, boolean isGroup) {
        if (isGroup) {
            int g = groupOf(position);
            // The first movable group cannot go up: group 0 when the last is pinned, group 1 when
            // group 0 is pinned.
            if (((lastGroupFirst & g == 0) | (g == 1 & !lastGroupFirst)))
                scrollWeights[0] = -1;
            else if ((Boolean) expanded.get(g - 1))
                scrollWeights[0] = source.getChildrenCount(g - 1) + 0.75;
            else
                scrollWeights[0] = 0.75;
            // The last movable group cannot go down, so the pinned group keeps its place.
            if (((lastGroupFirst & g == source.getGroupCount() - 2) | (!lastGroupFirst & (g == source.getGroupCount() - 1))))
                scrollWeights[1] = -1;
            else if ((Boolean) expanded.get(g))
                scrollWeights[1] = source.getChildrenCount(g) + 0.75;
            else
                scrollWeights[1] = 0.75;
        } else {
            if (source.getGroupCount() == 1) {
                if (position == 0)
                    scrollWeights[0] = -1;
                else
                    scrollWeights[0] = 0.75;
                if (position == getCount() - 1)
                    scrollWeights[1] = -1;
                else
                    scrollWeights[1] = 0.75;
            } else if (lastGroupFirst) {
                if (position == 0)
                    scrollWeights[0] = -1;
                else if (childOf(position) == -1 & childOf(position - 1) != -1)
                    scrollWeights[0] = 0.25;
                else if (position == flatIndexOf(pinnedGroup, 0))
                    if ((Boolean) expanded.get(pinnedGroup - 1))
                        scrollWeights[0] = 0.25;
                    else
                        scrollWeights[0] = 0.75;
                else
                    scrollWeights[0] = 0.75;
                // The last row before the pinned children moves the child down into the pinned
                // group.
                if (position == lastPositionOfPrevGroup())
                    scrollWeights[1] = 0.25;
                else if (position == getCount() - 1)
                    scrollWeights[1] = -1;
                else if (childOf(position) == -1 & childOf(position + 1) != -1)
                    scrollWeights[1] = 0.25;
                else
                    scrollWeights[1] = 0.75;
            } else {
                if (position == flatIndexOf(pinnedGroup, 0))
                    scrollWeights[0] = -1;
                else if (position == 0)
                    scrollWeights[0] = 0.25;
                else if (childOf(position) == -1 & childOf(position - 1) != -1)
                    scrollWeights[0] = 0.25;
                else
                    scrollWeights[0] = 0.75;
                // Compares the dragged position, which startDrag and moveDrag pass here as
                // position.
                if (dragState[0] == getCount()-1)
                    scrollWeights[1] = -1;
                else if (childOf(position) == -1 & childOf(position + 1) != -1)
                    scrollWeights[1] = 0.25;
                else
                    scrollWeights[1] = 0.75;
            }
        }
    }

    // Replaces the current underlying data, the group ordering and the
    // expanded states.
    public void setData(SortableExpandableAdapter data, boolean lastGroupFirst, ArrayList expandedList) {
        source = data;
        this.lastGroupFirst = lastGroupFirst;
        // Cleared first, so with null data the flat list stays empty.
        flatPositions = new ArrayList();
        if (data != null) {
            initExpanded(expandedList, lastGroupFirst);
            if (lastGroupFirst)
                pinnedGroup = data.getGroupCount() - 1;
            else
                pinnedGroup = 0;
        } else pinnedGroup = unsetValue;
    }

    // Initializes the expanded states; the pinned group is always expanded.
    public void initExpanded(ArrayList expandedList, boolean lastGroupFirst) {
        int listLength = source.getGroupCount();
        if (expandedList == null) {
            expanded = new ArrayList();
            for (int i = 0; i <= listLength - 1; i++)
                expanded.add(false);
        } else expanded = new ArrayList(expandedList);
        // The pinned group is forced expanded whatever the given list says, so its children always
        // show.
        if (lastGroupFirst)
            expanded.set(listLength - 1, true);
        else expanded.set(0, true);
        rebuildFlatPositions();
    }

    // Enables or disables marking items as pressed. Disabling clears the
    // pressed item.
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled)
            pressed[0] = pressed[1] = pressed[2] = unsetValue;
    }

    // This returns whether the drag function is enabled or not.
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    // Returns the flat position of the given group and child positions,
    // or -1 if it isn't visible.
    public int flatIndexOf(int g, int c) {
        int result = -1;
        try {
            // The key matches the "group,child" strings built in rebuildFlatPositions; indexOf
            // returns -1 when absent.
            result = flatPositions.indexOf(String.valueOf(g) + "," + String.valueOf(c));
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return result;
    }

    // Call this at the end of drag mode.
    // A child dropped on a group row is moved to the end of that group, and
    // groups left without children are collapsed.
    public void endDrag() {
        int[] afterPressed = {pressed[1], pressed[2]};
        // A child whose flat position now holds a group row was dropped on that header; append it
        // to that group.
        if ((dragState[2] != -1) & (childOf(dragState[0]) == -1)) {
            int oldg = dragState[1];
            int oldc = dragState[2];
            int g = groupOf(dragState[0]);
            // The group already holds the child, so its last index is count - 1; from another
            // group it goes at count.
            if (dragState[1] == g)
                source.moveChild(dragState[1], dragState[2], g, source.getChildrenCount(g) - 1);
            else source.moveChild(dragState[1], dragState[2], g, source.getChildrenCount(g));
            dragState[1] = g;
            dragState[2] = source.getChildrenCount(g) - 1;
            // A child after the moved one in the old group shifts up by one.
            if (pressed[1] == oldg)
                if (pressed[2] == oldc) {
                    afterPressed[0] = dragState[1];
                    afterPressed[1] = dragState[2];
                } else if (pressed[2] > oldc)
                    afterPressed[1]--;
        }
        int grouplistLength = source.getGroupCount();
        int g = lastGroupFirst ? 0 : 1;
        // Covers every group but the pinned one, so the pinned group is never collapsed.
        for (int i = g; i <= grouplistLength - 2 + g; i++) {
            if (source.getChildrenCount(i) == 0)
                expanded.set(i, false);
        }

        rebuildFlatPositions();
        // Called after the rebuild so the pressed flat index matches the new list.
        updatePressed(afterPressed[0], afterPressed[1]);
        lastMove[2] = dragState[1];
        lastMove[3] = dragState[2];
        viewChangeListener = null;
        dragState = null;
        scrollWeights = null;
    }

    // Marks the item at the given flat position as pressed, when dragging is
    // enabled.
    public void pressPosition(int position) {
        if (dragEnabled) {
            pressed[0] = position;
            pressed[1] = groupOf(position);
            pressed[2] = childOf(position);
        }
    }

    // Carries out the proper action for an item at a given position when it
    // was pressed: a child becomes pressed, a group with children toggles its
    // expanded state and the flat position list is rebuilt.
    public void handleClick(int position) {
        int g = groupOf(position);
        int c = childOf(position);
        if (c != -1)
            updatePressed(g, c);
        else {
            // Groups without children cannot be expanded.
            if (source.getChildrenCount(g) != 0) {
                expanded.set(g, !(Boolean) expanded.get(g));
                rebuildFlatPositions();
            }
        }
    }

    // Returns the move thresholds during a drag operation.
    public double[] getScrollWeights() {
        return scrollWeights;
    }

    // This is called after the user drags an item past one of its thresholds.
    // There are two directions for the argument direction: 0 for moving up,
    // and 1 for moving down.
    public void moveDrag(int direction) {
        if (dragState[2] == -1) {
            int oldtag = dragState[0];
            int oldg = dragState[1];
            if (direction == 0) {
                // Groups swap with their neighbour; the expanded flags swap along so each keeps
                // its state.
                dragState[0] = flatIndexOf(oldg - 1, -1);
                dragState[1] = oldg - 1;
            } else {
                if ((Boolean) expanded.get(oldg + 1)) {
                    // Moving down past an expanded neighbour skips its children in the flat list.
                    dragState[0] = oldtag + 1 +
                            source.getChildrenCount(oldg + 1);
                } else dragState[0] = oldtag + 1;
                dragState[1] = oldg + 1;
            }
            boolean oldexpand = (Boolean) expanded.get(oldg);
            expanded.set(oldg, (Boolean) expanded.get(dragState[1]));
            expanded.set(dragState[1], oldexpand);
            source.moveGroup(oldg, dragState[1]);
            rebuildFlatPositions();
            // The pressed group shifts by one opposite to the move when the dragged group passed
            // over it.
            if (oldg == pressed[1])
                updatePressed(dragState[1], pressed[2]);
            else if ((oldg < pressed[1]) ^ (dragState[1] <= pressed[1])) {
                updatePressed(pressed[1] - direction * 2 + 1, pressed[2]);
            } else if ((oldg <= pressed[1]) ^ (dragState[1] < pressed[1])) {
                updatePressed(pressed[1] - direction * 2 + 1, pressed[2]);
            }

            updateScrollWeights(dragState[0], true);
        } else {
            int oldtag = dragState[0];
            int oldg = dragState[1];
            int oldc = dragState[2];
            if (scrollWeights[direction] < 0.5) {
                // Different group from before.
                dragState[0] += direction * 2 - 1;
                if (dragState[0] == getCount() || dragState[0] == -1)
                    dragState[1] = pinnedGroup;
                else dragState[1] = groupOf(dragState[0]);
                // Moving up lands at the end of the target group, moving down at its start.
                dragState[2] = (1 - direction) *
                        (source.getChildrenCount(dragState[1]) - 1);
                // Removing the child from the old group shifts the flat position back by one.
                if (dragState[1] > oldg)
                    dragState[0]--;
                else if (dragState[1] < oldg) {
                    dragState[0]++;
                    // Also past the group's existing last child, so insert after it.
                    dragState[2]++;
                }
                source.moveChild(oldg, oldc, dragState[1], dragState[2]);
                rebuildFlatPositions();
                if (oldtag == pressed[0])
                    pressPosition(dragState[0]);
                else if ((oldtag < pressed[0]) ^
                        (dragState[0] <= pressed[0])) {
                    pressPosition(pressed[0] - direction * 2 + 1);
                } else if ((oldtag <= pressed[0]) ^
                        (dragState[0] < pressed[0])) {
                    pressPosition(pressed[0] - direction * 2 + 1);
                }
            } else {
                // Same group, simple drag.
                dragState[0] = oldtag + direction * 2 - 1;
                // A group row next to it means a border; with weights at or above 0.5 nothing
                // moves there.
                if (childOf(dragState[0]) != -1) {
                    dragState[2] = oldc + direction * 2 - 1;
                    source.moveChild(oldg, oldc, dragState[1], dragState[2]);
                    rebuildFlatPositions();
                    if (oldtag == pressed[0])
                        pressPosition(dragState[0]);
                    else if ((oldtag < pressed[0]) ^
                            (dragState[0] <= pressed[0])) {
                        pressPosition(pressed[0] - direction * 2 + 1);
                    } else if ((oldtag <= pressed[0]) ^
                            (dragState[0] < pressed[0])) {
                        pressPosition(pressed[0] - direction * 2 + 1);
                    }
                }
            }
            // Entering or leaving the pinned group changes the row's indent, so the preview is
            // rebuilt.
            if ((oldg == pinnedGroup) ^ (dragState[1] == pinnedGroup)) {
                viewChangeListener.onDragViewChange(flatIndexOf(dragState[1], dragState[2]));
            }
            updateScrollWeights(dragState[0], false);
        }
    }

    // Returns where the last drag started and ended.
    // ints returned are: oldgroup, oldchild, newgroup, and newchild.
    public int[] getLastMove() {
        return lastMove;
    }

    // This returns the group position of a given flat position.
    public int getGroupPosition(int tag) {
        return groupOf(tag);
    }

    // Rebuild the flattened arraylist unique position representation.
    public void rebuildFlatPositions() {
        // Order must match the row order groupOf and childOf read; every non-pinned group gets a
        // header row, the pinned group none.
        int store;
        flatPositions.clear();
        int listLength = source.getGroupCount();
        if (lastGroupFirst) {
            for (int i = 0; i <= listLength - 2; i++) {
                flatPositions.add(String.valueOf(i) + "," + String.valueOf(-1));
                if ((Boolean) expanded.get(i)) {
                    int sublistLength = source.getChildrenCount(i);
                    for (int j = 0; j <= sublistLength - 1; j++)
                        flatPositions.add(String.valueOf(i) + "," + String.valueOf(j));
                }
            }
            store = source.getChildrenCount(listLength - 1);
            for (int k = 0; k <= store - 1; k++) {
                flatPositions.add(String.valueOf(listLength - 1) + "," +
                        String.valueOf(k));
            }
        } else {
            int initialList = source.getChildrenCount(0);
            for (int i = 0; i <= initialList - 1; i++) {
                flatPositions.add(String.valueOf(0) + "," + String.valueOf(i));
            }
            for (int i = 1; i <= listLength - 1; i++) {
                flatPositions.add(String.valueOf(i) + "," + String.valueOf(-1));
                if ((Boolean) expanded.get(i)) {
                    int sublistLength = source.getChildrenCount(i);
                    for (int j = 0; j <= sublistLength - 1; j++)
                        flatPositions.add(String.valueOf(i) + "," + String.valueOf(j));
                }
            }
        }
    }

    // This returns the child position of a given flat position, or -1 for a
    // group.
    public int getChildPosition(int tag) {
        return childOf(tag);
    }

    // Returns the underlying data source for this exposed list.
    public SortableExpandableAdapter getSource() {
        return source;
    }

    // Returns the flat position of the item being dragged.
    public int getDragPosition() {
        return dragState[0];
    }

    // Returns the group position stored for the given flat position, or -1.
    public int groupOf(int tag) {
        int result = -1;
        try {
            // Out-of-range positions return -1; a String list index beyond size throws
            // IndexOutOfBoundsException, which is caught.
            result = Integer.parseInt(((String) flatPositions.get(tag)).
                    substring(0, ((String) flatPositions.get(tag)).indexOf(",")));
        } catch (IndexOutOfBoundsException ignored) {
        }
        return result;
    }

    @Override
    public int getCount() {
        return flatPositions.size();
    }

    @Override
    public Object getItem(int tag) {
        int g = groupOf(tag);
        int c = childOf(tag);
        if (c == -1)
            return source.getGroup(g);
        else return source.getChild(g, c);
    }

    @Override
    public long getItemId(int tag) {
        return tag;
    }

    @Override
    public View getView(int tag, View defaultView, ViewGroup parent) {
        int g = groupOf(tag);
        int c = childOf(tag);
        // 0 is View.VISIBLE; the dragged row, and a dragged group's children, are hidden behind
        // the preview.
        int initialVisibility = 0;
        if (dragState != null) {
            if ((g == dragState[1] & (c == dragState[2]))) {
                initialVisibility = View.INVISIBLE;
            } else if (dragState[2] == -1 & g == dragState[1]) {
                initialVisibility = View.INVISIBLE;
            }
        }
        return buildRowView(tag, defaultView, parent, initialVisibility);
    }

    // Returns the flat position of the last row before the border between the
    // pinned group's children and the other groups, or -1 with a single group.
    public int lastPositionOfPrevGroup() {
        int result;
        // With one group there is no border between groups.
        if (source.getGroupCount() == 1)
            result = -1;
        else if (lastGroupFirst)
            if ((Boolean) expanded.get(pinnedGroup - 1))
                result = flatIndexOf(pinnedGroup - 1,
                        source.getChildrenCount(pinnedGroup - 1) - 1);
            else
                result = flatIndexOf(pinnedGroup - 1, -1);
        else
            result = flatIndexOf(pinnedGroup,
                    source.getChildrenCount(pinnedGroup) - 1);
        return result;
    }

    // Returns the child position stored for the given flat position, or -1.
    public int childOf(int tag) {
        int result = -1;
        try {
            result = Integer.parseInt(((String) flatPositions.get(tag)).
                    substring(((String) flatPositions.get(tag)).indexOf(",") + 1));
        } catch (IndexOutOfBoundsException ignored) {
        }
        return result;
    }
}

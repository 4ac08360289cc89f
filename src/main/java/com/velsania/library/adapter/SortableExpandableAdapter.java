/*
 * Serves an expandable list from two parallel lists: groups holds one String name per group, and
 * children holds that group's list of String items at the same index. moveGroup and moveChild
 * reorder these lists in place, so the getters read the new order afterward. Subclasses build the
 * row views. The context argument is not stored.
 */
package com.velsania.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * Expandable list adapter backed by a list of group names and a parallel list
 * of child lists.
 */
public abstract class SortableExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Raw lists: groups must hold Strings and children must hold a List of Strings at each index,
	 * or the casts in the move methods throw ClassCastException.
	 */
	protected List groups;
	protected List children;
	protected Object[] extras;

	public SortableExpandableAdapter(Context context, List groups, List children,
			Object... extras) {

		this.groups = groups;
		this.children = children;
		this.extras = extras;

	}

	/**
	 * Moves a group together with its child list to another position.
	 */
	public void moveGroup(int current, int dest) {

		String group = (String) this.groups.get(current);

		List child = (List) this.children.get(current);

		// remove first
		this.groups.remove(current);
		this.children.remove(current);

		// The item is already removed, so size is one less than before. Moving group 1 of 4 to 3
		// finds size 3 and appends, so the group lands last. A dest past the end also appends
		// instead of throwing.
		if (dest >= this.groups.size()) {
			this.groups.add(group);
			this.children.add(child);
		} else {
			this.groups.add(dest, group);
			this.children.add(dest, child);
		}

	}

	public void moveChild(int currentGroup, int currentChild, int destGroup,
			int destChild) {

		String elem = (String) ((List) this.children.get(currentGroup))
				.get(currentChild);

		((List) this.children.get(currentGroup)).remove(currentChild);

		// When source and destination are the same group, that list has already shrunk, so a
		// destChild equal to the old last index appends.
		if (destChild >= ((List) this.children.get(destGroup)).size()) {
			((List) this.children.get(destGroup)).add(elem);
		} else {
			((List) this.children.get(destGroup)).add(destChild, elem);
		}

	}

	public Object[] getOptions() {
		return this.extras;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((List) this.children.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only unique within their group.
		return childPosition;
	}

	@Override
	public abstract View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) this.children.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Counts children rather than groups, so both lists must stay the same length.
		return this.children.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent);

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

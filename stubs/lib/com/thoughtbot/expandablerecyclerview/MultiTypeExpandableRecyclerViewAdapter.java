// Stand-in for thoughtbot's expandablerecyclerview (see models.ExpandableGroup): the same list,
// with view types of the subclass's choosing for groups and children.
package com.thoughtbot.expandablerecyclerview;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import java.util.List;

public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends ExpandableRecyclerViewAdapter<GVH, CVH> {

    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    public int getGroupViewType(int position, ExpandableGroup group) {
        return ExpandableList.GROUP;
    }

    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return ExpandableList.CHILD;
    }

    public boolean isGroup(int viewType) {
        return viewType == ExpandableList.GROUP;
    }

    public boolean isChild(int viewType) {
        return viewType == ExpandableList.CHILD;
    }

    /**
     * Any view type that isGroup rejects gets a child holder from the base adapter. The library
     * also checks isChild and throws IllegalArgumentException for a type that is neither.
     */
    @Override
    protected boolean isGroupRow(int viewType) {
        return isGroup(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(place[0]);
        return place[1] < 0 ? getGroupViewType(position, group) : getChildViewType(position, group, place[1]);
    }
}

// Stand-in for thoughtbot's expandablerecyclerview (see ExpandableGroup): the groups, which of
// them are expanded, and the mapping between list rows and (group, child) positions.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    private int visibleRowsOf(int group) {
        return expandedGroupIndexes[group] ? groups.get(group).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) count += visibleRowsOf(i);
        return count;
    }

    /** The group and child (-1 for the group's own row) shown at a list row. */
    public int[] getUnflattenedPosition(int flatPosition) {
        int remaining = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            int rows = visibleRowsOf(i);
            if (remaining < rows) return new int[]{i, remaining - 1};
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("row " + flatPosition);
    }

    /** The list row of a group's own row. */
    public int getFlattenedGroupIndex(int group) {
        int row = 0;
        for (int i = 0; i < group; i++) row += visibleRowsOf(i);
        return row;
    }
}

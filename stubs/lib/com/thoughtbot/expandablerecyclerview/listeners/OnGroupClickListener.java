// Stand-in for thoughtbot's expandablerecyclerview (see models.ExpandableGroup).
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    /** Returns whether the group is expanded after the click. */
    boolean onGroupClick(int flatPosition);
}

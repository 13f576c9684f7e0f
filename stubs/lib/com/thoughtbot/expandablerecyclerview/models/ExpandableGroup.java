// Stand-in for thoughtbot's expandablerecyclerview: the served 1.0 lacks the public
// boolean[] expandedGroupIndexes that the app reads, so the called part stands in here, on AndroidX.
// A group: a title and the child items shown when it is expanded.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}

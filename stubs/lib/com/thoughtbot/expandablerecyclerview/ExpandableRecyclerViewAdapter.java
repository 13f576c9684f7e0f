// Stand-in for thoughtbot's expandablerecyclerview (see models.ExpandableGroup): a list of groups
// whose children show below them while the group is expanded; tapping a group toggles it.
package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {

    private static final String EXPANDED = "expandable_recyclerview_adapter_expanded_state";

    public ExpandableList expandableList;
    private OnGroupClickListener groupClickListener;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    protected boolean isGroupRow(int viewType) {
        return viewType == ExpandableList.GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroupRow(viewType)) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(place[0]);
        if (place[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
            if (expandableList.expandedGroupIndexes[place[0]]) {
                ((GVH) holder).expand();
            } else {
                ((GVH) holder).collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, place[1]);
        }
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position)[1] < 0 ? ExpandableList.GROUP : ExpandableList.CHILD;
    }

    @Override
    public boolean onGroupClick(int flatPosition) {
        if (groupClickListener != null) groupClickListener.onGroupClick(flatPosition);
        return toggleGroup(flatPosition);
    }

    /** Opens or closes the group at a list row; returns whether it is now expanded. */
    public boolean toggleGroup(int flatPosition) {
        int group = expandableList.getUnflattenedPosition(flatPosition)[0];
        expandableList.expandedGroupIndexes[group] = !expandableList.expandedGroupIndexes[group];
        // Every toggle redraws all rows. The library instead notifies only the group's row and the
        // range of child rows it inserts or removes, so RecyclerView can animate the change.
        notifyDataSetChanged();
        return expandableList.expandedGroupIndexes[group];
    }

    public boolean isGroupExpanded(int flatPosition) {
        return expandableList.expandedGroupIndexes[expandableList.getUnflattenedPosition(flatPosition)[0]];
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        groupClickListener = listener;
    }

    /** Keeps which groups are expanded across a configuration change. */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBooleanArray(EXPANDED, expandableList.expandedGroupIndexes);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean[] expanded = savedInstanceState == null ? null : savedInstanceState.getBooleanArray(EXPANDED);
        if (expanded != null && expanded.length == expandableList.expandedGroupIndexes.length) {
            expandableList.expandedGroupIndexes = expanded;
            notifyDataSetChanged();
        }
    }

    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }
}

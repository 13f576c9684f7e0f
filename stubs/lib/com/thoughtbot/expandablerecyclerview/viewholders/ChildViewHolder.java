// Stand-in for thoughtbot's expandablerecyclerview (see models.ExpandableGroup).
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A child row's holder, adding nothing to RecyclerView.ViewHolder.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Holds one inflated date row so DateAdapter can bind it.
 */
package vn.talritix.veltania.view.film

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DateHolder(itemView: View): RecyclerView.ViewHolder(itemView)

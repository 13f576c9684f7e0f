/*
 * Lists calendar dates as rows, each showing the day number and a month and weekday label; the
 * label becomes the today string when the date is the current day. selectedIndex marks one
 * position drawn in red, with the rest in gray. Tapping a row moves selectedIndex there, passes
 * its date to onDateChanged and redraws all rows. Replacing showDates or selectedIndex from
 * outside does not refresh the list.
 */
package vn.talritix.veltania.view.film

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.toStringFormat

/**
 * selectedIndex is not checked against showDates, so a value outside 0 until size leaves every row
 * gray.
 */
class DateAdapter(
        var selectedIndex: Int = 0,
        var showDates: List<Calendar> = emptyList(),
        private val onDateChanged: ((Calendar) -> Unit)?
    ): RecyclerView.Adapter<DateHolder>() {
    override fun getItemCount(): Int {
        return showDates.size
    }

    override fun onBindViewHolder(holder: DateHolder, position: Int) {
        val date = showDates[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).text = date.toStringFormat("dd")
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvDay).text = date.toStringFormat("MM - EEE")
        // Only year, month and day-of-month are compared, so the time of day is ignored and any
        // hour of the current date counts as today.
        val today = Calendar.getInstance()
        if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.MONTH) == today.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)){
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvDay).text = getString(R.string.today)
        }

        val context = holder.itemView.context
        if (context != null) {
            if (position == selectedIndex) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).setTextColor(ResourcesCompat.getColor(context.resources, R.color.textRed, null))
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvDay).setTextColor(ResourcesCompat.getColor(context.resources, R.color.textRed, null))
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).setTextColor(ResourcesCompat.getColor(context.resources, R.color.textGray, null))
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvDay).setTextColor(ResourcesCompat.getColor(context.resources, R.color.textGray, null))
            }
        }

        holder.itemView.setOnClickListener {
            // position is captured at bind time, and each rebind sets a new listener, so the
            // captured index stays current.
            selectedIndex = position
            onDateChanged?.invoke(date)
            // A full refresh is needed because both the old and new selected rows change color.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val dateView = LayoutInflater.from(parent.context).inflate(R.layout.item_date_in_cinema, parent, false)
        return DateHolder(dateView)
    }
}

/*
 * Lets the user pick a cinema area, or "All", and hands the choice back to the caller. On view
 * creation the fragment asks the presenter for cinema data, and showListCinema turns the province
 * list into AreaCinema rows. It then attaches the flat Adapter on the UI thread, with an "All" row
 * first. Tapping a row passes the province, or null for "All", to the listener given to
 * getInstance and then calls back(). AreaAdapter is a separate grouped, multi-type adapter keyed
 * by AreaCinema.type.
 */
package vn.talritix.veltania.view.film

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

import kotlinx.android.synthetic.main.fragment_cenima.view.*
import kotlinx.android.synthetic.main.item_area_in_list.view.*
import kotlinx.android.synthetic.main.item_area_title_in_list.view.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.inflate
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.model.AreaCinema
import vn.talritix.veltania.model.CinemaModel
import vn.talritix.veltania.model.CinemaProvinceModel
import vn.talritix.veltania.view.cenima.CenimaContractor
import vn.talritix.veltania.view.cenima.CenimaPresenter

class SelectCenimaByAreaFragment : BaseFragment(), CenimaContractor.View {
    /**
     * Safe cast, so this returns null rather than throwing if the presenter does not match the
     * base presenter type.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>
    override fun getLayoutRes(): Int = R.layout.fragment_cenima
    override fun isShowToolbar(): Boolean = false

    companion object {
        final val TYPE_HEADER_TITLE = 0
        final val TYPE_HEADER_NEAR_ME = 1
        final val TYPE_HEADER_AREA = 2
        var TYPE_DETAIL = 0
        /**
         * The type and the listener are written straight onto the new instance before it is
         * returned, not passed through a Bundle.
         */
        fun getInstance(type: Int = TYPE_DETAIL, listenerSelectArea: ((p: CinemaProvinceModel?) -> Unit)? = null): SelectCenimaByAreaFragment {
            val fragment = SelectCenimaByAreaFragment()
            fragment.type = type
            fragment.listenerSelectArea = listenerSelectArea
            return fragment
        }
    }

    /**
     * Receives the chosen province, or null when the "All" row is tapped.
     */
    private var listenerSelectArea: ((p: CinemaProvinceModel?) -> Unit)? = null

    private val presenter = CenimaPresenter()
    private var type = TYPE_DETAIL
    private var adapter: Adapter? = null
    /**
     * Sum of the listCinema sizes across all provinces, shown on the "All" row and reset on every
     * showListCinema call.
     */
    private var totalCinema = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().btnBack.visible()
        requireView().btnBack.click { back() }
        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        // Requests cinema data with a null argument; showListCinema is this view's callback for
        // rendering the provinces.
        presenter.getCinema(null)
        requireView().tvTitle?.text = R.string.select_area.getString()
    }

    override fun showListCinema(listNear: List<CinemaModel>, listArea: List<CinemaProvinceModel>) {
        // Each province becomes a row with an empty cinemas list, and the province itself is kept
        // in area for counting and selection.
        val listData = arrayListOf<AreaCinema>()
        totalCinema = 0
        listArea.forEach {
            listData.add(AreaCinema(
                    title = it.cityName,
                    cinemas = emptyList(),
                    area = it
            ))
            // Example: provinces holding 3, null and 5 cinemas give totalCinema = 3 + 0 + 5 = 8.
            totalCinema += (it.listCinema?.size ?: 0)
        }
        // The adapter is attached through runOnUiThread, so this callback may run off the main
        // thread; if the fragment has no activity, the list is not shown.
        activity?.runOnUiThread {
            adapter = Adapter(listData)
            requireView().recyclerView.adapter = adapter
        }
    }

    private inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Flat list in which position 0 is "All" and position n binds groups[n - 1]. Four areas give
     * five rows, and row 3 shows groups[2]; a null or empty list gives zero rows, so even "All" is
     * hidden.
     */
    private inner class Adapter(val groups: List<AreaCinema>?) : RecyclerView.Adapter<Holder>() {
        // The first row is the "All" entry, followed by one row per area
        override fun getItemCount() = if (!groups.isNullOrEmpty()) groups.size + 1 else 0

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (position == 0) {
                holder.itemView.run {
                    tvAreaTitle.text = R.string.All.getString()
                    tvAreaCountCinema.text = totalCinema.toString()
                    ivDropdown.rotation = 90f
                    setOnClickListener {
                        listenerSelectArea?.invoke(null)
                        back()
                    }
                }
            } else {
                holder.itemView.run {
                    val item = groups!![position - 1]
                    tvAreaTitle.text = item.title
                    tvAreaCountCinema.text = item.area?.listCinema?.size?.toString()
                            ?: "0"
                    ivDropdown.rotation = 90f
                    setOnClickListener {
                        // A row without a province returns from the click lambda before back(), so
                        // the screen stays open and the listener is not called.
                        listenerSelectArea?.invoke(item.area ?: return@setOnClickListener)
                        back()
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_area_in_list, parent, false))
        }
    }

    inner class AreaHolder(itemView: View) : GroupViewHolder(itemView)
    inner class CinemaHolder(itemView: View) : ChildViewHolder(itemView)

    /**
     * Group view types come from AreaCinema.type, defaulting to TYPE_HEADER_AREA; all children use
     * type -1.
     */
    inner class AreaAdapter(groups: List<AreaCinema>) :
            MultiTypeExpandableRecyclerViewAdapter<AreaHolder, CinemaHolder>(groups) {

        /**
         * Title headers use the title layout, while near-me and area rows share item_area_in_list.
         */
        override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): AreaHolder = if (viewType == TYPE_HEADER_TITLE) {
            AreaHolder(parent.inflate(R.layout.item_area_title_in_list))
        } else {
            AreaHolder(parent.inflate(R.layout.item_area_in_list))
        }

        override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): CinemaHolder {
            return CinemaHolder(parent.inflate(R.layout.item_cinema_in_list))
        }

        /**
         * Children are inflated but nothing is bound to them.
         */
        override fun onBindChildViewHolder(holder: CinemaHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
        }

        override fun onBindGroupViewHolder(holder: AreaHolder, flatPosition: Int, group: ExpandableGroup<*>) {
            when (getGroupViewType(flatPosition, group)) {
                TYPE_HEADER_TITLE -> {
                    holder.itemView.tvTitleGroup.text = (group as? AreaCinema)?.title
                    // Clearing the group click listener keeps title rows from toggling expansion.
                    holder.setOnGroupClickListener(null)
                }
                TYPE_HEADER_NEAR_ME -> {
                    holder.itemView.tvAreaTitle.text = (group as? AreaCinema)?.cinema?.name
                    // Near-me rows hide the dropdown arrow and show the cinema's name instead of a
                    // count.
                    holder.itemView.ivDropdown.gone()
                    holder.setOnGroupClickListener(null)
                    // Near-me rows swallow clicks without doing anything
                    holder.itemView.setOnClickListener {
                    }
                }
                else -> {
                    holder.itemView.tvAreaTitle.text = group.title
                    // Counts the group's own cinemas list rather than the province's listCinema,
                    // falling back to "0" when it is null.
                    holder.itemView.tvAreaCountCinema.text = (group as AreaCinema).cinemas?.size?.toString()
                            ?: "0"
                    holder.itemView.ivDropdown.rotation = 90f
                    holder.itemView.setOnClickListener {
                        listenerSelectArea?.invoke(
                                (group as? AreaCinema)?.area
                                        ?: return@setOnClickListener
                        )
                        back()
                    }
                }
            }
        }

        /**
         * Types 0, 1 and 2 are treated as groups and -1 as a child, matching getChildViewType.
         */
        override fun isGroup(viewType: Int): Boolean = viewType == TYPE_HEADER_NEAR_ME || viewType == TYPE_HEADER_AREA || viewType == TYPE_HEADER_TITLE

        override fun getChildViewType(position: Int, group: ExpandableGroup<*>, childIndex: Int): Int {
            return -1
        }

        override fun isChild(viewType: Int): Boolean = viewType == -1

        override fun getGroupViewType(position: Int, group: ExpandableGroup<*>): Int {
            return (group as? AreaCinema)?.type ?: TYPE_HEADER_AREA
        }
    }

    /**
     * Adds nothing to the saved state; the list is rebuilt only through a new showListCinema call.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }
}

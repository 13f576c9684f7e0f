/*
 * Shows cinemas as an expandable list: an optional strip of nearby cinemas, then one collapsible
 * group per city, where tapping a cinema opens a booking or a detail screen depending on type.
 * onViewCreated reads the host activity's location, asks the presenter for cinemas and registers a
 * location listener. The presenter answers through showListCinema, which builds AreaCinema groups
 * and installs a new AreaAdapter on the UI thread. The adapter picks layouts from each group's
 * AreaCinema type and fills distance labels from the shared currentLocation, which every location
 * update replaces before reloading the list. Expand state is saved and restored through the
 * fragment's instance-state callbacks.
 */
package vn.talritix.veltania.view.cenima

import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_cenima.*

import vn.talritix.veltania.helper.extension.loadRounded

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseActivity
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.addChild
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.inflate
import vn.talritix.veltania.helper.extension.invisible
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.model.AreaCinema
import vn.talritix.veltania.model.CinemaModel
import vn.talritix.veltania.model.CinemaProvinceModel
import vn.talritix.veltania.view.film.BookByCinemaFragment

class CenimaFragment : BaseFragment(), CenimaContractor.View {

    private val presenter = CenimaPresenter()
    /**
     * TYPE_BOOKING sends taps to the booking screen and any other value to the detail screen; it
     * is a plain field set by getInstance, not a fragment argument.
     */
    var type = TYPE_DETAIL
    /**
     * Read by every distance label at bind time, so rows bound after an update use the new
     * position; it may be null.
     */
    private var currentLocation: Location? = null
    /**
     * Example: two nearby cinemas and three cities give six groups: a title, the near-me group, a
     * second title and three city groups. With no nearby cinemas only the second title and the
     * city groups remain. City groups are built without a type argument, so their kind comes from
     * AreaCinema's default.
     */
    override fun showListCinema(listNear: List<CinemaModel>, listArea: List<CinemaProvinceModel>) {
        val list = arrayListOf<AreaCinema>()
        if (listNear.isNotEmpty()) {
            list.add(AreaCinema(getString(R.string.cinema_near_you), arrayListOf(), TYPE_HEADER_TITLE))
            list.add(AreaCinema("", listNear, TYPE_HEADER_NEAR_ME))
        }
        list.add(AreaCinema(getString(R.string.select_cinema_by_area), arrayListOf(), TYPE_HEADER_TITLE))
        listArea.forEach {
            list.add(AreaCinema(it.cityName, it.listCinema))
        }
        // If the fragment is detached, activity is null and the built list is dropped without an
        // adapter being set.
        activity?.runOnUiThread {
            // A fresh adapter on every call, including reloads after a location change, so groups
            // expanded before are shown collapsed again.
            adapter = AreaAdapter(list)
            recyclerView.adapter = adapter
        }
    }

    /**
     * Stays null until the first list arrives, which is why the save and restore callbacks check
     * it.
     */
    private var adapter: AreaAdapter? = null
    
    override fun getLayoutRes(): Int {
        return R.layout.fragment_cenima
    }

    companion object {
        /**
         * Values for type only; they live in a different number space from the view types below
         * even though both start at 0.
         */
        var TYPE_DETAIL = 0
        var TYPE_BOOKING = 1

        /**
         * Group view types for the adapter; ordinary cinema rows use the child view type -1
         * instead.
         */
        val TYPE_HEADER_TITLE = 0
        val TYPE_HEADER_NEAR_ME = 1
        val TYPE_HEADER_AREA = 2

        fun getInstance(type: Int = TYPE_DETAIL): CenimaFragment = CenimaFragment().also { it.type = type }
    }

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return this.presenter as? IBasePresenter<IBaseView>
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The cast throws if the host activity is not a BaseActivity; the two flags are passed
        // through unchanged.
        currentLocation = (activity as BaseActivity).getMyLocation(true, true)
        // The first load may run with a null location; a later update triggers locationChanged,
        // which loads again.
        presenter.getCinema(currentLocation)
        (activity as BaseActivity).listenerLocationChange.add(listenerLocation)
    }

    /**
     * Removes the same WeakReference object added in onViewCreated, so the activity stops calling
     * back into a fragment without a view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as BaseActivity).listenerLocationChange.remove(listenerLocation)
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Before any data has arrived there is nothing to save.
        if (null != adapter) {
            adapter!!.onSaveInstanceState(outState)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Only an adapter that already exists receives the saved expand state; a later
        // showListCinema replaces it with a fresh one.
        if (null != adapter) {
            adapter!!.onRestoreInstanceState(savedInstanceState)
        }
    }

    /**
     * Holds no logic; all child binding happens in AreaAdapter.onBindChildViewHolder.
     */
    inner class CinemaHolder(itemView: View) : ChildViewHolder(itemView)
    inner class AreaHolder(itemView: View) : GroupViewHolder(itemView) {

        /**
         * Title and near-me layouts may lack ivDropdown, so the safe call skips the icon change
         * there.
         */
        override fun expand() {
            super.expand()
            itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.setImageResource(R.drawable.ic_dropdown)
        }

        override fun collapse() {
            super.collapse()
            itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.setImageResource(R.drawable.ic_zipup)
        }

        override fun setOnGroupClickListener(listener: OnGroupClickListener?) {
            super.setOnGroupClickListener(listener)
        }
    }

    inner class AreaAdapter(groups: List<AreaCinema>) :
            MultiTypeExpandableRecyclerViewAdapter<AreaHolder, CinemaHolder>(groups) {

        override fun isGroup(viewType: Int): Boolean {
            // All three header kinds count as groups, so each needs a group view holder.
            return viewType == TYPE_HEADER_NEAR_ME || viewType == TYPE_HEADER_AREA || viewType == TYPE_HEADER_TITLE
        }

        override fun isChild(viewType: Int): Boolean {
            // Only -1 marks a child row, the value getChildViewType gives to children of city
            // groups.
            return viewType == -1
        }

        override fun getGroupViewType(position: Int, group: ExpandableGroup<*>): Int {
            // A group that is not an AreaCinema falls back to the city-header layout.
            return (group as? AreaCinema)?.type ?: TYPE_HEADER_AREA
        }

        override fun getChildViewType(position: Int, group: ExpandableGroup<*>?, childIndex: Int): Int {
            // Children of the near-me group reuse the near-me type; every other child gets -1.
            return if ((group as? AreaCinema)?.type == TYPE_HEADER_NEAR_ME) TYPE_HEADER_NEAR_ME else -1
        }

        override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): AreaHolder {
            if (viewType == TYPE_HEADER_TITLE) {
                val view = parent.inflate(R.layout.item_area_title_in_list)
                return AreaHolder(view)
            }
            if (viewType == TYPE_HEADER_NEAR_ME) {
                val view = parent.inflate(R.layout.item_cinema_near_me)
                return AreaHolder(view)
            }
            // TYPE_HEADER_AREA and any unknown type fall through to the city header layout.
            val view = parent.inflate(R.layout.item_area_in_list)
            return AreaHolder(view)
        }

        override fun onBindGroupViewHolder(holder: AreaHolder, flatPosition: Int, group: ExpandableGroup<*>) {
            val type = this.getGroupViewType(flatPosition, group)
            val v = holder.itemView
            if (type == TYPE_HEADER_TITLE) {
                v.findViewById<AppCompatTextView>(R.id.tvTitleGroup).text = (group as? AreaCinema)?.title
                // A null listener keeps title rows from toggling expansion when tapped.
                holder.setOnGroupClickListener(null)
            } else if (type == TYPE_HEADER_NEAR_ME) {
                // The row already shows every nearby cinema, so, like a title, it does not expand.
                holder.setOnGroupClickListener(null)
                // Holders are recycled, so old cards must be cleared or cinemas from an earlier
                // bind would pile up.
                v.findViewById<LinearLayout>(R.id.llCinemaNearMe).removeAllViews()

                (group as? AreaCinema)?.cinemas?.forEach { cinema ->
                    val tempView = v.findViewById<LinearLayout>(R.id.llCinemaNearMe).inflate(R.layout.item_cinema_in_near_me)
                    tempView.findViewById<AppCompatImageView>(R.id.ivCinemaNearMe).loadRounded(cinema.duong_dan_anh_dai_dien?.toImageUrl())
                    tempView.findViewById<AppCompatTextView>(R.id.tvCinemaNearMeName).text = cinema.name
                    // At 10000 or more the label stays empty; 3.456 becomes "3.5 km", with
                    // Locale.ENGLISH keeping the dot as decimal separator.
                    cinema.getDistanceToCurrentLocation(currentLocation).let { km->
                        tempView.findViewById<AppCompatTextView>(R.id.tvCinemaNearMeDistance).text = when (km >= 10000) {
                            true -> ""
                            else -> "${String.format(Locale.ENGLISH,"%.1f", km)} km"
                        }
                    }

                    tempView.setOnClickListener { openCinema(cinema) }
                    v.findViewById<LinearLayout>(R.id.llCinemaNearMe).addChild(tempView)
                }

            } else {
                // City header: name, number of cinemas, and the dropdown icon whose image expand
                // and collapse switch.
                v.findViewById<AppCompatTextView>(R.id.tvAreaTitle).text = group.title
                // The unchecked cast throws for a group that is not an AreaCinema; a null cinemas
                // list shows 0.
                v.findViewById<AppCompatTextView>(R.id.tvAreaCountCinema).text = "${(group as AreaCinema).cinemas?.size ?: 0}"
                v.findViewById<AppCompatImageView>(R.id.ivDropdown).visible()
            }
        }

        override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): CinemaHolder {
            return if (viewType == TYPE_HEADER_NEAR_ME) {
                val view = parent.inflate(R.layout.item_cinema_near_me)
                CinemaHolder(view)
            } else {
                val view = parent.inflate(R.layout.item_cinema_in_list)
                CinemaHolder(view)
            }
        }

        override fun onBindChildViewHolder(holder: CinemaHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
            // Same filling as the near-me group row, for when such a group is shown as an expanded
            // child.
            if (this.getChildViewType(flatPosition, group, childIndex) == TYPE_HEADER_NEAR_ME) {
                val v = holder.itemView
                v.findViewById<LinearLayout>(R.id.llCinemaNearMe).removeAllViews()

                (group as? AreaCinema)?.cinemas?.forEach { cinema ->
                    val tempView = v.findViewById<LinearLayout>(R.id.llCinemaNearMe).inflate(R.layout.item_cinema_in_near_me)
                    tempView.findViewById<AppCompatImageView>(R.id.ivCinemaNearMe).loadRounded(cinema.duong_dan_anh_dai_dien?.toImageUrl())
                    tempView.findViewById<AppCompatTextView>(R.id.tvCinemaNearMeName).text = cinema.name
                    cinema.getDistanceToCurrentLocation(currentLocation).let { km->
                        tempView.findViewById<AppCompatTextView>(R.id.tvCinemaNearMeDistance).text = when (km >= 10000) {
                            true -> ""
                            else -> "${String.format(Locale.ENGLISH,"%.1f", km)} km"
                        }
                    }
                    tempView.setOnClickListener { openCinema(cinema) }
                    v.findViewById<LinearLayout>(R.id.llCinemaNearMe).addChild(tempView)
                }
            } else {
                // Each child row shows two cinemas side by side
                val left = childIndex * 2
                // Example: childIndex 2 reads items 4 and 5; with five items childIndex 2 finds
                // item 4 only and the right slot is empty.
                val right = left + 1

                // getOrNull returns null past the end instead of throwing, which drives the hide
                // logic below.
                val itemLeft: CinemaModel? = (group as? AreaCinema)?.items?.getOrNull(left)
                val itemRight: CinemaModel? = (group as? AreaCinema)?.items?.getOrNull(right)


                val v = holder.itemView

                // With no left cinema the whole row is emptied, hiding both slots.
                if (itemLeft == null) {
                    v.findViewById<ConstraintLayout>(R.id.clCinemaLeft).gone()
                    v.findViewById<ConstraintLayout>(R.id.clCinemaRight).gone()
                } else {
                    v.findViewById<ConstraintLayout>(R.id.clCinemaLeft).visible()

                    v.findViewById<AppCompatImageView>(R.id.ivCinemaLeft).loadRounded(itemLeft.duong_dan_anh_dai_dien?.toImageUrl())
                    v.findViewById<AppCompatTextView>(R.id.tvCinemaLeftName).text = itemLeft.name
                    itemLeft.getDistanceToCurrentLocation(currentLocation).let { km->
                        v.findViewById<AppCompatTextView>(R.id.tvCinemaLeftDistance).text = when (km >= 10000) {
                            true -> ""
                            else -> "${String.format(Locale.ENGLISH,"%.1f", km)} km"
                        }
                    }
                    // Rebinding sets a new listener, so a recycled card opens the cinema it now
                    // shows.
                    v.findViewById<ConstraintLayout>(R.id.clCinemaLeft).click {
                        openCinema(itemLeft)
                    }

                }
                if (itemRight == null) {
                    // INVISIBLE rather than GONE keeps the right slot's space, so a lone left card
                    // keeps its position and width.
                    v.findViewById<ConstraintLayout>(R.id.clCinemaRight).invisible()
                } else {
                    v.findViewById<ConstraintLayout>(R.id.clCinemaRight).visible()

                    v.findViewById<AppCompatImageView>(R.id.ivCinemaRight).loadRounded(itemRight.duong_dan_anh_dai_dien?.toImageUrl())
                    v.findViewById<AppCompatTextView>(R.id.tvCinemaRightName).text = itemRight.name
                    itemRight.getDistanceToCurrentLocation(currentLocation).let { km->
                        v.findViewById<AppCompatTextView>(R.id.tvCinemaRightDistance).text = when (km >= 10000) {
                            true -> ""
                            else -> "${String.format(Locale.ENGLISH,"%.1f", km)} km"
                        }
                    }
                    v.findViewById<ConstraintLayout>(R.id.clCinemaRight).click {
                        openCinema(itemRight)
                    }

                }
            }
        }
    }

    /**
     * Booking mode first records the selection with Tracking and then opens the booking screen;
     * any other type opens the cinema's detail page.
     */
    private fun openCinema(cinema: CinemaModel) {
        when (type) {
            TYPE_BOOKING -> {
                Tracking.share().selectTheater(context, cinema.cinemaId, cinema.name)
                openFragment(BookByCinemaFragment.getInstance(cinema))
            }
            else -> {
                openFragment(CenimaDetailFragment.getInstance(cinema))
            }
        }
    }

    /**
     * The same WeakReference instance is added in onViewCreated and removed in onDestroyView, so
     * removal matches that exact object. The fragment's field locationChanged keeps the lambda
     * reachable. Each update stores the new location and reloads the cinema list.
     */
    private val locationChanged: (Location?) -> Unit = {
        currentLocation = it
        presenter.getCinema(it)
    }
    private val listenerLocation: WeakReference<(Location?) -> Unit> = WeakReference(locationChanged)
}

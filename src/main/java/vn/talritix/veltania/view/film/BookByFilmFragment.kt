/*
 * Shows one film's showtimes, grouped by cinema, under a horizontal strip of show dates. The film
 * is either passed in whole or loaded by id through the presenter, which then calls showFilmModel.
 * showDataFilm builds the views and asks for the show dates. showShowDates picks the earliest date
 * and requests its showtimes, and showTimeBooking turns them into an expandable list, filtered by
 * the chosen area. Changing the date, refreshing or a location update reloads the times for the
 * selected date. Tapping a time opens seat selection, or the login screen, if the show is not yet
 * locked.
 */
package vn.talritix.veltania.view.film

import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import vn.talritix.veltania.helper.extension.load
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseActivity
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.addChild
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.getColor
import vn.talritix.veltania.helper.extension.px
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.inflate
import vn.talritix.veltania.helper.extension.toStringFormat
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.helper.view.BetaHorizScrollview
import vn.talritix.veltania.helper.view.ItemTimeBooking
import vn.talritix.veltania.helper.view.TopCropImageView
import vn.talritix.veltania.model.CinemaProvinceModel
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.GroupFilmBooking
import vn.talritix.veltania.model.ShowModel
import vn.talritix.veltania.view.auth.LoginFragment

class BookByFilmFragment : BaseFragment(), BookByFilmContractor.View,ItemTimeBooking.TimeSelectListener {



    /**
     * Keeps the full, unfiltered list in listBooking so that a later area change can re-filter it
     * without fetching again. With an area selected, only groups whose cinemaId appears in its
     * listCinema are kept. If listCinema is null, the `== true` test fails for every group and the
     * list shows empty. With no area, the whole list is used.
     */
    override fun showTimeBooking(listTime: List<GroupFilmBooking>) {
        activity?.runOnUiThread {
            this.listBooking = listTime
            this.adapter = selectedArea?.let { selectArea ->
                BookAdapter(listTime.filter { time ->
                    selectArea.listCinema?.any { it.cinemaId == time.cinemaId } == true
                })
            }?:BookAdapter(listTime)
            // A fresh adapter is set each time, so expansion resets to the first cinema being
            // open, as set in BookAdapter's init.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            this.adapter?.notifyDataSetChanged()
        }
    }
    private val presenter = BookByFilmPresenter()
    /**
     * When false, showDataFilm hides the film detail button.
     */
    private var isShowOpenDetail = true
    /**
     * Assigned only in showDataFilm, so showShowDates and onRefresh must not run before it.
     */
    private lateinit var dateAdapter: DateAdapter
    private var adapter: BookAdapter? = null
    /**
     * Each factory sets only one of film or filmId; onViewCreated loads the model when only the id
     * is set.
     */
    private var film: FilmModel? = null
    private var filmId: String? = null
    /**
     * The latest showtime list from the presenter, before any area filter is applied.
     */
    private var listBooking: List<GroupFilmBooking> = emptyList()
    /**
     * Passed to every showtime request and used for the distance shown on each cinema header.
     */
    private var currentLocation : Location? = null
    /**
     * Null means every area; the area picker sets it.
     */
    var selectedArea : CinemaProvinceModel? = null

    /**
     * The index is reset before the new list goes in, so it never points past a shorter list.
     * Calendar is Comparable, so sorted() puts the earliest date at index 0, and that date's times
     * are loaded.
     */
    override fun showShowDates(dates: List<Calendar>) {
        dateAdapter.selectedIndex = 0
        this.dateAdapter.showDates = dates.sorted()
        activity?.runOnUiThread { dateAdapter.notifyDataSetChanged() }
        // With no dates, nothing is requested and the previous showtime list stays on screen.
        if (dates.isNotEmpty()) film?.let { presenter.getTimeBooking(it, dateAdapter.showDates[0], currentLocation) }
    }

    /**
     * Reached when the film was loaded by id. The view setup runs on the UI thread because it
     * touches views.
     */
    override fun showFilmModel(film: FilmModel) {
        this.film = film
        activity?.runOnUiThread {
            showDataFilm()
        }
    }

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        // The as? cast can check only the raw interface; the type argument is unchecked.
        return presenter as? IBasePresenter<IBaseView>
    }

    /**
     * Reloads the showtimes for the date currently selected in the strip. It does nothing until
     * there are dates and a film.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (dateAdapter.showDates.isNotEmpty()) film?.let {
            presenter.getTimeBooking(
                it,
                dateAdapter.showDates[dateAdapter.selectedIndex],
                currentLocation
            )
        }
    }

    companion object {
        /**
         * Builds the screen from a full model, so onViewCreated goes straight to showDataFilm
         * without a load.
         */
        fun getInstance(film: FilmModel): BookByFilmFragment {
            val fragment = BookByFilmFragment()
            fragment.film = film
            return fragment
        }

        /**
         * Builds the screen from an id; the model is fetched by the presenter in onViewCreated.
         */
        fun getInstance(filmId: String, isShowOpenDetail: Boolean = true): BookByFilmFragment {
            val fragment = BookByFilmFragment()
            fragment.filmId = filmId
            fragment.isShowOpenDetail = isShowOpenDetail
            return fragment
        }
    }

    /**
     * Fills the header from the film and wires both lists. It reads the activity's location first,
     * so the first showtime request already carries it. The type line reads, for example, "Action
     * | 120 " followed by the minute string, or " | 0 " when genre and duration are null.
     */
    private fun showDataFilm() {
        requireView().findViewById<AppCompatTextView>(R.id.btnFilmDetail).visible(isShowOpenDetail)
        currentLocation = (activity as BaseActivity).getMyLocation(true,true)
        film?.filmPosterUrl?.let {url->
            requireView().findViewById<TopCropImageView>(R.id.ivBanner).load(url)
        }
        film?.name?.let {filmName->
            requireView().findViewById<AppCompatTextView>(R.id.tvFilmTitle).text = filmName
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvFilmType).text = "${film?.filmGenner ?: ""} | ${film?.duration ?: 0} ${R.string.minute.getString()}"
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        this.requireView().findViewById<RecyclerView>(R.id.recyclerDate).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Picking a date reloads that date's showtimes with the current location; the area filter
        // is applied again when they arrive in showTimeBooking.
        this.dateAdapter = DateAdapter(onDateChanged = { date ->
            this.film?.let { presenter.getTimeBooking(it, date,currentLocation) }
        })
        this.requireView().findViewById<RecyclerView>(R.id.recyclerDate).adapter = dateAdapter
        // Starts from whatever list is cached, which is empty on first display, until
        // showTimeBooking replaces it.
        adapter = BookAdapter(listBooking)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Only a film with a group id loads dates, listens for location changes and gets a working
        // area picker. Without one, the lists stay empty.
        film?.filmGroupId?.let { groupId ->
            presenter.getShowDates(groupId)
            (activity as BaseActivity).listenerLocationChange.add(listenerLocation)

            requireView().findViewById<LinearLayout>(R.id.llSelectArea)?.setOnClickListener {
                this.openFragment( SelectCenimaByAreaFragment.getInstance { selectArea ->
                    selectedArea = selectArea
                    // Filters the cached list with the same rule as showTimeBooking. A null area
                    // from the picker gives back the full list and the "All" title.
                    val listData = selectedArea?.let { area ->
                        listBooking.filter {
                            area.listCinema?.any { ca -> ca.cinemaId == it.cinemaId } == true
                        }
                    }?:listBooking
                    activity?.runOnUiThread {
                        requireView().findViewById<AppCompatTextView>(R.id.tvTitleArea).text = selectArea?.cityName ?: R.string.All.getString()
                        this.adapter = BookAdapter(listData)
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                        this.adapter?.notifyDataSetChanged()
                    }

                })
            }
        }
    }
    /**
     * What goes into the activity's location listener list is this WeakReference, not the lambda
     * itself, which locationChanged holds; it is taken out when the view goes. On each location
     * update the new position is stored and the showtimes for the
     * selected date are reloaded.
     */
    private val locationChanged : (location : Location?) ->Unit = {location->
        currentLocation = location
        onRefresh()
    }
    /**
     * The same instance is handed to remove, so removal in onDestroyView matches the entry by
     * identity.
     */
    private val listenerLocation : WeakReference<(location : Location?) ->Unit> = WeakReference(locationChanged)

    override fun onDestroyView() {
        // Unregisters so that location updates stop reaching a fragment whose view is gone.
        super.onDestroyView()
        (activity as BaseActivity).listenerLocationChange.remove(listenerLocation)
    }
    /**
     * Each group is one cinema (GroupFilmBooking) and each child is one film format from its
     * listFilm. The init marks the first group as expanded, so the first cinema opens on display.
     */
    inner class BookAdapter(notifes: List<GroupFilmBooking>) : ExpandableRecyclerViewAdapter<CinemaHolder, TimeHolder>(notifes) {
        init {
            this.expandableList?.expandedGroupIndexes?.let {expandedArray->
                if (expandedArray.isNotEmpty()){
                    expandedArray[0] = true
                }
            }
        }


        override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): CinemaHolder {
            return CinemaHolder(parent.inflate(R.layout.item_area_in_list))
        }

        override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): TimeHolder {
            return TimeHolder(parent.inflate(R.layout.item_time_booking_of_cinema))
        }

        /**
         * Clears the recycled row before binding, because the time row is rebuilt from scratch on
         * every bind. Shows are sorted by startDate, with null dates first and an empty time
         * label. Each ShowModel gets the format name copied in before it goes to ItemTimeBooking,
         * with this fragment as the listener. The seat label is totalSeat minus seatSolded: for
         * example, 100 and 30 give "70 " plus the string, and a null totalSeat gives 0.
         */
        override fun onBindChildViewHolder(holder: TimeHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
            holder.itemView.apply {
                this.findViewById<ConstraintLayout>(R.id.viewItemTimeRoot).setBackgroundColor(
                    android.R.color.transparent.getColor())
                findViewById<LinearLayout>(R.id.listTimeMorning).removeAllViews()
                findViewById<BetaHorizScrollview>(R.id.morningScroll).visible()
                val film = (group as GroupFilmBooking).listFilm[childIndex]
                findViewById<AppCompatTextView>(R.id.tvTypeFilm).text = film.filmFormatName
                film.listShow?.sortedBy { it.startDate }?.forEach {
                        it.filmFormat = film.filmFormatName
                        val timeView = ItemTimeBooking(context, it.startDate?.toStringFormat("HH:mm")?:"", "${it.totalSeat?.minus(it.seatSolded ?: 0) ?: 0} ${R.string.empty.getString()}", it, this@BookByFilmFragment.film, this@BookByFilmFragment)
                        // The first time gets right padding only; the others get 5 on both sides,
                        // so the row starts flush.
                        if (findViewById<LinearLayout>(R.id.listTimeMorning).childCount==0){
                            timeView.findViewById<ConstraintLayout>(R.id.viewTimeRoot).setPadding(0,0, 5.px,0)

                        }else{
                            timeView.findViewById<ConstraintLayout>(R.id.viewTimeRoot).setPadding(5.px,0, 5.px,0)
                        }
                        findViewById<LinearLayout>(R.id.listTimeMorning).addChild(timeView)
                }
                // A format with no shows hides its scroll row entirely.
                if (findViewById<LinearLayout>(R.id.listTimeMorning).childCount <=0){
                    findViewById<BetaHorizScrollview>(R.id.morningScroll).gone()
                }
                // The divider shows under every child but the last: with 3 children, indexes 0 and
                // 1 show it and index 2 does not.
                findViewById<View>(R.id.bottomLine).visible(childIndex < group.itemCount -1)

            }
        }

        /**
         * Prints the distance to one decimal with " km", so 3.456 shows as "3.5 km". Values of
         * 10000F and above hide the label. The arrow icon is set from the current expansion state,
         * matching the icons that CinemaHolder sets.
         */
        override fun onBindGroupViewHolder(holder: CinemaHolder, flatPosition: Int, group: ExpandableGroup<*>) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvAreaTitle).text = (group as GroupFilmBooking).cinemaName
            if (group.getDistanceToCurrentLocation(currentLocation) >= 10000F){
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvAreaCountCinema).gone()
            }else{
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvAreaCountCinema).visible()
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvAreaCountCinema).text = String.format(Locale.ENGLISH,"%.1f", group.getDistanceToCurrentLocation(currentLocation) )+" km"
            }
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.setImageResource(if (isGroupExpanded(flatPosition))R.drawable.ic_dropdown else R.drawable.ic_zipup)
        }
    }
    /**
     * Keeps the arrow in step when the user toggles a group, since bind sets it only when the row
     * is bound.
     */
    inner class CinemaHolder(itemView: View) : GroupViewHolder(itemView) {
        override fun expand() {
            super.expand()
            itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.setImageResource(R.drawable.ic_dropdown)
        }

        override fun collapse() {
            super.collapse()
            itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.setImageResource(R.drawable.ic_zipup)
        }

    }
    inner class TimeHolder(itemView: View) : ChildViewHolder(itemView)
    /**
     * A sectioned layout of the same data: sections are cinemas, items are film formats, and there
     * are no footers.
     */
    inner class BookByFilmAdapter(val  films : List<GroupFilmBooking>) : SectionedRecyclerViewAdapter<SectionedViewHolder>() {
        override fun getSectionCount(): Int {
            return films.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
            // -2 is the section header view type
            return SectionHolder(if (viewType==-2) parent.inflate(R.layout.item_area_in_list) else parent.inflate(R.layout.item_time_booking_of_cinema))
        }

        /**
         * One row for each film format of the cinema in that section.
         */
        override fun getItemCount(section: Int): Int {
            return this.films[section].listFilm.size
        }

        /**
         * Uses the same distance rule as BookAdapter's group header, computing the distance once.
         */
        override fun onBindHeaderViewHolder(holder: SectionedViewHolder, section: Int, expanded: Boolean) {
            val area = films[section]
            holder.itemView.apply {
                findViewById<AppCompatTextView>(R.id.tvAreaTitle).text = area.cinemaName
                val distanceToCurrentLocation = area.getDistanceToCurrentLocation(currentLocation)
                if (distanceToCurrentLocation >= 10000F){
                    findViewById<AppCompatTextView>(R.id.tvAreaCountCinema).gone()
                }else{
                    findViewById<AppCompatTextView>(R.id.tvAreaCountCinema).visible()
                    findViewById<AppCompatTextView>(R.id.tvAreaCountCinema).text = String.format(Locale.ENGLISH,"%.1f", distanceToCurrentLocation )+" km"
                }
            }
        }

        /**
         * Binds a row the same way as BookAdapter's child rows, reading the format by its position
         * within the section.
         */
        override fun onBindViewHolder(holder: SectionedViewHolder, section: Int, relativePosition: Int, absolutePosition: Int) {
            holder.itemView.apply {
                this.findViewById<ConstraintLayout>(R.id.viewItemTimeRoot).setBackgroundColor(
                   android.R.color.transparent.getColor())
                findViewById<LinearLayout>(R.id.listTimeMorning).removeAllViews()
                findViewById<BetaHorizScrollview>(R.id.morningScroll).visible()

                val film = films[section].listFilm[relativePosition]
                findViewById<AppCompatTextView>(R.id.tvTypeFilm).text = film.filmFormatName
                film.listShow?.sortedBy { it.startDate }?.forEach {
                    it.filmFormat = film.filmFormatName
                    val timeView = ItemTimeBooking(context, it.startDate?.toStringFormat("HH:mm")?:"", "${it.totalSeat?.minus(it.seatSolded ?: 0) ?: 0} ${R.string.empty.getString()}", it, this@BookByFilmFragment.film, this@BookByFilmFragment)
                    if (findViewById<LinearLayout>(R.id.listTimeMorning).childCount==0){
                        timeView.findViewById<ConstraintLayout>(R.id.viewTimeRoot).setPadding(0,0, 5.px,0)
                    }else{
                        timeView.findViewById<ConstraintLayout>(R.id.viewTimeRoot).setPadding(5.px,0, 5.px,0)
                    }
                    findViewById<LinearLayout>(R.id.listTimeMorning).addChild(timeView)
                }
                if (findViewById<LinearLayout>(R.id.listTimeMorning).childCount <=0){
                    findViewById<BetaHorizScrollview>(R.id.morningScroll).gone()
                }


                // The divider hides on the last format of each section.
                findViewById<View>(R.id.bottomLine).visible(relativePosition < films[section].listFilm.size -1)
            }
        }

        override fun onBindFooterViewHolder(holder: SectionedViewHolder, section: Int) {
        }

        /**
         * Footers are off, so the empty footer bind has nothing to draw.
         */
        override fun showFooters(): Boolean {
            return false
        }


    }
    inner class SectionHolder(view: View) : SectionedViewHolder(view)


    override fun getLayoutRes(): Int {
        return R.layout.fragment_bookbyfilm
    }

    override fun isShowToolbar(): Boolean {
        return false;
    }

    /**
     * The detail button opens by model when one is present, otherwise by id. Without a model,
     * showDataFilm waits for showFilmModel after the presenter load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.requireView().findViewById<AppCompatTextView>(R.id.btnFilmDetail).click {
            if (film!=null) openFragment(FilmDetailFragment.getInstance(film!!))
            else this.filmId?.let {
                openFragment(FilmDetailFragment.getInstance(it))
            }

        }
        if (film==null){
            filmId?.let {
                presenter.getFilmModel(it)
            }
        }else{
            showDataFilm()
        }

    }

    /**
     * The film argument, supplied by ItemTimeBooking, shadows the field. A show is bookable only
     * if it starts later than now plus timeToLock minutes: with timeToLock 15, that means more
     * than 900000 ms from now. A logged-in user is tracked and sent to seat selection, anyone else
     * to login, and a locked show only gets a notice.
     */
    override fun onTimeSelected(time: ShowModel?, film: FilmModel?) {
        if (time == null || time.startDate == null) return
        if (time.startDate!!.time > System.currentTimeMillis()+(time.timeToLock*60*1000)) {
            if (Global.share().isLogin()){
                Tracking.share().selectShowtimeComplete(context,film?.cinemaId,film?.cinemaName,film?.filmId,film?.name,time.startDate,time.startDate)
                openFragment(SelectChairFragment.getInstance(time,film))
            }else{
                openFragment(LoginFragment())
            }

        } else showNotice(getString(R.string.time_booking_is_expried))
    }

    /**
     * Saves the adapter's expansion state into the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        adapter?.onSaveInstanceState(outState)
    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Applies to whichever adapter exists at this point. When the film was passed in,
        // showDataFilm has already built one in onViewCreated, but any later showTimeBooking
        // replaces it and its restored state.
        adapter?.onRestoreInstanceState(savedInstanceState)
    }


}

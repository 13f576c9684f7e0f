/*
 * Shows one cinema's showtimes: a horizontal strip of show dates above a sectioned list with a
 * header per film and a row per film format, each row holding a time chip per show. With only a
 * cinema id, the presenter fetches the cinema first and showCinemaDetail then calls showData; with
 * a full cinema, showData runs from onViewCreated. showData builds both adapters and requests the
 * show dates, whose arrival selects the earliest date and requests its films. Choosing a date or
 * refreshing requests films again. Tapped chips come back through onTimeSelected, which checks the
 * lock window and login before opening seat selection.
 */
package vn.talritix.veltania.view.film

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_bookbycinema.*
import kotlinx.android.synthetic.main.item_film_in_cinema.view.*
import kotlinx.android.synthetic.main.item_time_booking_of_cinema.view.*

import vn.talritix.veltania.helper.extension.load

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.addChild
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.getPx
import vn.talritix.veltania.helper.extension.inflate
import vn.talritix.veltania.helper.extension.toStringFormat
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.helper.support.TrailerPlayActivity
import vn.talritix.veltania.helper.view.ItemTimeBooking
import vn.talritix.veltania.model.CinemaModel
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.ShowModel
import vn.talritix.veltania.view.auth.LoginFragment

class BookByCinemaFragment : BaseFragment(), BookByCinemaContractor.View,
    ItemTimeBooking.TimeSelectListener {
    private val presenter = BookByCinemaPresenter()

    companion object {
        // Either a full cinema or just its id is enough; with only the id, onViewCreated asks the
        // presenter for the cinema before anything is shown.
        fun getInstance(cinema: CinemaModel?, cinemaId: String? = null): BookByCinemaFragment {
            return BookByCinemaFragment().also {
                it.cinema = cinema
                it.cinemaId = cinemaId
            }
        }
    }

    private var cinema: CinemaModel? = null
    private var cinemaId: String? = null

    /**
     * The result is switched to the UI thread because showData touches views and creates the
     * adapters.
     */
    override fun showCinemaDetail(cinema: CinemaModel) {
        this.cinema = cinema
        activity?.runOnUiThread {
            showData()
        }
    }

    override fun getViewContext(): Context? = context
    private lateinit var adapter: BookByCinemaAdapter
    /**
     * A new adapter replaces the old one on every result rather than updating it in place.
     */
    override fun showListFilm(films: List<FilmModel>) {
        adapter = BookByCinemaAdapter(films)
        recyclerView.adapter = adapter
    }

    /**
     * The dates are sorted ascending and the index is reset, so the earliest date is selected. For
     * an empty list no films are requested, and the previous film list stays on screen.
     */
    override fun showShowDates(dates: List<Calendar>) {
        dateAdapter.selectedIndex = 0
        dateAdapter.showDates = dates.sorted()
        activity?.runOnUiThread { dateAdapter.notifyDataSetChanged() }
        if (dates.isNotEmpty())
            presenter.getListFilm(dateAdapter.showDates[0], cinema?.cinemaId.orEmpty())
    }

    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>

    override fun onRefresh() {
        super.onRefresh()
        // Skipped until the cinema and its show dates have arrived, since selectedIndex would index
        // an empty list.
        if (::dateAdapter.isInitialized && dateAdapter.showDates.isNotEmpty())
            // Unlike the other film requests, this one falls back to the bare cinemaId when the
            // cinema object is missing.
            presenter.getListFilm(
                dateAdapter.showDates[dateAdapter.selectedIndex],
                cinema?.cinemaId ?: cinemaId.orEmpty()
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The early return defers showData until showCinemaDetail arrives; with neither a cinema
        // nor an id, nothing is loaded.
        if (cinema == null) {
            // Need load cinema detail
            cinemaId?.let {
                presenter.getCinemaDetail(it)
            }
            return
        }
        showData()
    }

    private lateinit var dateAdapter: DateAdapter
    /**
     * dateAdapter is created here, so onRefresh and showShowDates depend on this having run. The
     * lambda requests films for whatever date it receives.
     */
    private fun showData() {
        tvFilmTitle.text = cinema?.name
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerDate.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        dateAdapter = DateAdapter { presenter.getListFilm(it, cinema?.cinemaId.orEmpty()) }
        recyclerDate.adapter = dateAdapter

        // An empty adapter keeps the list blank until showListFilm delivers films.
        adapter = BookByCinemaAdapter(emptyList())
        recyclerView.adapter = adapter

        // Show dates are requested only when the cinema carries an id.
        cinema?.cinemaId?.let {
            presenter.getShowDate(it)
        }
    }

    /**
     * A null show or start date is ignored. Booking closes timeToLock minutes before the start:
     * with timeToLock 15, the start must be more than 900000 ms from now, so a show starting in 10
     * minutes gets the expired notice.
     */
    override fun onTimeSelected(time: ShowModel?, film: FilmModel?) {
        val startDate = time?.startDate ?: return
        val isValidTime =
            startDate.time > System.currentTimeMillis() + time.timeToLock * 60 * 1000
        if (isValidTime) {
            // Logged-in users are tracked and sent to seat selection. Everyone else is sent to the
            // login screen instead.
            if (Global.share().isLogin()) {
                Tracking.share().selectShowtimeComplete(
                    context,
                    film?.cinemaId,
                    film?.cinemaName,
                    film?.filmId,
                    film?.name,
                    time.startDate,
                    time.startDate
                )
                openFragment(SelectChairFragment.getInstance(time, film))
            } else {
                openFragment(LoginFragment())
            }
        } else {
            val msg = getString(R.string.time_booking_is_expried)
            showNotice(msg)
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_bookbycinema
    override fun isShowToolbar(): Boolean = false
    /**
     * Each FilmModel is a section with a header. Its listFilm entries, one per format, are the
     * rows, and footers are turned off.
     */
    inner class BookByCinemaAdapter(var films: List<FilmModel>) :
        SectionedRecyclerViewAdapter<SectionedViewHolder>() {
        override fun getSectionCount(): Int = films.size

        override fun getItemCount(section: Int): Int = films[section].listFilm.size

        override fun onBindHeaderViewHolder(
            holder: SectionedViewHolder,
            section: Int,
            expanded: Boolean
        ) {
            holder.itemView.apply {
                val item = films[section]

                ivBanner.load(item.mainPosterUrl)
                tvFilmTitle.text = item.name
                tvFilmDuration.text =
                    "${item.duration} ${vn.talritix.veltania.helper.extension.getString(R.string.minute)}"
                tvFilmType.text = item.filmGenner.orEmpty()
                ivIsHot.visible(item.isHot)
                ivIsHot2.visible(item.isHot)
                // A missing age label hides the badge. Labels are matched case-insensitively, and
                // unknown ones fall back to the P icon.
                if (item.filmRestrictAgeName.isNullOrEmpty()) {
                    ivTypeAge.gone()
                } else {
                    ivTypeAge.visible()
                    when (item.filmRestrictAgeName?.toLowerCase()) {
                        "p" -> ivTypeAge.setImageResource(R.drawable.ic_age_p)
                        "c13" -> ivTypeAge.setImageResource(R.drawable.ic_age_c_13)
                        "c16" -> ivTypeAge.setImageResource(R.drawable.c_16)
                        "c18" -> ivTypeAge.setImageResource(R.drawable.ic_age_c_18)
                        else -> ivTypeAge.setImageResource(R.drawable.ic_age_p)
                    }
                }
                // fillSTT is shown only above the first film's header.
                if (section == 0) {
                    fillSTT.visible()
                } else fillSTT.gone()
                // The safe call means a header without this button simply gets no listener. The
                // film's trailerURL is passed under the "trailerId" extra.
                btnPlayTrailer?.setOnClickListener {
                    val intent = Intent(activity, TrailerPlayActivity::class.java)
                    intent.putExtra("trailerId", item.trailerURL)
                    activity?.startActivity(intent)

                }
            }
        }

        override fun onBindFooterViewHolder(holder: SectionedViewHolder, section: Int) {

        }

        override fun showFooters(): Boolean = false

        /**
         * Every view type other than the header gets the time-row layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
            // -2 is the section header view type
            val view = if (viewType == -2) {
                parent.inflate(R.layout.item_film_in_cinema)
            } else {
                parent.inflate(R.layout.item_time_booking_of_cinema)
            }

            return SectionHolder(view)
        }

        override fun onBindViewHolder(
            holder: SectionedViewHolder,
            section: Int,
            relativePosition: Int,
            absolutePosition: Int
        ) {
            holder.itemView.apply {
                // Holders are recycled, so the chips left from a previous binding must be cleared
                // or they would pile up.
                listTimeMorning.removeAllViews()
                morningScroll.visible()

                val item = films[section].listFilm[relativePosition]
                tvTypeFilm.text = item.filmFormatName

                // Shows are ordered by start time. Each show is stamped with its row's format name
                // before it is handed to a chip.
                item.listShow?.sortedBy { it.startDate }?.forEach { showItem ->
                    showItem.filmFormat = item.filmFormatName
                    // The seat label is free seats plus a string resource. For example, totalSeat
                    // 120 with seatSolded 45 gives "75 …". A null total gives 0, and a null sold
                    // count counts as 0.
                    val itemTimeBooking = ItemTimeBooking(
                        context,
                        showItem.startDate?.toStringFormat("HH:mm").orEmpty(),
                        "${if (showItem.totalSeat == null) 0 else showItem.totalSeat!! - (showItem.seatSolded ?: 0)} ${vn.talritix.veltania.helper.extension.getString(R.string.empty)}",
                        showItem,
                        films[section],
                        this@BookByCinemaFragment
                    )
                    // The first chip has no left padding, so it lines up with the row's start
                    // edge. Later chips get 5.getPx() on both sides.
                    if (listTimeMorning.childCount == 0) {
                        itemTimeBooking.findViewById<ConstraintLayout>(R.id.viewTimeRoot)
                            .setPadding(0, 0, 5.getPx(), 0)
                    } else {
                        itemTimeBooking.findViewById<ConstraintLayout>(R.id.viewTimeRoot)
                            .setPadding(5.getPx(), 0, 5.getPx(), 0)
                    }

                    listTimeMorning.addChild(itemTimeBooking)

                }
                // A format with no shows (null or empty listShow) hides its whole scroll row.
                if (listTimeMorning.childCount <= 0) {
                    morningScroll.gone()
                }
                // The divider separates formats within a film. With 3 formats it shows under
                // positions 0 and 1 but not under 2.
                bottomLine.visible(relativePosition < films[section].listFilm.size - 1)
            }
        }
    }

    /**
     * This is a plain holder; binding reaches its views through synthetic accessors on itemView.
     */
    inner class SectionHolder(view: View) : SectionedViewHolder(view)
}

/*
 * Shows a film's detail screen as one list whose first row is a header built from the current film
 * and whose later rows show up to three related events. The fragment starts either with a full
 * film model or with only an id. In both cases the presenter fetches the film detail;
 * showFilmDetail stores it, redraws the header and then requests the film's events, which arrive
 * in showListEvent. The adapter reads the shared film and listEvents fields at bind time, so each
 * update stores the new value first and then notifies the adapter.
 */
package vn.talritix.veltania.view.film

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.talritix.veltania.helper.extension.load
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.getString as getResString
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.share
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.helper.support.TrailerPlayActivity
import vn.talritix.veltania.helper.view.JustifiedTextView
import vn.talritix.veltania.helper.view.TopCropImageView
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.view.event.EventDetailFragment
import vn.talritix.veltania.view.event.EventFragment

class FilmDetailFragment : BaseFragment(), FilmDetailContractor.View {
    companion object {
        /**
         * Builds the fragment from a film already loaded; checkShowBuy stays false, so showData
         * will hide buy and show share.
         */
        fun getInstance(film: FilmModel): FilmDetailFragment {
            return FilmDetailFragment().apply {
                this.film = film
            }
        }

        /**
         * Builds the fragment from an id only, and the film is fetched in onViewCreated. With
         * checkShowBuy true, the buy and share buttons are shown one at a time, chosen by hasShow.
         */
        fun getInstance(filmId: String, checkShowBuy: Boolean = false): FilmDetailFragment {
            return FilmDetailFragment().apply {
                this.filmId = filmId
                this.checkShowBuy = checkShowBuy
            }
        }
    }


    /**
     * The current film, read by the adapter and the click handlers; it is null until set by
     * getInstance or by showFilmDetail.
     */
    private var film: FilmModel? = null
    private var checkShowBuy = false
    private var filmId: String? = null
    override fun getLayoutRes(): Int {
        return R.layout.fragment_filmdetail
    }

    private val presenter = FilmDetailPresenter()

    /**
     * The as? cast gives null when the presenter is not an IBasePresenter at all.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    private lateinit var adapter: Adapter
    /**
     * Events for the rows after the header; it starts empty, so getItemCount is 1 and only the
     * header shows.
     */
    private var listEvents: List<NewsModel> = emptyList()

    override fun isShowToolbar(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatButton>(R.id.btnShare)?.setOnClickListener {
            // Uses the group id if there is one, else the film id, and does nothing when neither
            // is set, as before the film has loaded.
            val groupId = film?.filmGroupId ?: film?.filmId ?: return@setOnClickListener
            "https://cinema.example/chi-tiet-phim.htm?gf=$groupId".share(
                getResString(R.string.share),
                activity ?: return@setOnClickListener
            )
        }

        view.findViewById<AppCompatButton>(R.id.btnBuy)?.click {
            // The tracking call runs before the id check, so a tap is recorded even when no id
            // exists and nothing opens.
            Tracking.share().selectMovie(context, film?.filmId, film?.name)
            val groupId = film?.filmGroupId ?: film?.filmId ?: return@click
            openFragment(BookByFilmFragment.getInstance(groupId, false))
        }

        // Both buttons stay hidden until showData can judge them from the loaded film.
        requireView().findViewById<AppCompatButton>(R.id.btnShare)?.gone()
        requireView().findViewById<AppCompatButton>(R.id.btnBuy)?.gone()

        // With a full film, events are requested and the list is built at once, and showData also
        // refetches the detail by filmId. With only an id, the list is built later, from
        // showFilmDetail.
        film?.let {
            presenter.getListEventOfFilm(it)
            showData(true)
        } ?: run {
            filmId?.let { presenter.getFilmDetail(it) }
        }
    }

    /**
     * The first call, when there is no adapter yet, sets up the list, the layout manager and the
     * back button, and only then may refetch the detail. Later calls only rebind row 0, so the
     * header shows the new film.
     */
    private fun showData(needLoadData: Boolean = false) {
        requireView().apply {
            // Example: checkShowBuy true and hasShow true shows buy and hides share; hasShow false
            // or null hides buy and shows share; checkShowBuy false always hides buy and shows
            // share.
            findViewById<AppCompatButton>(R.id.btnBuy)?.visible(if (checkShowBuy) film?.hasShow == true else false)

            findViewById<AppCompatButton>(R.id.btnShare)?.visible(
                if (checkShowBuy) film?.hasShow != true else true
            )
            if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
                adapter = Adapter()
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    LinearLayoutManager(this@FilmDetailFragment.context)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                findViewById<AppCompatImageView>(R.id.btnBack).setOnClickListener { back() }
                // Only onViewCreated passes true, so when showFilmDetail calls showData the detail
                // is not fetched again and the calls do not loop.
                if (needLoadData) {
                    film?.filmId?.let { presenter.getFilmDetail(it) }
                }
            } else {
                findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemChanged(0)
            }
        }
    }


    /**
     * The list is stored before the notification, which runs on the UI thread, so the rebind reads
     * the new events.
     */
    override fun showListEvent(listEvents: List<NewsModel>) {
        this.listEvents = listEvents
        activity?.runOnUiThread { adapter.notifyDataSetChanged() }
    }

    /**
     * Every detail response leads to an event request. When the fragment started with a film,
     * events are therefore requested both here and in onViewCreated.
     */
    override fun showFilmDetail(film: FilmModel) {
        this.film = film
        activity?.runOnUiThread { showData() }
        presenter.getListEventOfFilm(film)
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        /**
         * Position 0 is the header; any other position is an event at index position - 1.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0)
                TYPE_HEADER
            else
                TYPE_EVENT
        }

        /**
         * Header is 0 and event is 1; onBindViewHolder and onCreateViewHolder both compare against
         * these values.
         */
        private var TYPE_HEADER = 0
        private val TYPE_EVENT = 1

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (getItemViewType(position) == TYPE_HEADER) {
                holder.itemView.apply {
                    findViewById<AppCompatImageView>(R.id.ivPoster).load(film?.mainPosterUrl?.toImageUrl())
                    findViewById<TopCropImageView>(R.id.ivBanner).load(film?.filmPosterUrl?.toImageUrl())
                    findViewById<AppCompatImageView>(R.id.btnPlay).setOnClickListener {
                        val intent = Intent(activity, TrailerPlayActivity::class.java)
                        intent.putExtra("trailerId", film?.trailerURL)
                        activity?.startActivity(intent)
                    }
                    findViewById<AppCompatTextView>(R.id.tvFilmTitle).text = film?.name
                    // The format label shows in parentheses only when it is non-empty, so "2D" is
                    // shown as "(2D)".
                    if (TextUtils.isEmpty(film?.filmFormatName)) {
                        findViewById<AppCompatTextView>(R.id.tvFilmTypeSub).gone()
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvFilmTypeSub).visible()
                        findViewById<AppCompatTextView>(R.id.tvFilmTypeSub).text =
                            "(${film?.filmFormatName})"
                    }
                    // The age notice shows for any non-empty rating other than "P", with every "C"
                    // removed first, so "C18" fills age_notice with "18".
                    if (film?.filmRestrictAgeName?.isNotEmpty() == true && film?.filmRestrictAgeName != "P") {
                        findViewById<AppCompatTextView>(R.id.tvNotive).visible()
                        findViewById<AppCompatTextView>(R.id.tvNotive).text = getString(
                            R.string.age_notice,
                            film?.filmRestrictAgeName?.replace("C", "")
                        )
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvNotive).gone()
                    }
                    findViewById<AppCompatTextView>(R.id.tvCast).text = film?.actors
                    findViewById<AppCompatTextView>(R.id.tvDirectors).text = film?.director
                    findViewById<AppCompatTextView>(R.id.tvLang).text = film?.mainLanguage
                    // The full description is used when present; the short one is used only when
                    // the full one is null.
                    findViewById<JustifiedTextView>(R.id.tvDescription).text =
                        film?.description ?: film?.shortDescription
                    // A null duration is shown as 0 minutes.
                    findViewById<AppCompatTextView>(R.id.tvDuration).text =
                        "${film?.duration ?: 0} ${getResString(R.string.minute)}"
                    findViewById<AppCompatTextView>(R.id.tvKind).text = film?.filmGenreName
                    // A null opening date shows the coming_soon text in place of a dd/MM/yyyy
                    // date.
                    findViewById<AppCompatTextView>(R.id.tvDateStart).text =
                        film?.openingDate?.dateConvertFormat(newFormat = "dd/MM/yyyy")
                            ?: getResString(R.string.coming_soon)
                    findViewById<AppCompatTextView>(R.id.viewAllPromotion)?.setOnClickListener {
                        openFragment(EventFragment())
                    }

                }
            } else {
                holder.itemView.apply {
                    // getItemCount caps event rows at three, so this index stays within 0 to 2 and
                    // within the list's size.
                    val event = listEvents[position - 1]
                    findViewById<AppCompatImageView>(R.id.ivEvent).load(event.duong_dan_anh_dai_dien)
                    findViewById<AppCompatTextView>(R.id.tvEventTitle).text = event.tieu_de
                    setOnClickListener {
                        openFragment(EventDetailFragment.getInstance(event))
                    }
                }
            }
        }

        /**
         * Type 0 inflates the header layout, and any other type inflates the event row layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return if (viewType == TYPE_HEADER)
                Holder(
                    LayoutInflater.from(
                        parent.context
                    ).inflate(
                        R.layout.item_header_film_detail, parent, false
                    )
                )
            else
                Holder(
                    LayoutInflater.from(
                        parent.context
                    ).inflate(
                        R.layout.item_event_home, parent, false
                    )
                )

        }

        // Header row plus at most three events
        override fun getItemCount(): Int {
            // Example: five events give 1 + 3 = 4 rows, two give 3 rows, and none gives 1.
            return 1 + (if (listEvents.size > 3) 3 else listEvents.size)
        }
    }

    private inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

}

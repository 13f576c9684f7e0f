/*
 * Shows one cinema's details in a RecyclerView whose first row is a header (banner, name, address,
 * map and action buttons) and whose other rows are up to three events. getInstance sets either a
 * full CinemaModel or only an id. onViewCreated then either draws the model at once and asks the
 * presenter to refresh it, or asks the presenter to load it by id. The presenter answers through
 * showCinemaDetail, which stores the model, redraws and then requests the events, and
 * showListEvent stores those and notifies the adapter. The adapter and holders read the fragment's
 * cinema and listEvents fields directly, so those fields must be set before any notify.
 */
package vn.talritix.veltania.view.cenima

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_cenimadetail.*
import kotlinx.android.synthetic.main.item_event_home.view.*
import kotlinx.android.synthetic.main.item_header_cinema_detail.view.*

import vn.talritix.veltania.helper.extension.load

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseActivity
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.setTextWithSpecialText
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.view.PopupFragment
import vn.talritix.veltania.model.CinemaModel
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.view.HomeActivity
import vn.talritix.veltania.view.event.EventDetailFragment
import vn.talritix.veltania.view.event.EventFragment
import vn.talritix.veltania.view.film.BookByCinemaFragment

class CenimaDetailFragment : BaseFragment(), CenimaDetailContractor.View {
    /**
     * Starts empty, so getItemCount gives 1 and only the header shows until showListEvent replaces
     * the list.
     */
    private var listEvents: List<NewsModel> = emptyList()

    override fun showListEvent(listEvents: List<NewsModel>) {
        this.listEvents = listEvents
        // The adapter is touched only on the UI thread; if the fragment has no activity, the list
        // is stored but nothing is redrawn.
        activity?.runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    private val presenter = CenimaDetailPresenter()

    /**
     * Hands the presenter to BaseFragment under the base generic types; the safe cast yields null
     * instead of throwing when the presenter is not an IBasePresenter.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    companion object {
        /**
         * With a full model, onViewCreated draws it immediately and then reloads it by its
         * cinemaId.
         */
        fun getInstance(cinema: CinemaModel): CenimaDetailFragment {
            val fragment = CenimaDetailFragment()
            fragment.cinema = cinema
            return fragment
        }

        /**
         * With only an id, nothing is drawn until the presenter replies through showCinemaDetail.
         */
        fun getInstance(cinema: String): CenimaDetailFragment {
            val fragment = CenimaDetailFragment()
            fragment.cinemaId = cinema
            return fragment
        }
    }

    /**
     * getInstance sets one of these two; onViewCreated checks cinema first.
     */
    private var cinema: CinemaModel? = null
    private var cinemaId: String? = null

    override fun showCinemaDetail(cinema: CinemaModel) {
        this.cinema = cinema
        activity?.runOnUiThread {
            showData()
        }
        // Events are requested after every detail load, using the id from the returned model.
        presenter.getListEventOfCinema(cinema.cinemaId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With neither field set, no request is made and the list never gets an adapter.
        if (cinema == null) {
            cinemaId?.let {
                presenter.getCinemaDetail(it)
            }
        } else {
            // The reload's reply calls showCinemaDetail, which calls showData with the default
            // false, so only one refresh happens.
            showData(needReloadData = true)
        }


    }

    private lateinit var adapter: Adapter
    private fun showData(needReloadData: Boolean = false) {
        // The first call creates the adapter and the back listener; later calls rebind only header
        // row 0 and leave the event rows alone.
        if (recyclerView.adapter == null) {
            adapter = Adapter()
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter


            btnBack.setOnClickListener {
                back()
            }
        } else {
            recyclerView?.adapter?.notifyItemChanged(0)
        }
        (activity as? BaseActivity)?.getMyLocation(true, true)
        if (needReloadData) {
            // Only reached from onViewCreated when cinema is set, so its own cinemaId is normally
            // used.
            presenter.getCinemaDetail(cinema?.cinemaId ?: "id")
        }


    }

    inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var TYPE_HEADER = 0
        private val TYPE_EVENT = 1

        // Header row plus at most three events
        override fun getItemCount(): Int {
            // For example, 5 events give 4 rows and 2 events give 3 rows.
            return 1 + (if (listEvents.size <= 3) listEvents.size else 3)
        }

        override fun getItemViewType(position: Int): Int {
            if (position == 0)
                return TYPE_HEADER
            return TYPE_EVENT
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                TYPE_HEADER -> {
                    holder.itemView.ivBanner.load(cinema?.duong_dan_anh_dai_dien?.toImageUrl())
                    holder.itemView.tvCinemaName.text = cinema?.name

                    // The title is both the prefix of the text and the part passed as special
                    // text, so the block styles only that label: bold font, the view's own text
                    // colour, no underline.
                    val title = R.string.address_haicham.getString()

                    holder.itemView.tvAddress.setTextWithSpecialText(
                        "$title ${cinema?.address}",
                        title
                    ) {
                        // With no context, the typeface is set to null.
                        it.typeface = context?.let { ctx -> ResourcesCompat.getFont(ctx, R.font.sanspro_bold) }
                        it.color =
                            holder.itemView.tvAddress.currentTextColor
                        it.isUnderlineText = false
                    }
                    holder.itemView.priceTicket.setOnClickListener {
                        val fragment = PopupFragment.getInstance(
                            CinemaPriceFragment.getInstance(cinema?.newsId)
                        )
                        // Falls back to the child fragment manager when the fragment has no
                        // activity.
                        val supportFragmentManager =
                            activity?.supportFragmentManager ?: childFragmentManager
                        fragment.showPopup(
                            supportFragmentManager
                        )
                    }
                    holder.itemView.sessionTime.setOnClickListener {
                        Tracking.share().selectTheater(context, cinema?.cinemaId, cinema?.name)
                        openFragment(BookByCinemaFragment.getInstance(cinema))
                    }


                    // Does nothing unless the host is a HomeActivity and the cinema has a phone
                    // number.
                    holder.itemView.call.setOnClickListener {
                        (activity as? HomeActivity)?.let { homeActivity ->
                            cinema?.phoneNumber?.let { phone ->
                                homeActivity.call(phone)
                            }
                        }
                    }

                    holder.itemView.viewAllPromotion.setOnClickListener {
                        openFragment(EventFragment())
                    }

                    // onCreateViewHolder always builds a HeaderHolder for TYPE_HEADER; the check
                    // only gives access to bindMapView.
                    if (holder is HeaderHolder) {
                        holder.bindMapView()
                    }
                }
                TYPE_EVENT -> {
                    // Position minus 1 skips the header; because of the cap in getItemCount, the
                    // index is at most 2.
                    val item = listEvents[position - 1]
                    holder.itemView.ivEvent.load(item.duong_dan_anh_dai_dien?.toImageUrl())
                    holder.itemView.tvEventTitle.text = item.tieu_de

                    holder.itemView.setOnClickListener {
                        openFragment(EventDetailFragment.getInstance(item))
                    }
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == TYPE_HEADER) {
                return HeaderHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_header_cinema_detail, parent, false)
                )
            }
            return Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_event_home, parent, false)
            )
        }

    }

    private inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
    private inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        OnMapReadyCallback {
        /**
         * Used when the cinema has no coordinates or they fail to parse. direction() reads these
         * fields, so before onMapReady runs it uses these starting values.
         */
        private var lat = 21.0101209
        private var lng = 105.7738637
        override fun onMapReady(googleMap: GoogleMap?) {

            val options = MarkerOptions()
            options.title(cinema?.name ?: "Sample Theater")
            lat = try {
                cinema?.latitude?.toDouble() ?: lat
            } catch (ex: Exception) {
                lat
            }
            lng = try {
                cinema?.longtitude?.toDouble() ?: lng
            } catch (ex: Exception) {
                lng
            }

            options.position(LatLng(lat, lng))
            googleMap?.addMarker(options)
            // Centres the camera on the marker at zoom 16; a tap anywhere on the map starts
            // directions.
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 16f))
            googleMap?.setOnMapClickListener {
                direction()
            }
        }

        fun bindMapView() {
            // Map setup is delayed so the header can lay out first
            itemView.mapView.postDelayed({
                // onCreate and onResume run in that order before getMapAsync, which later calls
                // onMapReady on this holder. Each header rebind, including notifyItemChanged(0),
                // posts this setup again.
                itemView.mapView.onCreate(null)
                itemView.mapView.onResume()
                itemView.mapView.getMapAsync(this)
            }, 1000)



            itemView.tvRedirect.setOnClickListener {
                direction()
            }
        }

        fun direction() {
            // Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals, so
            // 21.5 becomes "21.500000".
            val gmmIntentUri =
                Uri.parse(String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", lat, lng))
            var mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // With Play services available, the intent is limited to the Maps app package; without
            // them, any app that handles the URI may open it.
            if ((activity as? BaseActivity)?.isHasPlayService() == true) {
                mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
            }
            // If starting the navigation intent throws, both branches open the same web maps URL
            // for the stored coordinates; only the second also prints the stack trace.
            try {
                activity?.startActivity(mapIntent)
            } catch (ex: Exception) {
                if ((activity as? BaseActivity)?.isHasPlayService() == true) {
                    val uri: String = String.format(
                        Locale.ENGLISH,
                        "http://maps.google.com/maps?daddr=%f,%f",
                        lat,
                        lng
                    )
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    activity?.startActivity(intent)
                    return
                }
                val uri: String = String.format(
                    Locale.ENGLISH,
                    "http://maps.google.com/maps?daddr=%f,%f",
                    lat,
                    lng
                )
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                activity?.startActivity(intent)
                ex.printStackTrace()
            }
        }

    }

    /**
     * Layout that holds recyclerView and btnBack.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_cenimadetail
    }

    /**
     * The fragment draws its own back button in place of the toolbar.
     */
    override fun isShowToolbar(): Boolean {
        return false
    }

}

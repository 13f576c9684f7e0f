/*
 * Shows the detail of one event or one notification as a single header row in a RecyclerView. In
 * onViewCreated the fragment asks the presenter for the event detail by storyline id, and for the
 * notification detail by campaign id when a notification was passed in. Each presenter callback
 * stores its result and refreshes row 0. Binding that row prefers the event and falls back to the
 * notification detail. getInstance is the expected way to create the fragment, because it fills
 * the arguments that the lazy and computed fields read.
 */
package vn.talritix.veltania.view.event

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_eventdetail.*

import vn.talritix.veltania.helper.extension.load

import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.loadBetaHtml
import vn.talritix.veltania.helper.extension.share
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.view.TouchyWebView
import vn.talritix.veltania.model.NewNotification
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.model.NotificationDetail

class EventDetailFragment : BaseFragment(), EventDetailContractor.View {
    private val presenter = EventDetailPresenter()

    //data
    private val eventId get() = arguments?.getString("eventId")
    /**
     * Set by getInstance before the view exists; the arguments keep its id, title and
     * notification, so a fragment made again by the system fetches the same detail.
     */
    private var event: NewsModel? = null
    /**
     * This is read from the arguments on every access, so it is null when getInstance was given no
     * title.
     */
    private val titleToolbar get() = arguments?.getString("title")
    /**
     * This is assigned in onViewCreated and must exist before any presenter callback calls
     * notifyItemChanged on it.
     */
    private lateinit var adapter: Adapter
    /**
     * Parsed once, on first access, from the JSON that getInstance stored; Gson returns null for a
     * null string, so a fragment opened for an event gets null here.
     */
    private val notification: NewNotification? by lazy { Gson().fromJson(arguments?.getString("notification"), NewNotification::class.java) }
    /**
     * Set only on the UI thread by showNotification, and used by binding only while event is null.
     */
    private var notificationDetail: NotificationDetail? = null


    /**
     * Here event is assigned on the calling thread and only the refresh is posted to the UI
     * thread; showNotification posts the assignment as well.
     */
    override fun showEventDetail(event: NewsModel) {
        this.event = event
        activity?.runOnUiThread {
            // The adapter has exactly one row, so refreshing position 0 redraws everything.
            adapter.notifyItemChanged(0)
        }
    }

    override fun showNotification(noti: NotificationDetail) {
        activity?.runOnUiThread {
            notificationDetail = noti
            adapter.notifyItemChanged(0)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_eventdetail
    }

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = Adapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        btnBack.setOnClickListener {
            back()
        }
        // A live event object wins over the saved argument. For example, getInstance(event with
        // storylineID "42") gives "42"; if only eventId "42" was passed, or event was lost, the
        // argument gives "42".
        val id = this.event?.storylineID ?: this.eventId

        id?.let { eventId ->
            presenter.getEventDetails(eventId)
        }

        // This runs independently of the event request, so both requests can be in flight.
        // Whichever callback arrives refreshes the same row.
        notification?.notificationCampaignId?.let { id ->
            presenter.getNotificationDetails(id)
        }
        titleToolbar?.let {
            tvTitle?.text = it
        }
        btnShare.setOnClickListener {
            if (event != null) {
                // Sharing needs a loaded or passed event with a non-null newsURI; otherwise the
                // click does nothing.
                val link = event?.newsURI ?: return@setOnClickListener
                // The slash is added only when it is missing. For example, "a/b" becomes base +
                // "/a/b", and "/a/b" is appended as is, so a double slash never appears.
                val str =
                    if (!link.startsWith("/")) "https://betacinemas.vn/${link}" else "https://betacinemas.vn${link}"
                val title = R.string.share.getString()

                val act = activity ?: return@setOnClickListener
                str.share(title, act)
            }
        }
        // Share is hidden whenever a notification was passed, even if an event also loads.
        if (notification!=null)
            btnShare.gone()

    }

    /**
     * Always reports one item, so only the header branch of onBindViewHolder ever runs.
     */
    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        private var TYPE_HEADER = 0
        private val TYPE_EVENT = 1
        /**
         * TYPE_EVENT is returned only for positions above 0, which never occur with a count of 1.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return TYPE_HEADER
            } else {
                return TYPE_EVENT
            }
        }

        /**
         * Every view type inflates the same header layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_header_event_detail, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            return 1
        }

        /**
         * The event branch is taken whenever event is set, so a notification detail that arrives
         * later is not shown if an event is present.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (getItemViewType(position) == TYPE_HEADER) {
                val event = this@EventDetailFragment.event
                if (event != null) {
                    holder.itemView.findViewById<ImageView>(R.id.ivBanner)
                        .load(this@EventDetailFragment.event?.duong_dan_anh_dai_dien?.toImageUrl())
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventTitle).text =
                        this@EventDetailFragment.event?.tieu_de
                    // Full content is preferred; tom_tat_noi_dung is used only when fullContent is
                    // null. If both are null, the description and web view keep their previous
                    // content.
                    var  htmlText = event.fullContent ?:event.tom_tat_noi_dung
                    htmlText?.let {
                        // The same HTML goes both into the text view and into the web view. The
                        // flag overload of fromHtml exists only from API 24, so older devices use
                        // the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.itemView.findViewById<AppCompatTextView>(R.id.tvDescription).text =
                                Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            holder.itemView.findViewById<AppCompatTextView>(R.id.tvDescription).text =
                                Html.fromHtml(htmlText)
                        }


                        holder.itemView.findViewById<TouchyWebView>(R.id.webView).loadBetaHtml(htmlText)
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.ivBanner)
                        .load(notificationDetail?.imageThumb?.toImageUrl())
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventTitle).text =
                        notificationDetail?.title
                    val htmlText = notificationDetail?.content

                    htmlText?.let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.itemView.findViewById<AppCompatTextView>(R.id.tvDescription).text =
                                Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            holder.itemView.findViewById<AppCompatTextView>(R.id.tvDescription).text =
                                Html.fromHtml(htmlText)
                        }


                        holder.itemView.findViewById<TouchyWebView>(R.id.webView).loadBetaHtml(htmlText)
                    }

                }

                // The listener is set again on each bind and sends every tapped link to
                // provideAppLink.
                holder.itemView.findViewById<TouchyWebView>(R.id.webView).setLinkListener {
                    provideAppLink(it)
                }

            }
        }


    }

    private inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The fragment's layout has its own back button and title, so the shared toolbar is hidden.
     */
    override fun isShowToolbar(): Boolean {
        return false
    }

    companion object {
        /**
         * The event object is kept only in the field. The arguments store the title, an id taken
         * from event's storylineID or else eventId, and the notification as JSON, so a recreated
         * fragment can fetch everything again.
         */
        fun getInstance(
            event: NewsModel?,
            notification: NewNotification? = null,
            title: String? = null,
            eventId: String? = null
        ): EventDetailFragment {

            val f = EventDetailFragment()
            f.event = event
            f.arguments = Bundle().apply {
                putString("title", title)
                putString("eventId", event?.storylineID ?: eventId)
                putString("notification", notification?.let { Gson().toJson(it) })
            }
            return f
        }
    }
}

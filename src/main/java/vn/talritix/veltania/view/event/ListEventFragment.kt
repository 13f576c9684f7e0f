/*
 * Shows the events for one id as a scrolling list of images and titles, and opens a detail screen
 * when an item is tapped. onViewCreated builds the adapter and then asks the presenter for page 1.
 * The presenter answers through showListEvents, which swaps the adapter's list and redraws it.
 * Pull-to-refresh repeats the page 1 request.
 */
package vn.talritix.veltania.view.event

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_listevent.*
import kotlinx.android.synthetic.main.item_event_home.view.*

import vn.talritix.veltania.helper.extension.load

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.NewsModel

class ListEventFragment : BaseFragment(),
    ListEventContractor.View {

        private lateinit var adapter: Adapter
        /**
         * The id is set only through getInstance and stays empty for an instance built any other
         * way.
         */
        private var id = ""

        companion object {
            fun getInstance(id: String) : ListEventFragment {
                val fragment = ListEventFragment()
                fragment.id = id
                return fragment
            }
        }



    private val presenter = ListEventPresenter()

    /**
     * The adapter must already exist, and onViewCreated creates it before the first request. If
     * the fragment has no activity, the list is still assigned but the redraw is skipped.
     */
    override fun showListEvents(listEvents: List<NewsModel>) {
        adapter.events = listEvents
        activity?.runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    override fun openEvent(event: NewsModel) {
        openFragment(EventDetailFragment.getInstance(event))
    }

    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>

    /**
     * Stops the refresh indicator at once instead of waiting for the reply, then reloads page 1.
     */
    override fun onRefresh() {
        super.onRefresh()
        refreshView?.finishRefreshing()
        presenter.getListEvent(id,1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = Adapter(emptyList())
        recyclerView.adapter = adapter

        presenter.getListEvent(id,1)

    }

    private inner class Adapter(var events: List<NewsModel>) :
        RecyclerView.Adapter<Holder>() {
        override fun getItemCount(): Int = events.size

        /**
         * Each bound row gets a new click listener for its own model, so a recycled row opens the
         * event it now shows.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val model = events[position]
            holder.itemView.ivEvent.load(model.duong_dan_anh_dai_dien)
            holder.itemView.tvEventTitle.text = model.tieu_de
            holder.itemView.setOnClickListener {
                openEvent(model)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_event_home,parent,false))
        }

    }

    private inner class Holder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    override fun getLayoutRes(): Int = R.layout.fragment_listevent
    override fun isShowToolbar(): Boolean {
        return false
    }

}

/*
 * Shows recruitment items as an expandable list. When the view is created, the fragment sets the
 * title and layout manager and asks the presenter for page 1. The presenter's result comes back
 * through showListNotifications, which builds a fresh adapter and attaches it. Each header row
 * shows the item title with its date hidden. TitleHolder swaps the dropdown icon in its expand and
 * collapse callbacks. Tapping a header opens the event detail screen for that item's news model.
 * The adapter's state is saved and restored with the fragment's instance state.
 */
package vn.talritix.veltania.view.recruitment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.inflate
import vn.talritix.veltania.model.Notification
import vn.talritix.veltania.view.event.EventDetailFragment

class RecruitmentFragment : BaseFragment(), RecruitmentContractor.View {
    /**
     * Runs the swap through the activity's UI thread, so nothing happens if the fragment has no
     * activity. A new adapter is built for each result, so groups expanded in the previous adapter
     * are not carried over.
     */
    override fun showListNotifications(notifes: List<Notification>) {
            activity?.runOnUiThread {
            adapter = NotifiAdapter(notifes)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        }
    }

    /**
     * Null until onViewCreated and replaced on every result; it is the object the save and restore
     * calls reach.
     */
    private var adapter: NotifiAdapter? = null
    private val presenter = RecruitmentPresenter()
    override fun getLayoutRes() = R.layout.fragment_notification
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        // The as? cast returns null instead of throwing when the presenter does not match the base
        // type.
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.findViewById<AppCompatTextView>(R.id.tvTitle)?.text =
            R.string.recruitment.getString()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        // Gives the save and restore calls a non-null adapter before the first result arrives.
        adapter = NotifiAdapter(listOf())
        // Starts loading right after the layout manager is set; the list arrives later through
        // showListNotifications.
        presenter.getListNotification(1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Delegates to the adapter's own state saving, which the library keys into the same
        // bundle.
        adapter?.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        adapter?.onRestoreInstanceState(savedInstanceState)
    }

    override fun isShowToolbar() = false

    /**
     * Each Notification is one group; the library asks this adapter to create and bind the header
     * and child holders.
     */
    inner class NotifiAdapter(notifes: List<Notification>) : ExpandableRecyclerViewAdapter<TitleHolder, ContentHolder>(notifes) {
        override fun onCreateGroupViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): TitleHolder {
            return TitleHolder(parent.inflate(R.layout.item_title_notifi_in_list))
        }

        override fun onCreateChildViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ContentHolder {
            return ContentHolder(parent.inflate(R.layout.item_content_notifi_in_list))
        }

        override fun onBindChildViewHolder(
            holder: ContentHolder,
            flatPosition: Int,
            group: ExpandableGroup<*>,
            childIndex: Int
        ) {
            // Every child of a group shows the same text, the group's content, whatever childIndex
            // is.
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvContent).text =
                (group as Notification).content
        }

        override fun onBindGroupViewHolder(
            holder: TitleHolder,
            flatPosition: Int,
            group: ExpandableGroup<*>
        ) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = (group as Notification).title
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).gone()
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.apply {
                // Turns the arrow a quarter turn counter-clockwise from its drawable's
                // orientation.
                rotation = -90f
            }
            holder.itemView.setOnClickListener {
                // If the item has no news model, the listener returns without opening anything.
                // Otherwise it passes the model, null and the recruitment title to
                // EventDetailFragment.
                openFragment(EventDetailFragment.getInstance(group.newsModel?: return@setOnClickListener, null, R.string.recruitment.getString()))
            }
        }

    }

    inner class TitleHolder(itemView: View) : GroupViewHolder(itemView) {
        override fun expand() {
            super.expand()
            itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.apply {
                setImageResource(R.drawable.ic_zipup)
            }

        }

        override fun collapse() {
            super.collapse()

            itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.apply {
                setImageResource(R.drawable.ic_dropdown)
            }
        }

    }

    /**
     * Adds no behavior; the adapter binds its text directly.
     */
    inner class ContentHolder(itemView: View) : ChildViewHolder(itemView)
}

/*
 * Shows notifications as an expandable list: each group row holds a title, a date and an unread
 * dot, and each child row holds the content. The fragment asks NotificationPresenter for page 1
 * when the view is created, on resume, when it becomes visible and on resume-driven menu updates.
 * The presenter calls back showListNotifications, which rebuilds the adapter and passes the unread
 * count to HomeActivity. Tapping a group row marks that notification read through the presenter
 * and then navigates according to its screen code.
 */
package vn.talritix.veltania.view.notification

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
import kotlinx.android.synthetic.main.fragment_notification.*
import kotlinx.android.synthetic.main.item_content_notifi_in_list.view.*
import kotlinx.android.synthetic.main.item_title_notifi_in_list.view.*
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.inflate
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.model.Notification
import vn.talritix.veltania.view.HomeActivity
import vn.talritix.veltania.view.event.EventDetailFragment

class NotificationFragment : BaseFragment(), NotificationContractor.View {

    private val presenter = NotificationPresenter()
    private var adapter: NotifiAdapter? = null
    /**
     * Unread count, seeded from HomeActivity when the view is created and recomputed from every
     * list the presenter delivers.
     */
    private var numberUnread = 0

    inner class TitleHolder(itemView: android.view.View) : GroupViewHolder(itemView)

    inner class ContentHolder(itemView: android.view.View) : ChildViewHolder(itemView)

    /**
     * Binding casts each ExpandableGroup back to Notification, which holds because the adapter is
     * only built from a List<Notification>.
     */
    inner class NotifiAdapter(notifes: List<Notification>) : ExpandableRecyclerViewAdapter<TitleHolder, ContentHolder>(notifes) {
        override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): TitleHolder {
            return TitleHolder(parent.inflate(R.layout.item_title_notifi_in_list))
        }

        override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
            return ContentHolder(parent.inflate(R.layout.item_content_notifi_in_list))
        }

        override fun onBindChildViewHolder(holder: ContentHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
            // Every child row shows the parent notification's content, whatever childIndex is.
            holder.itemView.tvContent.text = (group as Notification).content
        }

        override fun onBindGroupViewHolder(holder: TitleHolder, flatPosition: Int, group: ExpandableGroup<*>) {

            val notification = group as Notification
            holder.itemView.viewUnread.visible(!notification.isRead)
            holder.itemView.tvTitle.text = notification.title
            // Converts a timestamp with one fractional-second digit into day/month/year plus a
            // 12-hour clock time; a null date leaves the text null.
            holder.itemView.tvDate.text = notification.date?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss.S", "dd/MM/yyyy , hh:mm")
            // The arrow rotation is set on every bind because holders are recycled; the null-safe
            // call skips it when the layout has no ivDropdown.
            holder.itemView.ivDropdown?.rotation = -90f

            holder.itemView.setOnClickListener {
                // The dot is hidden at once, while the item's isRead flag and the unread count
                // change only when the next list arrives.
                holder.itemView.viewUnread.gone()

                // Only unread items send a read request, so tapping an item that is already read
                // makes no server call.
                if (!notification.isRead)
                    presenter.readNotification(notification.id, notification.screenCode)

                // A screen code of zero or below opens the event detail screen with the raw
                // NewNotification. Any positive code becomes an app link pair, e.g. code 3 with a
                // null refId gives ("3", "").
                if (notification.screenCode <= 0) {
                    openFragment(
                        EventDetailFragment.getInstance(
                            null,
                            notification.newNotification,
                            getString(R.string.notification)
                        )
                    )
                } else
                    provideAppLink(notification.screenCode.toString() to notification.refId.orEmpty())
            }
        }
    }

    override fun showListNotifications(notifes: List<Notification>) {
        // Runs on the main thread whatever thread the presenter calls from; when the fragment has
        // no activity, the block is skipped and nothing updates.
        activity?.runOnUiThread {
            numberUnread = notifes.count { it.isRead.not() }
            (activity as? HomeActivity)?.numberNotification = numberUnread

            // A fresh adapter replaces the old one on each delivery, so groups the user had
            // expanded are collapsed again.
            adapter = NotifiAdapter(notifes)
            recyclerView.adapter = adapter
        }
    }

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        // The generic cast is unchecked at run time, so as? returns this presenter rather than
        // null.
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)

        numberUnread = (activity as? HomeActivity)?.numberNotification ?: 0

        adapter = NotifiAdapter(emptyList())
        // Page 1 is requested here and again in onResume, so the list loads at least twice when
        // the screen first appears.
        presenter.getListNotification(1)
    }

    override fun onResume() {
        super.onResume()
        presenter.getListNotification(1)
    }

    override fun updateMenuNotifi(numberUnread: Int, isResumeUpdate: Boolean) {
        super.updateMenuNotifi(numberUnread, isResumeUpdate)
        if (isResumeUpdate) {
            presenter.getListNotification(1)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            presenter.getListNotification(1)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores which groups are expanded. Restoring applies to whatever adapter exists at that
        // moment, and the next delivery replaces that adapter.
        adapter?.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        adapter?.onRestoreInstanceState(savedInstanceState)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_notification
    override fun isShowToolbar(): Boolean = false

}

/*
 * Shows the answers for one question-and-answer topic as an expandable list. Each TopicDetailModel
 * is a group whose row shows its content and whose child row shows its answerContent. getInstance
 * stores the id and title in the arguments. onViewCreated installs an empty adapter, sets the
 * header and asks the presenter for details by id. The presenter hands the list back through
 * showListQADetail, which swaps in a new adapter. Expanded groups are saved and restored through
 * the adapter's instance-state methods.
 */
package vn.talritix.veltania.view.setting

import android.os.Build
import android.os.Bundle
import android.text.Html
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
import kotlinx.android.synthetic.main.fragment_qadetail.*
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.inflate
import vn.talritix.veltania.model.TopicDetailModel

class QADetailFragment : BaseFragment(), QADetailContractor.View {
    /**
     * Falls back to an empty string when the arguments or the "id" key are absent.
     */
    private val id get() = arguments?.getString("id").orEmpty()
    /**
     * May be null; Kotlin string concatenation then shows it as the text "null" in the header.
     */
    private val titleQA get() = arguments?.getString("title")

    companion object {
        /**
         * id and title live in the arguments, so a fragment recreated by the framework keeps them.
         */
        fun getInstance(id : String, title : String?): QADetailFragment {
            val instance = QADetailFragment()
            instance.arguments = Bundle().apply { putString("id", id); putString("title", title) }
            return instance
        }
    }

    private val presenter = QADetailPresenter()

    /**
     * Work is posted to the UI thread so the presenter can call this from any thread. If the
     * fragment is detached, activity is null and the list is dropped. A fresh adapter also resets
     * which groups are expanded.
     */
    override fun showListQADetail(listQA: List<TopicDetailModel>) {
        activity?.runOnUiThread {
            adapter = Adapter(listQA)
            recyclerView.adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        // The as? cast gives null instead of throwing if the presenter is not an IBasePresenter.
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_qadetail
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    /**
     * Stays null until onViewCreated, so the state callbacks use ?. to cope with an absent
     * adapter.
     */
    private var adapter: Adapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // An empty adapter keeps the list attached until the presenter delivers data.
        adapter = Adapter(emptyList())
        tvTitle.text = R.string.question_and_answer.getString() + " - " + titleQA
        recyclerView.adapter = adapter

        presenter.getQADetail(id)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        adapter?.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        adapter?.onRestoreInstanceState(savedInstanceState)
    }


    inner class Adapter(notifes: List<TopicDetailModel>): ExpandableRecyclerViewAdapter<TitleHolder, ContentHolder>(notifes) {

        override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): TitleHolder {
            return TitleHolder(parent.inflate(R.layout.item_title_notifi_in_list))
        }

        override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
            return ContentHolder(parent.inflate(R.layout.item_content_notifi_in_list))
        }

        override fun onBindChildViewHolder(holder: ContentHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvContent).text =
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A null answer renders as empty text. The HTML is parsed and then flattened
                    // to plain text by toString, so markup formatting is dropped. Android N and
                    // later take the mode flag; older versions use the single-argument form.
                    Html.fromHtml((group as TopicDetailModel).answerContent ?: "", Html.FROM_HTML_MODE_COMPACT).toString()
                } else {
                    Html.fromHtml((group as TopicDetailModel).answerContent ?: "").toString()
                }
        }

        override fun onBindGroupViewHolder(holder: TitleHolder, flatPosition: Int, group: ExpandableGroup<*>) {
            // Keeps at most one group open; when an earlier group was open its child row
            // sits before this one, so the group index is one less than the flat position.
            holder.itemView.setOnClickListener {
                // Reads the expanded flag at flatPosition, or false when that position is past the
                // flag array.
                val isExpand = if(flatPosition < expandableList.expandedGroupIndexes.size) {
                    expandableList.expandedGroupIndexes[flatPosition] } else { false}
                val indexOpen = expandableList.expandedGroupIndexes.indexOfLast { it }
                for(i in 0 until expandableList.expandedGroupIndexes.size) {
                    expandableList.expandedGroupIndexes[i] = false
                }
                // Example: with flags [true, false, false], tapping the second group at flat
                // position 2 finds indexOpen 0, which is at most 1. All flags are cleared and
                // index 1 becomes true.
                expandableList.expandedGroupIndexes[if(indexOpen >= 0 && indexOpen <= flatPosition - 1) {
                    flatPosition - 1
                } else { flatPosition }] = !isExpand
                // A full refresh rebinds every row, so each listener again captures a flat
                // position that matches the new layout.
                notifyDataSetChanged()
            }
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text =
                (group as TopicDetailModel).content

            holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).gone()
        }
    }


    inner class TitleHolder(itemView: View): GroupViewHolder(itemView) {
        /**
         * The library calls these when the group's state changes, and they swap the arrow icon.
         * The ?. tolerates a layout without ivDropdown.
         */
        override fun expand() {
            super.expand()
            itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.setImageResource(R.drawable.ic_zipup)
        }

        override fun collapse() {
            super.collapse()
            itemView.findViewById<AppCompatImageView>(R.id.ivDropdown)?.setImageResource(R.drawable.ic_dropdown)
        }
    }
    inner class ContentHolder(itemView: View): ChildViewHolder(itemView)
}

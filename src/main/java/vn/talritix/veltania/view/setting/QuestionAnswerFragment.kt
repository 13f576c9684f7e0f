/*
 * Shows question-and-answer categories in a vertical list and opens a detail screen for the tapped
 * one. On view creation it installs an empty adapter and asks the presenter for categories. The
 * presenter then calls showListCategories, which swaps the adapter's list and redraws it. Because
 * the adapter reads its list field on every bind, replacing that reference is enough to refresh.
 */
package vn.talritix.veltania.view.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_questionanswer.*
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.TopicModel

class QuestionAnswerFragment : BaseFragment(), QuestionAnswerContractor.View{

    override fun getLayoutRes(): Int {
        return R.layout.fragment_questionanswer
    }

    override fun isShowToolbar(): Boolean = false
    override fun showListCategories(categories: MutableList<TopicModel>) {
        // The adapter must already exist, so categories should only arrive after onViewCreated has
        // run.
        adapter.questionCategories = categories
        // notifyDataSetChanged must run on the main thread, so it is posted there in case the
        // caller is on another thread; the list field itself is set directly.
        activity?.runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }


    private lateinit var adapter: Adapter
    private val presenter = QuestionAnswerPresenter()
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return if (presenter is IBasePresenter<*>)
            presenter as IBasePresenter<IBaseView>
        else null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(this.context)
        adapter = Adapter(emptyList())
        recyclerView.adapter = adapter

        presenter.getCategories()
    }

    private inner class Holder(view: View) : RecyclerView.ViewHolder(view)
    private inner class Adapter(var questionCategories: List<TopicModel>) : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val item = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_question_category, parent, false)
            return Holder(item)
        }

        override fun getItemCount(): Int {
            return questionCategories.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = questionCategories[position].title
            holder.itemView.setOnClickListener {
                // The list is read when the row is tapped, not when it is bound, so after a list
                // swap the captured position indexes the newer list. Each category's title is
                // passed along with its feedbackThreadId.
                openFragment(QADetailFragment.getInstance(questionCategories[position].feedbackThreadId?:"", questionCategories[position].title))
            }
        }
    }
}

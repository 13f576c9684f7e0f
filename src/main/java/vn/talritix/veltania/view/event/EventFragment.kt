/*
 * Shows news categories as tabs over a ViewPager, with one ListEventFragment page per category.
 * The pager starts with an empty list and zero pages. onViewCreated then requests the categories.
 * When the presenter delivers them, showListNewsCategories replaces the list and tells the pager
 * adapter to rebuild its pages and the tab titles linked through setupWithViewPager.
 */
package vn.talritix.veltania.view.event

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import kotlinx.android.synthetic.main.fragment_event.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.model.NewModel

class EventFragment : BaseFragment(), EventContractor.View {
    override fun getLayoutRes(): Int {
        return R.layout.fragment_event
    }

    private val presenter = EventPresenter()

    /**
     * Starts empty so the pager shows no pages until the categories arrive.
     */
    private var listNewsCategories = listOf<NewModel>()

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager.adapter = PAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
        // The adapter and tabs are wired before the request, so the later notifyDataSetChanged
        // updates both.
        presenter.getListNewsCategories()
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    override fun showListNewsCategories(list: List<NewModel>) {
        listNewsCategories = list
        activity?.runOnUiThread {
            viewPager.adapter?.notifyDataSetChanged()
        }
    }

    inner class PAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // A category without an id yields a page built with an empty string.
            return ListEventFragment.getInstance(listNewsCategories[position].categoryId ?: "")
        }

        override fun getCount(): Int {
            return listNewsCategories.size
        }

        /**
         * The first tab shows new_deals when its name starts with the given prefix or is null;
         * otherwise it shows the name. Later tabs follow the same rule with their own prefix and
         * news_beside.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            if (position == 0) {
                return if (listNewsCategories[position].name?.startsWith("Khuy") == true) R.string.new_deals.getString() else listNewsCategories[position].name
                    ?: R.string.new_deals.getString()
            }
            return if (listNewsCategories[position].name?.startsWith("Tin") == true) R.string.news_beside.getString() else listNewsCategories[position].name
                ?: R.string.news_beside.getString()
        }
    }

}

/*
 * Shows two tabs of film lists, each a ListFilmFragment built with its own type, with tab titles
 * taken from string resources. setupWithViewPager reads its tabs from the adapter set just before
 * it.
 */
package vn.talritix.veltania.view.film

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import kotlinx.android.synthetic.main.fragment_listfilmbook.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.helper.extension.getString

class ListFilmBookFragment : BaseFragment(), ListFilmBookContractor.View {
    override fun getLayoutRes() = R.layout.fragment_listfilmbook

    override fun isShowToolbar() = false

    private val presenter: ListFilmBookPresenter = ListFilmBookPresenter()
    /**
     * The generic argument is not checked at runtime, so this cast returns the presenter itself.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPager.adapter = PAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
    }

    inner class PAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? {
            // getCount is 2, so only positions 0 and 1 occur. Position 0 pairs with type 1, and
            // position 1 pairs with type 3.
            return when (position) {
                0 -> R.string.now_showing.getString()
                1 -> R.string.sneak_show.getString()
                else -> R.string.sneak_show.getString()
            }
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ListFilmFragment.getInstance(1)
                else -> ListFilmFragment.getInstance(3)
            }
        }

        override fun getCount(): Int {
            return 2
        }

    }
}

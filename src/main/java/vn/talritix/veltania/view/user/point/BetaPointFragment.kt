/*
 * Shows an account's point totals. When the view is created, it asks its presenter for the current
 * user's points. The presenter calls back showPoints, which writes the figures into text views on
 * the UI thread. Buttons open a give-point screen, whose completion callback reloads the points,
 * and a point history screen.
 */
package vn.talritix.veltania.view.user.point

import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.rewardPoint

class BetaPointFragment: BaseFragment(), BetaPointContractor.View {
    private val presenter = BetaPointPresenter()

    /**
     * Posted to the UI thread because it is called from a request callback. If the fragment has no
     * activity, nothing is written, and views missing from the layout are skipped by the safe
     * calls.
     */
    override fun showPoints(accumulation: Int, used: Int, available: Int, remain: Int, expiredOn: String) {
        activity?.runOnUiThread {
            requireView().findViewById<AppCompatTextView>(R.id.tvAccumulationPoint)?.text = accumulation.toString()
            requireView().findViewById<AppCompatTextView>(R.id.tvUsedPoint)?.text = used.toString()
            requireView().findViewById<AppCompatTextView>(R.id.tvAvailablePoint)?.text = available.toString()
            requireView().findViewById<AppCompatTextView>(R.id.tvRewardPoint)?.rewardPoint(remain,expiredOn)
        }
    }

    /**
     * Generics are erased, so the as? cast only checks IBasePresenter and returns this presenter
     * for the base class to use.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_betapoint
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val user = Global.share().user

        // If there is no logged-in user or no account id, points are not loaded and neither button
        // gets a listener.
        user?.accountId?.let { accountId ->
            presenter.getBetaPoint(accountId)

            requireView().findViewById<AppCompatButton>(R.id.btnGivePoint).click {
                // The callback's argument is ignored. It reloads the points using the account id
                // read again from the same user object.
                openFragment(GivePointFragment.getInstance { _ ->
                    user.accountId?.let { accountId ->
                        presenter.getBetaPoint(accountId)
                    }
                })
            }
            requireView().findViewById<AppCompatImageView>(R.id.btnHistories).click {
                openFragment(PointHistoryFragment())
            }

            requireView().findViewById<AppCompatButton>(R.id.btnGivePoint).visibility = android.view.View.GONE
        }
    }
}

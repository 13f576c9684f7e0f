/*
 * Lets the signed-in user search other users and send one of them either points or a voucher,
 * depending on which factory built the fragment. The factories set the mode and callback before
 * the view exists. onViewCreated routes each search-box text change to the presenter, which
 * answers through showUserSearched. showUserSearched swaps the list the adapter reads. A row
 * button opens a chain of dialogs that ends in a presenter give call. Its result comes back
 * through givePointFinished or giveVoucherFinished, and on success the callback gets true and the
 * screen goes back.
 */
package vn.talritix.veltania.view.user.point

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_givepoint.*
import kotlinx.android.synthetic.main.item_search_friends.view.*

import vn.talritix.veltania.helper.extension.load

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.inflate
import vn.talritix.veltania.helper.extension.px
import vn.talritix.veltania.helper.extension.showConfirmDonateVoucher
import vn.talritix.veltania.helper.extension.showConfirmGivePoint
import vn.talritix.veltania.helper.extension.showDialogSelectPoint
import vn.talritix.veltania.helper.extension.showDialogSuccess
import vn.talritix.veltania.helper.extension.textChanges
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.model.UserModel

class GivePointFragment : BaseFragment(), GivePointContractor.View {
    /**
     * Only the voucher factory sets voucherId and voucherName; in point mode they stay null and
     * become empty strings when used.
     */
    private var voucherId: String? = null
    private var voucherName: String? = null

    companion object {
        /**
         * Point factory: the caller's isSharePoint decides the mode, and the voucher fields are
         * left null.
         */
        fun getInstance(
            isSharePoint: Boolean = true,
            shareListener: (isSuccess: Boolean) -> Unit
        ): GivePointFragment {
            val instance = GivePointFragment()
            instance.isSharePoint = isSharePoint
            instance.shareListener = shareListener
            return instance
        }

        /**
         * Voucher factory: forces isSharePoint to false, so onViewCreated shows the donate title
         * and each row opens the voucher confirmation.
         */
        fun getInstance(
            voucherId: String,
            voucherName: String,
            shareListener: (isSuccess: Boolean) -> Unit
        ): GivePointFragment {
            val instance = GivePointFragment()
            instance.isSharePoint = false
            instance.voucherId = voucherId
            instance.voucherName = voucherName
            instance.shareListener = shareListener
            return instance
        }
    }


    /**
     * Point totals sent by the presenter are not displayed here.
     */
    override fun showPoints(accumulation: Int, used: Int, available: Int) {
    }

    /**
     * Replaces the adapter's backing list instead of changing it in place; the null-check on
     * rvFriends skips the refresh once the view is gone.
     */
    override fun showUserSearched(users: List<UserModel>) {
        this.users = users
        rvFriends?.adapter?.notifyDataSetChanged()
    }

    /**
     * On success, the dialog's finish callback reports true and then navigates back; with no
     * context nothing is shown and the callback is not called. On failure only an alert appears,
     * so the callback never receives false from here.
     */
    override fun givePointFinished(isSuccess: Boolean, message: String) {
        if (isSuccess) {
            val context = context ?: return
            showDialogSuccess(
                context,
                getString(R.string.give_point_success),
                message,
                finish = {
                    shareListener(true)
                    back()
                }
            )
        } else {
            showAlert(message)
        }
    }

    /**
     * Same flow as givePointFinished, with the voucher success title.
     */
    override fun giveVoucherFinished(isSuccess: Boolean, message: String) {
        if (isSuccess) {
            val context = context ?: return
            showDialogSuccess(
                context,
                getString(R.string.give_voucher_success),
                message,
                finish = {
                    shareListener(true)
                    back()
                }
            )
        } else {
            showAlert(message)
        }
    }

    var isSharePoint = true
    /**
     * lateinit: must be set by a getInstance factory before a success dialog finishes, or reading
     * it throws.
     */
    private lateinit var shareListener: (isSuccess: Boolean) -> Unit

    val presenter = GivePointPresenter()
    private var disposable: Disposable? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_givepoint
    }

    /**
     * The as? cast gives null instead of throwing when presenter is not an IBasePresenter.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    private var users = listOf<UserModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = Global.share().user
        if (!isSharePoint) {
            tvTitle.text = getString(R.string.donate_voucher)
        } else {
            // A null user or accountId returns from onViewCreated here, so the list and the search
            // subscription are never set up.
            presenter.getBetaPoint(user?.accountId ?: return)
        }
        rvFriends.layoutManager = LinearLayoutManager(context)
        rvFriends.adapter = Adapter()
        // The subscription is kept so onDestroyView can dispose it and stop searches after the
        // view is gone.
        disposable = edtSearch.textChanges().applyOn().subscribe {
            presenter.searchUser(it)
        }

    }

    override fun onDestroyView() {
        // Disposed before super so no search result tries to refresh a destroyed list.
        disposable?.dispose()
        super.onDestroyView()
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view)

    inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = users.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return Holder(parent.inflate(R.layout.item_search_friends))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val user = users[position]
            holder.itemView.run {
                (this.layoutParams as RecyclerView.LayoutParams).run {
                    // The first two rows get a 10.px top margin. Every other row is set back to 0
                    // explicitly because recycled views keep their old params.
                    if (position == 0 || position == 1) {
                        topMargin = 10.px
                    } else {
                        topMargin = 0.px
                    }
                    // Assigning the params back makes the view apply the changed margin.
                    holder.itemView.layoutParams = this
                }
                ivAvatar.load(user.picture?.toImageUrl(true))
                tvUsername.text = user.fullName
                tvEmail.text = user.email
                // The click handler captures this row's user; rebinding the holder replaces it.
                btnGivePoint.click {
                    if (isSharePoint) {
                        val context = context ?: return@click
                        showDialogSelectPoint(
                            context,
                            user.fullName ?: "",
                            user.email ?: ""
                        ) { point ->
                            showConfirmGivePoint(
                                context,
                                point,
                                user.fullName ?: "",
                                user.email ?: ""
                            ) {
                                // Reached only after a point value is picked and confirmed; the
                                // recipient is identified by email alone.
                                presenter.givePoint(point, user.email ?: "")
                            }
                        }
                    } else {
                        val context = context ?: return@click
                        showConfirmDonateVoucher(
                            context,
                            voucherName ?: "",
                            user.fullName ?: "",
                            user.email ?: ""
                        ) {
                            // If voucherId is null, the request is sent with an empty id.
                            presenter.giveVoucher(voucherId ?: "", user.email ?: "")
                        }
                    }
                }
            }

        }
    }

}

/*
 * Shows the signed-in user's member screen. It displays the profile, the card barcode, total spend
 * and points, and a progress bar toward the next membership class. onViewCreated takes the user
 * from Global, registers a weakly held listener so later user changes redraw the screen, wires the
 * navigation cards, and asks the presenter for the profile and the class list. Presenter callbacks
 * write back into the user field, the listCard field and Global. showUserInfo and
 * updateTotalPayment both read user and listCard, so user must be assigned before either runs.
 */
package vn.talritix.veltania.view.user

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.google.firebase.messaging.FirebaseMessaging

import de.hdodenhof.circleimageview.CircleImageView

import java.lang.ref.WeakReference

import vn.talritix.veltania.helper.extension.load
import vn.talritix.veltania.helper.extension.showBarcode

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.toVNDCurrency
import vn.talritix.veltania.helper.extension.getColor
import vn.talritix.veltania.helper.extension.rewardPoint
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.helper.support.PhotoPickerDialog
import vn.talritix.veltania.model.CardClass
import vn.talritix.veltania.model.UserModel
import vn.talritix.veltania.service.social.FacebookService
import vn.talritix.veltania.view.HomeActivity
import vn.talritix.veltania.view.auth.ChangePasswordFragment
import vn.talritix.veltania.view.auth.LoginFragment
import vn.talritix.veltania.view.user.point.BetaPointFragment
import vn.talritix.veltania.view.user.share.ShareFriendFragment

/**
 * Implements MemberContractor.View so the presenter can report logout, avatar upload and
 * class-list results back to this screen.
 */
class MemberFragment : BaseFragment(), MemberContractor.View {

    /**
     * Hands the base class the same MemberPresenter instance this screen calls directly, cast to
     * the generic base interface.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): IBasePresenter<IBaseView> = presenter as IBasePresenter<IBaseView>
    private val presenter = MemberPresenter()

    override fun getLayoutRes(): Int = R.layout.fragment_member

    override fun isShowToolbar(): Boolean = false

    /**
     * Assigned only in onViewCreated when Global holds a user, or later by the change listener.
     * Reading it before either of these happens throws UninitializedPropertyAccessException.
     */
    lateinit var user: UserModel

    /**
     * Kept as a field so that add and removeAll compare the very same lambda instance. Global
     * holds it only through a WeakReference, so this field is what keeps it alive while the
     * fragment exists. Null users are ignored. The redraw is posted with runOnUiThread. With no
     * activity attached, the user is stored but nothing is redrawn.
     */
    private val userChangeListener: (UserModel?) -> Unit = {
        if (it != null) {
            user = it
            activity?.runOnUiThread {
                showUserInfo()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no user in Global, nothing below runs: no listener, no click handlers, no presenter
        // requests.
        Global.share().user?.let {
            user = it
            // Drops any earlier registration of this listener before adding it, so recreating the
            // view does not register it twice.
            Global.share().listenerUserChange.removeAll { it.get() == userChangeListener }
            Global.share().listenerUserChange.add(WeakReference(userChangeListener))
            showUserInfo()

            // Shows loading, then fetches the messaging token. With a non-empty token, finishing
            // the logout is handed to the presenter's unregister call. With an empty token or a
            // failed fetch, logoutSuccess runs directly.
            requireView().findViewById<AppCompatTextView>(R.id.btnLogout).setOnClickListener {
                showLoading()
                FirebaseMessaging.getInstance().token.addOnSuccessListener {
                    if (it.isNotEmpty()) {
                        presenter.unregisterFCMToken(it)
                    } else {
                        logoutSuccess()
                    }
                }.addOnFailureListener {
                    logoutSuccess()
                }
            }

            requireView().findViewById<CardView>(R.id.account).setOnClickListener {
                openFragment(ConfirmPassFragment())
            }

            requireView().findViewById<CardView>(R.id.changPassword).setOnClickListener {
                openFragment(ChangePasswordFragment())
            }

            requireView().findViewById<CardView>(R.id.betaPoint).setOnClickListener {
                openFragment(BetaPointFragment())
            }

            requireView().findViewById<CardView>(R.id.memberCard).setOnClickListener {
                openFragment(MemberCardFragment())
            }

            requireView().findViewById<CardView>(R.id.paymentHistory).setOnClickListener {
                openFragment(BookHistoryFragment())
            }

            requireView().findViewById<CardView>(R.id.shareFriends).click {
                openFragment(ShareFriendFragment())
            }

            // Enabled unless the "app-introduce" app param exists with a value other than "1". For
            // example, a value of "0" disables the card and dims it to 0.6 alpha. A missing param,
            // or an activity that is not a HomeActivity, leaves it enabled.
            val enableShareFriend = (activity as? HomeActivity)?.appParams?.firstOrNull {
                it.paramsCode == "app-introduce"
            }?.let {
                it.value == "1"
            } ?: true

            requireView().findViewById<CardView>(R.id.shareFriends).isEnabled =
                enableShareFriend
            requireView().findViewById<CardView>(R.id.shareFriends).alpha =
                if (enableShareFriend) 1f else 0.6f

            // The profile and the class list are requested only when the user has an accountId.
            // Without one, the progress section keeps its empty-list defaults.
            user.accountId?.let {
                presenter.getUserProfile(it)
                presenter.getCardClass()
            }
        }
    }

    /**
     * Clears the tracking session, the global user, the Facebook session and the notification
     * badge. It then hides loading, goes back, and opens the login screen, in that order.
     */
    override fun logoutSuccess() {
        Tracking.share().logout()
        Global.share().user = null

        context?.let { FacebookService().performLogout(it) }

        (activity as? HomeActivity)?.numberNotification = 0
        hideLoading()
        back()
        openFragment(LoginFragment())
    }

    override fun showUpdateFBPassword() {
        openFragment(ChangePasswordFragment.getInstance())
    }

    /**
     * Stores the uploaded picture URL on the user and writes the user back to Global, so later
     * reads of Global.share().user carry the new picture.
     */
    override fun updateAvatarSuccess(url: String, fileImage: String) {
        user.picture = url
        Global.share().user = user
    }

    /**
     * Sorts by order ascending, because updateTotalPayment treats the last entry as the highest
     * class and neighbours in the list as the classes below and above.
     */
    override fun updateListCard(cards: List<CardClass>) {
        activity?.runOnUiThread {
            listCard = cards.sortedBy {
                it.order
            }
            updateTotalPayment()
        }
    }

    /**
     * Empty until updateListCard runs. With an empty list, updateTotalPayment finds no classes and
     * falls back to a maximum of 3000000.
     */
    private var listCard = listOf<CardClass>()

    private fun showUserInfo() {
        // Stops early when the avatar view is not found, so none of the fields below are touched.
        requireView().findViewById<CircleImageView>(R.id.ivAvatar) ?: return

        requireView().findViewById<CircleImageView>(R.id.ivAvatar)?.load(user.picture?.toImageUrl(true))
        requireView().findViewById<AppCompatImageView>(R.id.ivBanner)?.load(user.picture?.toImageUrl(true))
        requireView().findViewById<AppCompatTextView>(R.id.tvUsername)?.text = user.fullName
        requireView().findViewById<AppCompatTextView>(R.id.tvMemberCardNumber)?.text = user.cardNumber
        requireView().findViewById<AppCompatImageView>(R.id.ivCardCode)?.showBarcode(user.cardNumber ?: "")
        // Missing spend or points are shown as 0 instead of leaving the text blank.
        requireView().findViewById<AppCompatTextView>(R.id.tvTotalSpend)?.text = (user.totalBillPayment ?: 0).toLong().toVNDCurrency()
        requireView().findViewById<AppCompatTextView>(R.id.tvRewardPoints)?.text = (user.totalPoint ?: 0).toString()

        // Picking a photo previews it at once in the avatar and the banner. The upload is sent
        // only when the user has an accountId.
        requireView().findViewById<CircleImageView>(R.id.ivAvatar)?.setOnClickListener {
            PhotoPickerDialog.getInstance(true) {
                requireView().findViewById<CircleImageView>(R.id.ivAvatar)?.load(it)
                requireView().findViewById<AppCompatImageView>(R.id.ivBanner)?.load(it)
                user.accountId?.let { accoutId ->
                    presenter.uploadAvatar(it, accoutId)
                }
            }.show(childFragmentManager, "Select Avatar")
        }
        // Passes an empty date when the user has no expiry date for the points that are about to
        // expire.
        requireView().findViewById<AppCompatTextView>(R.id.tvRewardPoint).rewardPoint(user.almostExpiredPoint, user.almostExpiredPointDate
                ?: "")

        // Recomputes the progress bar with whatever class list has arrived so far, so the screen
        // also works before updateListCard is called.
        updateTotalPayment()
    }

    private fun updateTotalPayment() {
        // Example with sorted classes [A, B, C] and the user in B (index 1): classAbove is C,
        // classBelow is A. If the user's classId matches no class, the index is -1 and both stay
        // null.
        val highestClass = listCard.lastOrNull()
        val currentClass = listCard.firstOrNull {
            it.classId == user.classId
        }
        val currentClassIndex = listCard.indexOfFirst {
            it.classId == currentClass?.classId
        }
        val classAbove = if (currentClassIndex >= 0) listCard.getOrNull(currentClassIndex + 1) else null
        val classBelow = if (currentClassIndex >= 0) listCard.getOrNull(currentClassIndex - 1) else null
        // Clears both class icons first, so an icon from an earlier class does not stay visible
        // when the new class has no icon.
        requireView().findViewById<AppCompatImageView>(R.id.ivIcMember).setImageResource(0)
        requireView().findViewById<AppCompatImageView>(R.id.ivIcVip).setImageResource(0)
        // Uses the next class's threshold, otherwise the highest class's threshold, otherwise
        // 3000000. For example, if the class above needs 5000000, the bar's maximum is 5000000.
        // For a user already in the top class there is no class above, so the top class's own
        // threshold is used.
        val maxProgress = classAbove?.totalPaymentCondition ?: highestClass?.totalPaymentCondition
        ?: 3000000
        requireView().findViewById<ProgressBar>(R.id.progressBarVip)?.max = maxProgress
        requireView().findViewById<ProgressBar>(R.id.progressBarVip)?.progressDrawable?.setColorFilter(
                getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN)

        // The server's remaining amount is used as is when it is positive. Otherwise it is derived
        // below as the maximum minus spend: 5000000 - 3200000 = 1800000.
        var amuntDiff = user.totalRemainingBillsToUpgradeClass ?: 0.0

        // Top-class case: the bar is filled to the maximum and the congratulation notice is shown.
        // The user's class icon goes in the right slot and the class below goes in the left slot.
        if (currentClass?.classId != null && currentClass.classId == highestClass?.classId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<ProgressBar>(R.id.progressBarVip)?.setProgress(
                        maxProgress, true)
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBarVip)?.progress = maxProgress
            }
            requireView().findViewById<AppCompatTextView>(R.id.noticeUpgradeVIP)?.text = getString(R.string.congratulation_member)?.also {
                requireView().findViewById<AppCompatTextView>(R.id.noticeUpgradeVIP)?.visible()
            }
            currentClass.urlIcon.toImageUrl().let {
                requireView().findViewById<AppCompatImageView>(R.id.ivIcVip).load(it)
            }
            classBelow?.urlIcon?.toImageUrl()?.let {
                requireView().findViewById<AppCompatImageView>(R.id.ivIcMember).load(it)
            }
        } else {
            if (amuntDiff <= 0) {
                amuntDiff = (maxProgress - (user.totalBillPayment ?: 0).toDouble())
            }
            val strDiffCurrency = amuntDiff.toLong().toVNDCurrency()

            // The resource helper is called by full name so the Fragment's own getString doesn't shadow it
            val strDiff = String.format(vn.talritix.veltania.helper.extension.getString(R.string.notice_upgrade_to_vip),
                    strDiffCurrency, classAbove?.code ?: "")
            // The whole notice is set black and bold, then the first occurrence of the formatted
            // amount is recoloured red on top of that.
            val spannablemoney = SpannableString(strDiff)
            spannablemoney.setSpan(
                    ForegroundColorSpan(getColor(R.color.black)), 0, strDiff.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannablemoney.setSpan(
                    StyleSpan(Typeface.BOLD), 0,
                    strDiff.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannablemoney.setSpan(
                    ForegroundColorSpan(getColor(R.color.textRed)),
                    strDiff.indexOf(strDiffCurrency),
                    strDiff.indexOf(strDiffCurrency) + strDiffCurrency.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<AppCompatTextView>(R.id.noticeUpgradeVIP)?.text = spannablemoney
            // Animated progress is available only from API 24. Older versions set the value
            // without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<ProgressBar>(R.id.progressBarVip)?.setProgress(
                        (user.totalBillPayment ?: 0), true)
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBarVip)?.progress = (user.totalBillPayment
                        ?: 0)
            }
            requireView().findViewById<AppCompatTextView>(R.id.noticeUpgradeVIP)?.visible()
            // The current class icon goes left and the next class icon goes right, the reverse of
            // the top-class layout above.
            currentClass?.let {
                it.urlIcon?.toImageUrl()?.let {
                    requireView().findViewById<AppCompatImageView>(R.id.ivIcMember).load(it)
                }
            }
            classAbove?.let {
                it.urlIcon?.toImageUrl()?.let {
                    requireView().findViewById<AppCompatImageView>(R.id.ivIcVip).load(it)
                }
            }
        }

        // The label always shows the maximum chosen above, whichever branch ran.
        requireView().findViewById<AppCompatTextView>(R.id.tvTotalSpendProgress)?.text = maxProgress.toLong().toVNDCurrency("")

        // When a higher class exists and spend has already reached its threshold, the upgrade
        // notice set above is replaced. The new text says the move to the next class is pending,
        // with "23:59" highlighted red.
        classAbove?.let { // if vip have next vip -> check upgrade to next time
            if ((user.totalBillPayment
                            ?: 0) >= maxProgress
            ) {
                requireView().findViewById<AppCompatTextView>(R.id.noticeUpgradeVIP)?.visible()

                val strDiff = String.format(vn.talritix.veltania.helper.extension.getString(R.string.member_next_vip), "23:59")
                val spannablemoney = SpannableString(strDiff)
                spannablemoney.setSpan(
                        ForegroundColorSpan(getColor(R.color.black)), 0, strDiff.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannablemoney.setSpan(
                        StyleSpan(Typeface.BOLD), 0,
                        strDiff.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannablemoney.setSpan(
                        ForegroundColorSpan(getColor(R.color.textRed)),
                        strDiff.indexOf("23:59"),
                        strDiff.indexOf("23:59") + "23:59".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<AppCompatTextView>(R.id.noticeUpgradeVIP)?.text = spannablemoney
            }
        }
    }

    /**
     * Unregisters this fragment's listener from Global, matching it by instance, when the view
     * goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Global.share().listenerUserChange.removeAll { it.get() == userChangeListener }
    }

    /**
     * Leaves this screen on a resume-triggered update if the user is no longer logged in.
     */
    override fun updateMenuNotifi(numberUnread: Int, isResumeUpdate: Boolean) {
        super.updateMenuNotifi(numberUnread, isResumeUpdate)
        if (!Global.share().isLogin() && isResumeUpdate) {
            back()
        }
    }

    /**
     * Leaves this screen as soon as it becomes visible while no user is logged in.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !Global.share().isLogin()) {
            back()
        }
    }
}

/*
 * Shows a one-row list where users see and share their own referral code and may enter someone
 * else's code once. Tapping confirm saves the typed code in requestCode and passes it to
 * ShareFriendPresenter. On success, registerCodeSuccess writes that code to the global user, asks
 * HomeActivity to reload its app params and rebinds the row. The rebound row then locks the input,
 * because a code is now set.
 */
package vn.talritix.veltania.view.user.share

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_coupon.*
import kotlinx.android.synthetic.main.item_share_friend_header.view.*

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.getColor
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.setTextWithSpecialText
import vn.talritix.veltania.helper.extension.share
import vn.talritix.veltania.view.HomeActivity

class ShareFriendFragment : BaseFragment(), ShareFriendContractor.View {

    private val presenter = ShareFriendPresenter()
    override fun getPresenter(): IBasePresenter<IBaseView>? {
       return presenter as? IBasePresenter<IBaseView>
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_coupon
    }

    /**
     * Holds the text from the last confirm tap, saved before the empty check; registerCodeSuccess
     * copies it into the user's referenceAccountRefCode.
     */
    private var requestCode: String? = null
    override fun registerCodeSuccess(message:String) {
        // The presenter passes "" when the server sends no message, so that case raises no alert.
        if (!TextUtils.isEmpty(message)){
            showAlert(message)
        }
        // Storing the submitted code makes referenceAccountRefCode non-empty, so the rebind below
        // disables the input; the fallback applies only when requestCode is null.
        Global.share().user?.referenceAccountRefCode = requestCode ?: "123"
        Global.share().user = Global.share().user
        (activity as? HomeActivity)?.getAppParamsViaApi()
        // Rebinding the single row runs onBindViewHolder again, which re-reads the user fields and
        // the app params.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is fragment_coupon, and its recyclerView holds only the share header row.
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = Adapter()
        tvActionBarTitle.text = getString(R.string.share_friends)
        btnMenu.gone()
    }

    inner class Holder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView)

    inner class Adapter : RecyclerView.Adapter<Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_share_friend_header,
                parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            // Exactly one row, the share header, so onBindViewHolder never reads position.
            return 1
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {

            holder.itemView.tvShareCode.text = Global.share().user?.referenceCode

            holder.itemView.btnShare.click {
                activity?.let {
                    // Shares the user's own referenceCode, titled with the app name and the screen
                    // title; nothing happens if the code or the activity is null.
                    Global.share().user?.referenceCode?.share("${R.string.app_name.getString()} - ${R.string.share_friends.getString()} ",
                        it)
                }
            }
            holder.itemView.btnConfirm.click {
                val code = holder.itemView.edtInputCode.text.toString()
                // Saved even when empty, but only non-empty codes reach the presenter; empty input
                // shows a notice and returns.
                requestCode = code
                if (TextUtils.isEmpty(code)) {
                    val notice = holder.itemView.context.getString(R.string.you_need_enter_code_first)
                    showNotice(notice)
                    return@click
                }
                presenter.registerCode(code)
            }

            // By default the input is enabled only while the user has no referral code set; the
            // app-introduce param, when present, adds a further condition below.
            var referenceCode = Global.share().user?.referenceAccountRefCode
            var isEnable = TextUtils.isEmpty(referenceCode)

            // When the introduce param exists, input is only allowed if it is switched on ("1")
           (activity as? HomeActivity)?.appParams?.firstOrNull { it.paramsCode == "app-introduce" }?.let {param->

                    holder.itemView.tvNoticeVoucherPercent.setTextWithSpecialText(param.paramsMessage, param.paramsMessageHighLight) {
                        it.isUnderlineText = false
                        it.typeface = ResourcesCompat.getFont(holder.itemView.context, R.font.sanspro_bold)
                        it.color = R.color.textBlack.getColor()
                        it.linkColor = R.color.textBlack.getColor()
                    }

                    // The param must also equal "1": for example, value "0" with an empty code
                    // gives false, while value "1" with an empty code gives true.
                    isEnable = param.value == "1" && TextUtils.isEmpty(referenceCode)
                }

            holder.itemView.edtInputCode.isEnabled = isEnable
            // Shows the code already registered, or an empty field when none, so a locked field
            // still displays the existing code.
            holder.itemView.edtInputCode.setText(referenceCode)
            holder.itemView.btnConfirm.isEnabled = isEnable
            // Dims the input block to 60% opacity whenever it is disabled.
            holder.itemView.llInputReferenceCode.alpha = if (isEnable) 1f else 0.6f
        }
    }
}

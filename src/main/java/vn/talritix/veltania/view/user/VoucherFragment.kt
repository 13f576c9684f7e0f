/*
 * Shows the signed-in user's vouchers as a list ordered by end date, newest first, with buttons
 * that open screens to add a voucher, see voucher history or browse free vouchers. onViewCreated
 * sets up the list and calls loadVoucher, which asks the presenter for the "Voucher" list. The
 * showListVoucher callback stores the sorted result in the vouchers field, and the inner Adapter
 * reads that field for both row count and binding. Each row can open detail, use or give screens,
 * and a successful add, register or give reloads the list.
 */
package vn.talritix.veltania.view.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_voucher.*
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.getColor
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.toDate
import vn.talritix.veltania.helper.extension.toast
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.view.user.point.GivePointFragment
import vn.talritix.veltania.view.user.voucher.AddVoucherFragment
import vn.talritix.veltania.view.user.voucher.UseVoucherFragment
import vn.talritix.veltania.view.user.voucher.VoucherHistoryFragment
import vn.talritix.veltania.view.voucher.VoucherFreeDetailFragment
import vn.talritix.veltania.view.voucher.VoucherFreeFragment
import vn.talritix.veltania.model.VoucherModel

class VoucherFragment: BaseFragment(), VoucherContractor.View {

    private val presenter = VoucherPresenter()
    /**
     * Stays null until the first result arrives; the adapter treats null as zero rows.
     */
    private var vouchers: List<VoucherModel>? = null
    override fun showListVoucher(vouchers: List<VoucherModel>) {
        // Nullable keys sort below any value, so in this descending order vouchers whose end date
        // key is null go to the end.
        this.vouchers = vouchers.sortedByDescending { it.endDate?.toDate("yyyy-MM-dd'T'HH:mm:ss") }
        // The adapter refresh is posted to the UI thread because this callback may arrive from
        // another thread.
        activity?.runOnUiThread {
            (recyclerView?.adapter as? Adapter)?.notifyDataSetChanged()
        }
        // The empty placeholder shows only when a list has arrived and is empty, not while
        // vouchers is still null.
        llEmpty.visible(this.vouchers?.isEmpty() == true)
    }

    override fun registerVoucherSuccess() {
        activity?.runOnUiThread {
            getString(R.string.add_new_success).toast()
        }
        // Reloads so the newly registered voucher appears in the list.
        loadVoucher()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_voucher
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

    override fun getPresenter(): IBasePresenter<IBaseView>? {
        // This is a safe cast, so it yields null when the presenter is not an IBasePresenter.
        return presenter as? IBasePresenter<IBaseView>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvActionBarTitle?.text = R.string.voucher_of_you.getString()
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = Adapter()
        btnAddVoucher.click {
            // The callback's Boolean is true on a successful add, and only then is the list
            // reloaded.
            openFragment(AddVoucherFragment.getInstance {
                if (it) loadVoucher()
            })
        }
        btnVoucherHistories.click {
            openFragment(VoucherHistoryFragment())
        }
        btnVoucherFree.click {
            openFragment(VoucherFreeFragment())
        }
        loadVoucher()
    }

    fun loadVoucher() {
        // With no signed-in user or account ID, nothing is requested and the current list stays as
        // it is.
        Global.share().user?.accountId?.let {
            presenter.getListVoucher(it, "Voucher")
        }
    }

    inner class Adapter: RecyclerView.Adapter<Holder>() {
        /**
         * This is the only view type, so every row uses item_my_voucher.
         */
        private val typeEvent = 1

        override fun getItemCount(): Int {
            return vouchers?.size ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            return typeEvent
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Skips binding when the list is missing or empty, for example after a reload has
            // shrunk it.
            if (vouchers?.isEmpty() == true || this@VoucherFragment.vouchers == null) return
            val model = this@VoucherFragment.vouchers?.get(position) ?: return
            holder.itemView.apply {
                findViewById<AppCompatTextView>(R.id.tvVoucherId).text = model.voucherCode
                // A null isSell counts as false, which gives the free label and its colour.
                findViewById<AppCompatTextView>(R.id.tvVoucherStatus).text = if (model.isSell == true) getString(R.string.buy) else getString(R.string.free)
                findViewById<AppCompatTextView>(R.id.tvVoucherStatus).setTextColor(if (model.isSell == true) R.color.colorfd7c02.getColor() else R.color.text03599d.getColor())
                findViewById<AppCompatTextView>(R.id.tvDescription).text = model.voucherPackageName
                // The expiration date has a different input pattern from the one endDate uses for
                // sorting; when it is null, the label reads the expiry prefix followed by nothing.
                findViewById<AppCompatTextView>(R.id.tvDeadline).text = getString(R.string.exp) + ": " + (model.expirationDate?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", "dd/MM/yyyy") ?: "")
                findViewById<AppCompatTextView>(R.id.tvContent).text = model.description
                findViewById<AppCompatTextView>(R.id.tvContent).visible(model.description.isNullOrEmpty().not())
                // Both the whole row and the code label open the detail screen; a voucher without
                // a storyline ID makes the click do nothing.
                listOf(this, findViewById<AppCompatTextView>(R.id.tvVoucherId)).click {
                    model.storyline?.storylineID?.let {
                        openFragment(VoucherFreeDetailFragment.getInstance(it, false))
                    }
                }
                findViewById<AppCompatButton>(R.id.btnUse).click {
                    model.voucherCode?.let {
                        openFragment(UseVoucherFragment.getInstance(it))
                    }
                }


                findViewById<AppCompatTextView>(R.id.btnGive).click {
                    // A missing voucherId is passed on as an empty string.
                    model.voucherId.orEmpty().let { voucherId ->
                            openFragment(GivePointFragment.getInstance( voucherId, model.voucherPackageName.orEmpty()) {
                                // On a successful give, the list is refetched the same way
                                // loadVoucher does it.
                                if (it) {
                                    Global.share().user?.accountId?.let {
                                        presenter.getListVoucher(it, "Voucher")
                                    }
                                }
                            })
                    }

                }

                // A null gift flag counts as not giftable. Colour and background are set in both
                // branches because recycled rows keep the previous voucher's styling.
                findViewById<AppCompatTextView>(R.id.btnGive).isEnabled = model.isAvaiableForGift == true
                if (model.isAvaiableForGift == true) {
                    findViewById<AppCompatTextView>(R.id.btnGive).setTextColor(R.color.colorPrimaryDark.getColor())
                    findViewById<AppCompatTextView>(R.id.btnGive).setBackgroundResource(R.drawable.border_colorapp_radius)
                } else {
                    findViewById<AppCompatTextView>(R.id.btnGive).setTextColor(R.color.textGray.getColor())
                    findViewById<AppCompatTextView>(R.id.btnGive).setBackgroundResource(R.drawable.border_gray_radius)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_voucher, parent, false))
        }
    }

    /**
     * Holds no view references, so binding looks each view up by ID every time.
     */
    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView)
}

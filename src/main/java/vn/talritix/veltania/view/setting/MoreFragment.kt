/*
 * Shows a two-column grid of menu tiles built from the MoreMenu entries in listMore, and opens a
 * screen when a tile is clicked. onViewCreated attaches a GridLayoutManager with span 2 and the
 * inner Adapter. The Adapter reads listMore by position to tint each tile, set its icon and title,
 * and set margins by column and row. The click handler picks its action by comparing the entry's
 * tag with each menu tag id through getString. For the member and notification tiles it checks
 * Global.share().isLogin() first.
 */
package vn.talritix.veltania.view.setting

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_more.*
import kotlinx.android.synthetic.main.item_more.view.*
import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.getPx
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.view.PopupFragment
import vn.talritix.veltania.view.HomeActivity
import vn.talritix.veltania.view.auth.LoginFragment
import vn.talritix.veltania.view.cenima.CenimaFragment
import vn.talritix.veltania.view.cenima.CinemaPriceFragment
import vn.talritix.veltania.view.event.EventFragment
import vn.talritix.veltania.view.notification.NotificationFragment
import vn.talritix.veltania.view.recruitment.RecruitmentFragment
import vn.talritix.veltania.view.user.MemberFragment
import vn.talritix.veltania.view.voucher.VoucherFreeFragment

class MoreFragment: BaseFragment() {

    /**
     * Order here is grid order: indexes 0 and 1 form the first row, and even indexes fill the left
     * column.
     */
    private val listMore = listOf(
            MoreMenu(title = R.string.voucher_free, image = R.drawable.ic_more_voucher_free, color = "#0093ee", tag = R.string.menu_voucher),
            MoreMenu(title = R.string.beta_cenima, image = R.drawable.ic_more_cinema, color = "#26c1c9", tag = R.string.menu_beta_cinema),
            MoreMenu(title = R.string.member_beta, image = R.drawable.ic_memeber_green, color = "#81c926", tag = R.string.menu_member_beta),
            MoreMenu(title = R.string.notification, image = R.drawable.ic_more_notification, color = "#fd7b1f", tag = R.string.menu_notification),
            MoreMenu(title = R.string.recruitment, image = R.drawable.ic_more_require, color = "#d81b7b", tag = R.string.menu_recruitment),
            MoreMenu(title = R.string.setting, image = R.drawable.ic_more_setting, color = "#ab7df6", tag = R.string.menu_setting)
        )

    override fun getLayoutRes(): Int = R.layout.fragment_more

    override fun isShowToolbar(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvMore.layoutManager = GridLayoutManager(context, 2)
        rvMore.adapter = Adapter()

    }

    /**
     * The grid always has exactly listMore.size tiles, which is six here, laid out in three rows.
     */
    inner class Adapter: RecyclerView.Adapter<Holder>() {
        override fun getItemCount(): Int = listMore.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_more, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            with(holder.itemView) {
                val data = listMore[position]
                // Both branches apply the same tint. Color.parseColor throws
                // IllegalArgumentException for a string that is not a valid color, such as one
                // missing the # of "#0093ee".
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    viewBg.imageTintList = ColorStateList.valueOf(Color.parseColor(data.color))
                } else {
                    ImageViewCompat.setImageTintList(viewBg, ColorStateList.valueOf(Color.parseColor(data.color)))
                }

                // Margins are edited on the item view's own RecyclerView.LayoutParams, which come
                // from inflating against the RecyclerView parent.
                val layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams)

                // Even positions sit in the left column, so the outer edge gets 12 and each side
                // of the gap between columns gets 4. Position 3, for example, gets left 4 and
                // right 12.
                if(position % 2 == 0) {
                    layoutParams.leftMargin = getPx(12)
                    layoutParams.rightMargin = getPx(4)
                } else {
                    layoutParams.rightMargin = getPx(12)
                    layoutParams.leftMargin = getPx(4)
                }
                layoutParams.bottomMargin = getPx(12)
                // Only the first row gets a top margin. Every other position resets it to 0
                // because a recycled view still carries the margins of the position it showed
                // before.
                if(position == 0 || position == 1) {
                    layoutParams.topMargin = getPx(12)
                } else {
                    layoutParams.topMargin = getPx(0)
                }
                holder.itemView.layoutParams = layoutParams
                ivIcon.setImageResource(data.image)
                tvMoreName.setText(data.title)


                // The listener is set on every bind and captures this bind's data, so a recycled
                // view acts on the entry it now shows. Only the first matching branch runs, and a
                // tag that matches none does nothing.
                clickable.click {
                    if(data.tag.getString() == R.string.menu_voucher.getString()) {
                        openFragment(VoucherFreeFragment())
                    } else if(data.tag.getString() == R.string.menu_member_beta.getString()) {
                        // Logged-in users go to MemberFragment, and others go to LoginFragment.
                        if(Global.share().isLogin()) {
                            openFragment(MemberFragment())
                        } else {
                            openFragment(LoginFragment())
                        }
                    } else if(data.tag.getString() == R.string.menu_beta_cinema.getString()) {
                        openFragment(CenimaFragment.getInstance(CenimaFragment.TYPE_DETAIL))
                    } else if(data.tag.getString() == R.string.menu_news.getString()) {
                        openFragment(EventFragment())
                    } else if(data.tag.getString() == R.string.menu_recruitment.getString()) {
                        openFragment(RecruitmentFragment())
                    } else if(data.tag.getString() == R.string.menu_notification.getString()) {
                        // Without a login no screen opens. The warning appears only when the host
                        // activity is a HomeActivity; otherwise the as? cast yields null and
                        // nothing happens.
                        if(Global.share().isLogin()) {
                            openFragment(NotificationFragment())
                        } else {
                            (activity as? HomeActivity)?.showMessage(getString(R.string.see_notification_warning))
                        }
                    } else if(data.tag.getString() == R.string.menu_setting.getString()) {
                        openFragment(SettingFragment())
                    } else if(data.tag.getString() == R.string.ticket_price_menu.getString()) {
                        PopupFragment.getInstance(CinemaPriceFragment()).showPopup(childFragmentManager)
                    }
                }

            }
        }

    }

    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * title is a string resource, image a drawable resource, color a hex string for
     * Color.parseColor, and tag a string resource id used only to pick the click action.
     */
    class MoreMenu(val title: Int, val image: Int, val color: String, val tag: Int)
}

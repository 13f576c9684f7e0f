/*
 * Builds the home screen: a header with the signed-in user's summary, a three-column grid of films
 * for the selected tab, and a full-width banner carousel as the grid's first cell. The fragment is
 * the presenter's view: onViewCreated asks the presenter for films, banners and app params, and
 * the show callbacks store each result in a field and refresh the whole grid. The adapter works
 * out item count, view types and position offsets from the current film and banner lists, and the
 * inner pager adapter reads the banner list directly. A user-change listener kept in a global list
 * through a weak reference updates the header and retries empty fetches.
 */
package vn.talritix.veltania.view.home

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_home.view.*
import kotlinx.android.synthetic.main.item_event_home_pager.view.*
import kotlinx.android.synthetic.main.item_header_home.view.*
import kotlinx.android.synthetic.main.item_movie_home_list.view.*
import vn.talritix.veltania.helper.extension.load
import vn.talritix.veltania.helper.extension.loadRounded
import vn.talritix.veltania.R
import vn.talritix.veltania.app.App
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.click
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.getColor
import vn.talritix.veltania.helper.extension.getPx
import vn.talritix.veltania.helper.extension.getString as getStringRes
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.inflate
import vn.talritix.veltania.helper.extension.setTextWithSpecialText
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.extension.toVNDCurrency
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.model.AppParamsModel
import vn.talritix.veltania.model.BannerModel
import vn.talritix.veltania.model.Cinema
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.NewsModel
import vn.talritix.veltania.model.UserModel
import vn.talritix.veltania.view.HomeActivity
import vn.talritix.veltania.view.auth.LoginFragment
import vn.talritix.veltania.view.cenima.CenimaDetailFragment
import vn.talritix.veltania.view.cenima.CenimaFragment
import vn.talritix.veltania.view.event.EventDetailFragment
import vn.talritix.veltania.view.event.EventFragment
import vn.talritix.veltania.view.film.BookByFilmFragment
import vn.talritix.veltania.view.user.MemberFragment
import vn.talritix.veltania.view.user.VoucherFragment
import vn.talritix.veltania.view.user.point.BetaPointFragment

class HomeFragment : BaseFragment(), HomeContractor.View {

    private val presenter = HomePresenter()
    /**
     * Film, event and banner lists start empty so the adapter can count and bind before any
     * presenter result arrives; each show callback replaces the whole list.
     */
    private var listFilms: List<FilmModel> = emptyList()
    private var listEvents: List<NewsModel> = emptyList()
    private var listBanners: List<BannerModel> = emptyList()
    private lateinit var rvMovies: RecyclerView
    private lateinit var adapter: Adapter
    /**
     * Runs on the UI thread because user changes can be reported from elsewhere; besides updating
     * the header, it fetches films or banners again only if that list is still empty.
     */
    private var userChangeListener: ((UserModel?) -> Unit) = { update ->
        activity?.runOnUiThread {
            updateTitle(update)
            if (listFilms.isEmpty()) {
                presenter.fetchListMovie(tabSelected)
            }

            if (listBanners.isEmpty()) {
                presenter.getBanner()
            }
        }
    }
    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>
    /**
     * Tab index used by fetchListMovie and by the film cells: 0 for tab1, 1 for tab2, 2 for tab3.
     * It starts at 1, matching tab2 being preselected below.
     */
    private var tabSelected: Int = 1

    override fun getLayoutRes(): Int = R.layout.fragment_home

    override fun isShowToolbar(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvMovies = view.findViewById<RecyclerView>(R.id.recyclerView)
        adapter = Adapter()

        val gridLayoutManager = GridLayoutManager(context, 3)
        // The banner header takes all 3 spans so it fills a row, and every film takes one span;
        // without banners, position 0 is an ordinary film.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0 && listBanners.isNotEmpty()) 3 else 1
            }
        }
        rvMovies.layoutManager = gridLayoutManager
        rvMovies.adapter = adapter

        view.btnLogin.setOnClickListener {
            openFragment(LoginFragment())
        }

        view.ivAvatar.setOnClickListener {
            openFragment(MemberFragment())
        }

        view.btnMenu.setOnClickListener {
            if (activity is HomeActivity) {
                (activity as HomeActivity).openMenu()
            }
        }

        requireView().tab2.isSelected = true
        // Clears the selection on all three tabs before selecting the tapped one, so only one tab
        // looks active, then loads films for the new index and remembers it for binding.
        click(
            listOf(requireView().tab1, requireView().tab2, requireView().tab3)
        ) {
            listOf(
                requireView().tab1, requireView().tab2, requireView().tab3
            ).forEach { tv ->
                tv.isSelected = false
            }
            it.isSelected = true
            val index = when (it.id) {
                R.id.tab1 -> {
                    0
                }
                R.id.tab3 -> {
                    2
                }
                else -> {
                    1
                }
            }
            presenter.fetchListMovie(index)
            tabSelected = index
        }

        presenter.fetchListMovie(tabSelected)

        presenter.getBanner()

        presenter.getAppParams()

        // The listener list holds weak references and matches entries by this lambda instance, so
        // removing first keeps a recreated view from registering the same listener twice. The
        // field keeps the lambda strongly reachable while the fragment lives.
        Global.share().listenerUserChange.removeAll { it.get() == userChangeListener }
        Global.share().listenerUserChange.add(WeakReference(userChangeListener))
        updateTitle(Global.share().user)

        // Asks the app to refresh the stored user only when logged in with an accountId; the
        // refreshed user is expected to come back through the change listener.
        if (Global.share().isLogin() && Global.share().user != null) {
            Global.share().user?.accountId?.let {
                App.shared().updateUserInfo(it)
            }
        }
    }

    override fun showAppParams(params: List<AppParamsModel>) {
        if (activity is HomeActivity) {
            (activity as HomeActivity).setAppParams(params)
        }
    }

    /**
     * A null user shows the login button and hides the name, avatar and info row; a non-null user
     * does the reverse and fills class code, voucher count and points. Click handlers are set
     * again on every call.
     */
    private fun updateTitle(userModel: UserModel?) {
        if (userModel == null) {
            requireView().tvUsername?.gone()
            requireView().ivAvatar?.gone()
            requireView().btnLogin?.visible()
            requireView().llUserInfo?.gone()
            requireView().ivAvatar?.setImageResource(R.drawable.ic_account_white)
        } else {
            requireView().btnLogin?.gone()
            requireView().llUserInfo?.visible()

            requireView().tvUsername?.visible()
            requireView().ivAvatar?.visible()
            requireView().tvUserType?.text = userModel.classCode
            requireView().tvNumberVoucher?.text = userModel.quantityOfVoucher.toString()
            requireView().tvNumberStar?.text = userModel.availablePoint?.toVNDCurrency("")

            // With a name, only the fullName part of "hi name" gets the bold, black,
            // non-underlined style through the passed styling lambda; an empty name shows just the
            // prefix.
            val prefix = "${getStringRes(R.string.hi)} "
            val fullName = userModel.fullName ?: ""
            val text = prefix + fullName
            if (fullName.isEmpty()) {
                requireView().tvUsername?.text = prefix
            } else {
                requireView().tvUsername?.setTextWithSpecialText(text, fullName) {
                    it.isUnderlineText = false
                    it.typeface = context?.let { ResourcesCompat.getFont(it, R.font.sanspro_bold) }
                    it.color = getColor(R.color.textBlack)
                    it.linkColor = getColor(R.color.textBlack)
                }
            }

            click(
                listOf(requireView().tvUsername, requireView().ivUserType, requireView().tvUserType)
            ) {
                openFragment(MemberFragment())
            }

            // The avatar is reset to the default icon first, so a user without a picture never
            // keeps an earlier user's image; when a picture exists it loads as a circle with the
            // same icon as placeholder and error image.
            requireView().ivAvatar?.setImageResource(R.drawable.ic_account_white)
            userModel.picture?.toImageUrl(true)?.let {
                requireView().ivAvatar?.load(
                    it,
                    placeholder = VectorDrawableCompat.create(
                        resources,
                        R.drawable.ic_account_white,
                        null
                    ),
                    error = VectorDrawableCompat.create(
                        resources,
                        R.drawable.ic_account_white,
                        null
                    ),
                    isCircle = true
                )
            }

            click(
                listOf(
                    requireView().ivNumberStar,
                    requireView().tvNumberStar
                )
            ) {
                openFragment(BetaPointFragment())
            }
            click(
                listOf(
                    requireView().ivNumberVoucher,
                    requireView().tvNumberVoucher
                )
            ) {
                openFragment(VoucherFragment())
            }
        }
    }

    override fun openFilm(film: FilmModel) {
        Tracking.share().selectMovie(context, film.filmId, film.name)
        openFragment(BookByFilmFragment.getInstance(film))
    }

    override fun openEvent(event: NewsModel) {
        openFragment(EventDetailFragment.getInstance(event))
    }

    override fun openCinema(cinema: Cinema) {
        openFragment(CenimaDetailFragment())
    }

    override fun openAllEvents() {
        openFragment(EventFragment())
    }

    override fun openAllCinema() {
        openFragment(CenimaFragment())
    }

    override fun showNearCinema(cinema: Cinema) {

    }

    /**
     * Film results replace the list and redraw the whole grid, so the header cell and offsets are
     * recomputed as well.
     */
    override fun showListFilm(listFilms: List<FilmModel>) {
        this.listFilms = listFilms
        adapter.notifyDataSetChanged()
    }

    override fun showListEvent(listEvents: List<NewsModel>) {
        this.listEvents = listEvents
        adapter.notifyDataSetChanged()
    }

    /**
     * Changing the banner list also changes the item count and span lookup, because whether the
     * header exists depends on it.
     */
    override fun showBanner(banners: List<BannerModel>) {
        listBanners = banners
        adapter.notifyDataSetChanged()
    }

    // ======================Adapter
    inner class Adapter : RecyclerView.Adapter<Holder>() {
        private var TYPE_HEADER: Int = 0
        private val TYPE_EVENT: Int = 1

        /**
         * One header cell if banners exist, plus one cell per film: for example 2 banners and 7
         * films give 8 items, and no banners with 7 films give 7.
         */
        override fun getItemCount(): Int {
            return (if (listBanners.isNotEmpty()) 1 else 0) + listFilms.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0 && listBanners.isNotEmpty()) TYPE_HEADER else TYPE_EVENT
        }

        /**
         * Header cells get their EventAdapter only when the pager has none, so a rebound header
         * keeps its existing pager adapter; the indicator is then bound to that pager.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (getItemViewType(position) == TYPE_HEADER) {
                holder.itemView.viewPager.clipToPadding = false
                if (holder.itemView.viewPager?.adapter == null) {
                    holder.itemView.viewPager?.adapter = EventAdapter()
                }

                holder.itemView.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                    }
                })
                holder.itemView.indicator.setViewPager(holder.itemView.viewPager)
            } else {
                // itemCount is larger than the film count only when the header exists, so
                // positions shift back by one: with a header, position 1 binds listFilms[0].
                val film =
                    if (itemCount > listFilms.size) {
                        listFilms[position - 1]
                    } else {
                        listFilms[position]
                    }

                // With a header (offset 1), positions 1 to 3 form the first film row and get 10dp;
                // position 0 and positions 4 and up get 5dp. Without a header, positions 0 to 2
                // get 10dp.
                val offset = if (itemCount > listFilms.size) 1 else 0
                holder.itemView.apply {
                    val layoutParams = this.layoutParams as RecyclerView.LayoutParams
                    // The first row of films gets a larger top margin
                    if (position < offset || position >= offset + 3) {
                        layoutParams.topMargin = 5.getPx
                    } else {
                        layoutParams.topMargin = 10.getPx
                    }
                    this.layoutParams = layoutParams
                    // Tab 0 shows the opening date, or the coming-soon text when the date is
                    // missing; tabs 1 and 2 show the duration in minutes instead.
                    tvContent.visible(tabSelected != 0)
                    tvContent.text = "${film.duration} ${getStringRes(R.string.minute)}"

                    tvDateStart.visible(tabSelected == 0)
                    tvDateStart.text =
                        film.openingDate?.dateConvertFormat(newFormat = "dd-MM-yyyy")
                            ?: getStringRes(R.string.coming_soon)

                    tvTitle.text = film.name
                    ivFilmBanner.load(film.filmPosterUrl?.toImageUrl())

                    // The rating name is matched case-insensitively: c13, c16 and c18 get their
                    // own icons, any other non-empty value gets the P icon, and a null or empty
                    // value hides the badge.
                    if (film.filmRestrictAgeName!= null && film.filmRestrictAgeName!!.isNotEmpty()) {
                        ivAgeWarning.visible()
                        ivAgeWarning.setImageResource(
                            when (film.filmRestrictAgeName?.lowercase()) {
                                "c16" -> R.drawable.c_16
                                "c13" -> R.drawable.ic_age_c_13
                                "c18" -> R.drawable.ic_age_c_18
                                else -> R.drawable.ic_age_p
                            }
                        )
                    } else {
                        ivAgeWarning.gone()
                    }
                    ivIsHot.visible(film.isHot)
                    ivIsHot2.visible(film.isHot)
                    click(this) {
                        openFilm(film)
                    }
                }
            }
        }

        /**
         * Header and film cells use separate layouts chosen by view type, so a recycled view is
         * always bound with the layout its type expects.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return if (viewType == TYPE_HEADER) {
                Holder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_header_home,
                        parent,
                        false
                    )
                )
            } else {
                Holder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_movie_home_list,
                        parent,
                        false
                    )
                )
            }
        }
    }

    // ================Holder
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // =================Adapter ViewPager
    inner class EventAdapter : PagerAdapter() {
        /**
         * The key returned by instantiateItem is the page view itself, so a page matches its own
         * key.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Each page is a new view for the banner at that position, added to the pager and returned
         * as its key. Only banners with a screenCode open a screen on tap; the others get no click
         * handler.
         */
        override fun instantiateItem(parent: ViewGroup, position: Int): Any {
            val view = parent.inflate(R.layout.item_event_home_pager)
            val event = listBanners[position]
            view.ivBanner.loadRounded(event.imageUrl?.toImageUrl())
            event.screenCode?.let {
                click(view) {
                    (activity as? HomeActivity)?.openScreen(event)
                }
            } ?: view.setOnClickListener(null)

            parent.addView(view)

            return view
        }

        /**
         * Page count follows the banner list at the time the pager asks, so it reads whatever
         * showBanner stored last.
         */
        override fun getCount(): Int {
            return listBanners.size
        }

        /**
         * Removes the page view that instantiateItem added; any key that is not a ViewGroup is
         * left alone.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is ViewGroup) {
                container.removeView(obj)
            }
        }

        /**
         * No pager state is saved or restored, so pages are rebuilt from the current banner list.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) = Unit //do nothing
        override fun saveState(): Parcelable? = null //do nothing
    }

    /**
     * Unregisters the user-change listener once the view is gone, using the same instance match as
     * in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Global.share().listenerUserChange.removeAll { it.get() == userChangeListener }
    }
}

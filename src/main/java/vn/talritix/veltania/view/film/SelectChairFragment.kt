/*
 * Lets the user pick seats for one show and hold them live over a SignalR hub before moving on to
 * payment. The presenter loads the seats by show id. showShowTime then stores the ShowTimeModel,
 * sets prices, starts the hold countdown, connects to the hub and, after a short delay, gives the
 * SeatTable a checker that reads every seat state from showTime.mapSeat. Taps go through
 * checked/unCheck, which update listSeatSelected, the seat's soldStatus and the hub, and then
 * onSelectSeatChanged recomputes the price and labels. Hub broadcasts for the same show rewrite
 * soldStatus, and onDestroyView releases held seats unless the payment screen cleared
 * needResetDataWhenDestroyView.
 */
package vn.talritix.veltania.view.film

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_selectchair.*

import vn.talritix.veltania.helper.extension.load

import vn.talritix.veltania.R
import vn.talritix.veltania.Manager.signalr.SeatSignalrResponse
import vn.talritix.veltania.Manager.signalr.SignalRService
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Constant
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.isEmpty
import vn.talritix.veltania.helper.extension.logD
import vn.talritix.veltania.helper.extension.showListSeatSelected
import vn.talritix.veltania.helper.extension.showNoticeAge
import vn.talritix.veltania.helper.extension.toDate
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.extension.toStringFormat
import vn.talritix.veltania.helper.extension.toVNDCurrency
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.helper.view.SeatTable
import vn.talritix.veltania.model.FilmModel
import vn.talritix.veltania.model.RequestModel.CreateBookingModel
import vn.talritix.veltania.model.RequestModel.SeatBookingModel
import vn.talritix.veltania.model.SeatScreenModel
import vn.talritix.veltania.model.ShowModel
import vn.talritix.veltania.model.ShowTimeModel
import vn.talritix.veltania.view.HomeActivity
import vn.talritix.veltania.view.auth.LoginFragment

class SelectChairFragment : BaseFragment(), SelectChairContractor.View {


    companion object {
        /**
         * Stores the show and film straight into fields. onViewCreated needs both: time.showId
         * starts loading and wires the Next button, and film fills the banner and title.
         */
        fun getInstance(time: ShowModel?, film: FilmModel?): SelectChairFragment {
            val selectChairFragment = SelectChairFragment()
            selectChairFragment.time = time
            selectChairFragment.film = film
            return selectChairFragment
        }
    }

    /**
     * The safe cast yields null when the presenter does not implement IBasePresenter.
     */
    override fun getPresenter(): IBasePresenter<IBaseView>? {
        return presenter as? IBasePresenter<IBaseView>
    }

    var time: ShowModel? = null
    private var film: FilmModel? = null
    /**
     * Shared by the seat checker callbacks, validation, pricing, payment and resetData. A
     * double-type seat adds its right-hand neighbour (column + 1) to the list as well.
     */
    var listSeatSelected: ArrayList<SeatScreenModel> = arrayListOf()
    private val presenter = SelectChairPresenter()
    /**
     * Ticket prices as whole currency units. showShowTime fills them, and priceDouble is already
     * twice the ticket-type price.
     */
    private var priceDouble = 0
    private var priceNormal = 0
    private var priceVIP = 0
    /**
     * Set in showShowTime to the moment the hold ends. It is sent to payment as CountDown and
     * checked again in onResume.
     */
    private var expiredTime: Date? = null
    private var showTime: ShowTimeModel? = null
    private var totalPrice = 0
    private val hubConnect: SignalRService = SignalRService.share()
    private val eventSubscribe = "broadcastMessage"
    private val eventSendMessage = "sendMessage"
    /**
     * Cleared only by the callback given to BookingPaymentFragment. While it stays true,
     * onDestroyView releases every seat this user holds.
     */
    private var needResetDataWhenDestroyView = true
    /**
     * Remembers whether the current gesture began inside the seat table. Only then are its move
     * events passed to the table.
     */
    private var isDownInTable = true
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Forward touches below the top of the seat table to the table itself
        scrollView?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // ACTION_UP resets the flag, so the next gesture starts out as forwardable.
                isDownInTable = true
            }
            // Walks the shape the layout must have: scroll view, then a LinearLayout, then its
            // second child, a ConstraintLayout that holds the SeatTable. Any other shape forwards
            // nothing.
            val flView = view as FrameLayout
            val childRoot = flView.getChildAt(0)
            if (childRoot is LinearLayout && childRoot.childCount > 1) {
                val seatArea = childRoot.getChildAt(1)
                if (seatArea is ConstraintLayout) {
                    for (i in 0 until seatArea.childCount) {
                        val child = seatArea.getChildAt(i)
                        if (child is SeatTable) {
                            // The touch y, taken relative to the scroll view's top, is compared
                            // with the table's top. Example: with the table at top 600, a touch at
                            // relative y 650 counts as inside it.
                            if (event.y - flView.top > child.top) {
                                if (event.action == MotionEvent.ACTION_DOWN) {
                                    isDownInTable = true
                                }
                                // A gesture that began above the table is not passed on while it
                                // moves into the table, but its ACTION_UP still is, so the table
                                // can finish any gesture state.
                                if (isDownInTable || event.action == MotionEvent.ACTION_UP) {
                                    child.onTouchEvent(event)
                                }
                                // Returning false here and below leaves the event to the scroll
                                // view as well, so scrolling keeps working while the table also
                                // gets the touch.
                                return@setOnTouchListener false
                            } else if (event.action == MotionEvent.ACTION_DOWN) {
                                // A press above the table marks the gesture as not the table's.
                                isDownInTable = false
                            } else if (event.action == MotionEvent.ACTION_UP) {
                                child.onTouchEvent(event)
                            }
                        }
                    }
                }
            }
            return@setOnTouchListener false
        }
        // Fills the header from the film passed to getInstance; a null film leaves the views
        // empty.
        ivBanner?.load(film?.filmPosterUrl?.toImageUrl())
        tvFilmTitle.text = film?.name
        tvFilmType.text = ""

        seatTable?.setScreenName(getString(R.string.screen).toUpperCase())
        // The table refuses more than 8 selected seats and reports it through notifiMaxSelect.
        seatTable?.setMaxSelected(8)
        tvSelectedSeat?.setOnClickListener {
            if (listSeatSelected.size > 0) {
                context?.showListSeatSelected(listSeatSelected)
            }
        }
        // Loading, the Next button and the connection listener are only set up when a show id
        // exists.
        time?.showId?.let { showId ->
            presenter.getListSeat(showId)
            btnNext.setOnClickListener {
                // Booking closes timeToLock minutes before the start. Example: with timeToLock 15
                // and a show starting in 10 minutes, startDate <= now + 900000 ms holds and the
                // notice is shown. A null startDate makes the button do nothing.
                time?.startDate?.let {
                    if (it.time <= System.currentTimeMillis() + (time?.timeToLock
                            ?: 0) * 60 * 1000
                    ) {
                        showNotice(getString(R.string.time_booking_is_expried))
                        return@setOnClickListener
                    }
                    if (listSeatSelected.size <= 0) {
                        showNotice(getString(R.string.seat_not_chosen))
                    } else if (validateSelectedSeat()) {
                        val restrictAge = film?.restrictAgeValue ?: 0
                        // Films rated 13 or over first show an age notice, and payment opens only
                        // from its callback.
                        if (restrictAge >= 13) {
                            showNoticeAge(restrictAge) {
                                openPayment()
                            }
                        } else {
                            openPayment()
                        }
                    }
                }
            }
            hubConnect.addListenerConnection(signalRListenerConnection)
        }
    }

    /**
     * Checks each selected seat that is not of the double-price type (the type whose price fills
     * priceDouble). Any seat that the checker reports as unusable fails at once.
     */
    private fun validateSelectedSeat(): Boolean {
        listSeatSelected.filter { it.seatType?.value != "9beee28c-8cae-41d0-bd01-b0b22108432c" }.forEach {
            val rowIndex = it.rowIndex ?: -1
            val colIndex = it.columnIndex ?: -1
            if (seatTable?.seatChecker?.isValidSeat(rowIndex, colIndex) != true) {
                showNotice(getString(R.string.seat_is_not_use, it.seatName))
                return false
            }
            // A missing columnIndex falls back to -2, so the lookups hit columns -3, -4, -1 and 0.
            val prevMapSeat1 = showTime?.mapSeat?.get(Pair(it.rowIndex, (it.columnIndex ?: -2) - 1))
            val prevMapSeat2 = showTime?.mapSeat?.get(Pair(it.rowIndex, (it.columnIndex ?: -2) - 2))
            val nextMapSeat1 = showTime?.mapSeat?.get(Pair(it.rowIndex, (it.columnIndex ?: -2) + 1))
            val nextMapSeat2 = showTime?.mapSeat?.get(Pair(it.rowIndex, (it.columnIndex ?: -2) + 2))
            // A lone empty seat must not be left beside the selection
            if (prevMapSeat1 != null) {
                // Example: a seat at column 5 is selected, column 4 is free (soldStatus 1) and not
                // selected, and column 3 is sold. This fails and names the column 4 seat. If
                // column 3 were also free and unselected, the pair of free seats is allowed. With
                // no seat at column 3 it fails too.
                var isPrevEmpty = prevMapSeat1.soldStatus == 1 && !listSeatSelected.any { a -> a.seatIndex == prevMapSeat1.seatIndex }
                if (prevMapSeat2 != null) {
                    if (prevMapSeat2.soldStatus == 1 && !listSeatSelected.any { a -> a.seatIndex == prevMapSeat2.seatIndex }) {
                        isPrevEmpty = false
                    }
                }
                if (isPrevEmpty) {
                    showNotice(getString(R.string.seat_can_not_be_empty, prevMapSeat1.seatName))
                    return false
                }
            }
            // Mirrors the left-hand check for columns +1 and +2.
            if (nextMapSeat1 != null) {
                var isNextEmpty = nextMapSeat1.soldStatus == 1 && !listSeatSelected.any { a -> a.seatIndex == nextMapSeat1.seatIndex }
                if (nextMapSeat2 != null) {
                    if (nextMapSeat2.soldStatus == 1 && !listSeatSelected.any { a -> a.seatIndex == nextMapSeat2.seatIndex }) {
                        isNextEmpty = false
                    }
                }
                if (isNextEmpty) {
                    showNotice(getString(R.string.seat_can_not_be_empty, nextMapSeat1.seatName))
                    return false
                }
            }
        }
        return true
    }

    /**
     * Logged-out users are sent to login instead, and the selection stays as it is.
     */
    fun openPayment() {
        if (Global.share().isLogin()) {
            time?.showId?.let { showId ->
                val requestModel = CreateBookingModel(
                    showId = showId,
                    CountDown = expiredTime?.toStringFormat("yyyy-MM-dd'T'HH:mm:ssZ"),
                    seats = listSeatSelected.map { SeatBookingModel.createFromScreen(it) })
                // Counts each seat in the list, so a double pair adds 2 to countDouble even though
                // totalPrice charges it once.
                val countSingle = listSeatSelected.count { it.seatType?.value == "c0f1e9a8-c9f5-4b0d-8b10-f3108996e60b" }
                val countVIP = listSeatSelected.count { it.seatType?.value == "9f2dda7f-d09e-4d58-a504-5a6311345aae" }
                val countDouble = listSeatSelected.count { it.seatType?.value == "9beee28c-8cae-41d0-bd01-b0b22108432c" }
                val countTicket = countSingle + countVIP + countDouble
                Tracking.share().selectSeatComplete(context, film?.cinemaId, film?.cinemaName, film?.filmId, film?.name, showTime?.gioChieu?.toDate("yyyy-MM-dd'T'HH:mm:ss"), showTime?.gioChieu?.toDate("yyyy-MM-dd'T'HH:mm:ss"), showTime?.screen?.code, countSingle, countVIP, countDouble, countTicket, totalPrice)
                // The `?: return` leaves without opening payment while showTime has not arrived.
                // The trailing callback clears needResetDataWhenDestroyView, so leaving this view
                // no longer releases the held seats.
                val fragment =
                        BookingPaymentFragment.getInstance(
                                requestModel,
                                showTime ?: return,
                                film,
                                totalPrice,
                                filmCombo
                        ) {
                            needResetDataWhenDestroyView = false
                        }
                openFragment(fragment)
            }
        } else {
            openFragment(LoginFragment())
        }
    }

    /**
     * Loading is hidden on connect only once the show time is known; other states change nothing.
     */
    private val signalRListenerConnection: (SignalRService.StateSignalR) -> Unit = {
        if (it == SignalRService.StateSignalR.connected) {
            if (showTime != null) {
                hideLoading()
            }
        } else if (it == SignalRService.StateSignalR.disabled) {
        }
    }

    /**
     * A failure to start the hub is only logged, on the UI thread.
     */
    private fun connect() {
        try {
            hubConnect.startBGSignalR()
        } catch (ex: Exception) {
            activity?.runOnUiThread {
                ex.message?.let { message -> logD(message) } ?: logD("Exception connect hub")
            }
        }
    }

    /**
     * Runs once the presenter has delivered the seats. It starts the activity countdown, sets
     * expiredTime to now plus HomeActivity.HOLD_TIME and hands that time to the presenter's
     * countdown.
     */
    override fun showShowTime(showTime: ShowTimeModel) {
        (activity as? HomeActivity)?.startCountdown()
        // The hold lasts HOLD_TIME (10 minutes) from the moment the show time arrives, not from
        // when the first seat is picked.
        expiredTime = Date(System.currentTimeMillis() + HomeActivity.HOLD_TIME)
        expiredTime?.let { time -> presenter.countDownTime(time) }
        showTime.let { show ->
            val date = dateConvertFormat(show.gioChieu, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm dd/MM/yyyy")
            activity?.runOnUiThread {
                // Adds the " | " separator only when the date could be formatted, giving e.g. "2D
                // | 19:30 01/02/2024 | 120 <minute text>".
                val str = date.let { str -> if (str.isNotEmpty()) " | $date" else str }
                tvFilmType.text = "${show.filmFormatName ?: ""}$str | ${film?.duration ?: 0} ${vn.talritix.veltania.helper.extension.getString(R.string.minute)}"
                connect()
                // The field is set only here, so validation, payment and the hub listener see null
                // until this runs.
                this.showTime = showTime
                showTime?.ticketTypes?.apply {
                    // Stores twice the ticket price for the double-price type. Example: a price of
                    // 90000 gives priceDouble 180000. A missing ticket type gives 0.
                    priceDouble = (find { it.seatTypeId == "9beee28c-8cae-41d0-bd01-b0b22108432c" }?.price
                            ?: 0) * 2
                    priceVIP = find { it.seatTypeId == "9f2dda7f-d09e-4d58-a504-5a6311345aae" }?.price
                            ?: 0
                    priceNormal = find { it.seatTypeId == "c0f1e9a8-c9f5-4b0d-8b10-f3108996e60b" }?.price
                            ?: 0
                }
                tvPriceChairDouble.text = priceDouble.toLong().toVNDCurrency()
                tvPriceChairVIP.text = priceVIP.toLong().toVNDCurrency()
                tvPriceChairNormal.text = priceNormal.toLong().toVNDCurrency()

                // Installs the checker and sizes the table after a 200 ms delay on the table's own
                // queue, followed by setData with the screen's row and column counts.
                seatTable?.postDelayed({
                    seatTable?.setSeatChecker(object : SeatTable.SeatChecker {
                        override fun isValidSeat(row: Int, column: Int): Boolean {
                            // A double-type cell without isShowDouble cannot be picked on its own.
                            // Otherwise the cell must exist and its status must not be one that
                            // Constant.SeatStatus counts as unavailable, with a missing status
                            // treated as "0".
                            if ("9beee28c-8cae-41d0-bd01-b0b22108432c" == showTime.mapSeat?.get(Pair(row, column))?.seatType?.value &&
                                    showTime.mapSeat?.get(Pair(row, column))?.isShowDouble != true) {
                                return false
                            } else {
                                if (showTime.mapSeat?.get(Pair(row, column)) != null &&
                                        !Constant.SeatStatus.isSeatNotAvailable(showTime.mapSeat?.get(Pair(row, column))?.status?.value ?: "0")) {
                                    return true
                                } else {
                                    return false
                                }
                            }

                        }

                        override fun isReverse(row: Int, column: Int): Boolean {
                            // soldStatus codes used in this file: -1 is held by this user, 0
                            // selecting, 1 free, 2 selected, 3 reversed, and 4 or 5 sold.
                            return showTime.mapSeat?.get(Pair(row, column))?.soldStatus == 3
                        }

                        override fun isSold(row: Int, column: Int): Boolean {
                            return showTime.mapSeat?.get(Pair(row, column))?.soldStatus == 4
                                    || showTime.mapSeat?.get(Pair(row, column))?.soldStatus == 5
                        }

                        // Only the cell with isShowDouble set is drawn as the double seat. Its
                        // partner to the right is added and removed along with it.
                        override fun isDoubleSeat(row: Int, column: Int): Boolean {
                            return "9beee28c-8cae-41d0-bd01-b0b22108432c" == showTime.mapSeat?.get(Pair(row, column))?.seatType?.value &&
                                            showTime.mapSeat?.get(Pair(row, column))?.isShowDouble == true
                        }

                        override fun isSelecting(row: Int, column: Int): Boolean {
                            return showTime.mapSeat?.get(Pair(row, column))?.soldStatus == 0
                        }

                        override fun isSelected(row: Int, column: Int): Boolean {
                            return showTime.mapSeat?.get(Pair(row, column))?.soldStatus == 2
                        }

                        override fun isUserSelected(row: Int, column: Int): Boolean {
                            return showTime.mapSeat?.get(Pair(row, column))?.soldStatus == -1
                        }

                        override fun isVIP(row: Int, column: Int): Boolean {
                            return "9f2dda7f-d09e-4d58-a504-5a6311345aae" == showTime.mapSeat?.get(Pair(row, column))?.seatType?.value
                        }

                        override fun checkedSeatTxt(row: Int, column: Int): Array<String>? {
                            return null
                        }

                        override fun notifiMaxSelect() {
                            showNotice(getString(R.string.notice_max_seat_select))
                        }

                        override fun getSeatName(row: Int, column: Int): String {
                            return showTime.mapSeat?.get(Pair(row, column))?.seatName ?: ""
                        }

                        override fun isEnableZoom(): Boolean {
                            return true
                        }

                        override fun isMoveHorizontal(): Boolean {
                            return true
                        }

                        override fun isMoveVertical(): Boolean {
                            return false
                        }

                        override fun getColumnOfRow(row: Int): Int {
                            // Rows outside seatPosition report 0 columns instead of throwing.
                            return if (row < 0 || row >= (showTime.screen?.seatPosition?.size
                                            ?: 0)) 0 else showTime.screen?.seatPosition?.get(row)?.size
                                    ?: 0
                        }

                        // Adds the seat, tells the hub it is taken (status argument 0) and marks
                        // it -1 locally. A double-type seat also takes column + 1. A cell with no
                        // seat returns before onSelectSeatChanged.
                        override fun checked(row: Int, column: Int) {
                            showTime.mapSeat?.get(Pair(row, column))?.let {
                                if (!listSeatSelected.contains(it)) {
                                    listSeatSelected.add(it)
                                    invokeSignalRMessage(eventSendMessage, time?.showId, it.seatIndex, 0)
                                    // The seat is found again through mapSeatIndex. An unknown
                                    // seatIndex looks up (-1, -1), which has no entry, so nothing
                                    // is changed.
                                    showTime.mapSeat?.get(showTime.mapSeatIndex?.get(it.seatIndex)
                                            ?: Pair(-1, -1))?.soldStatus = -1
                                    if (it.seatType?.value == "9beee28c-8cae-41d0-bd01-b0b22108432c") {
                                        showTime.mapSeat?.get(Pair(row, column + 1))?.let {
                                            if (!listSeatSelected.contains(it)) {
                                                listSeatSelected.add(it)
                                                invokeSignalRMessage(eventSendMessage, time?.showId, it.seatIndex, 0)
                                                showTime.mapSeat?.get(showTime.mapSeatIndex?.get(it.seatIndex)
                                                        ?: Pair(-1, -1))?.soldStatus = -1
                                            }
                                        }
                                    }
                                }
                            } ?: return
                            onSelectSeatChanged()
                        }


                        // The reverse of checked: removes the seat, sends status 1 to the hub and
                        // marks it free. The double partner is released only if it is in the list.
                        override fun unCheck(row: Int, column: Int) {
                            showTime.mapSeat?.get(Pair(row, column))?.let {
                                listSeatSelected.remove(it)
                                invokeSignalRMessage(eventSendMessage, time?.showId, it.seatIndex, 1)
                                showTime.mapSeat?.get(showTime.mapSeatIndex?.get(it.seatIndex)
                                        ?: Pair(-1, -1))?.soldStatus = 1
                                if (it.seatType?.value == "9beee28c-8cae-41d0-bd01-b0b22108432c") {
                                    showTime.mapSeat?.get(Pair(row, column + 1))?.let {
                                        if (listSeatSelected.contains(it)) {
                                            listSeatSelected.remove(it)
                                            invokeSignalRMessage(eventSendMessage, time?.showId, it.seatIndex, 1)
                                            showTime.mapSeat?.get(showTime.mapSeatIndex?.get(it.seatIndex)
                                                    ?: Pair(-1, -1))?.soldStatus = 1
                                        }
                                    }
                                }
                            } ?: return
                            onSelectSeatChanged()
                        }

                        override fun getMarginLeftOfRow(row: Int): Int {
                            // mapNumberNotUsed gives each row's left margin in cells, 0 when the
                            // row has no entry.
                            return showTime.mapNumberNotUsed?.get(row) ?: 0
                        }

                        override fun getSoldStatus(row: Int, column: Int): Int {
                            // -100 marks a cell with no seat.
                            return showTime.mapSeat?.get(Pair(row, column))?.soldStatus
                                    ?: -100
                        }

                        override fun getMarginTopOfRow(row: Int): Int {
                            return 0
                        }


                    })
                    seatTable?.setData(this@SelectChairFragment.showTime?.screen?.numberRow
                            ?: 0, this@SelectChairFragment.showTime?.screen?.numberCol ?: 0)
                    seatTable?.requestLayout()
                }, 200)
                // From here on, hub broadcasts for this show rewrite soldStatus, for example when
                // another device takes a seat.
                hubConnect.listenerData.add(seatStatusListener)
            }
        }
    }

    private var filmCombo: String = ""
    /**
     * Rebuilds the price, the seat label and the combo text from listSeatSelected on the UI
     * thread. The seat label includes every seat, partners too.
     */
    fun onSelectSeatChanged() {
        activity?.runOnUiThread {
            totalPrice = 0
            var isDouble = false
            var isVIP = false
            var isStandard = false
            filmCombo = ""
            var seatNames = ""
            listSeatSelected.forEachIndexed { index, it ->
                seatNames += it.seatName
                if (index < listSeatSelected.size - 1) {
                    seatNames += ", "
                }
                // The partner half of a double seat has no isShowDouble, so it is named but not
                // charged. Example: one double pair at priceDouble 180000 plus one standard seat
                // at 75000 gives totalPrice 255000.
                if ("9beee28c-8cae-41d0-bd01-b0b22108432c" == it.seatType?.value && it.isShowDouble != true) {
                    return@forEachIndexed
                }
                totalPrice += when (it.seatType?.value) {
                    "c0f1e9a8-c9f5-4b0d-8b10-f3108996e60b" -> {
                        isStandard = true
                        priceNormal
                    }
                    "9f2dda7f-d09e-4d58-a504-5a6311345aae" -> {
                        isVIP = true
                        priceVIP
                    }
                    "9beee28c-8cae-41d0-bd01-b0b22108432c" -> {
                        isDouble = true
                        priceDouble
                    }
                    else -> 0
                }
            }
            // Builds a comma-led list in fixed order and drops the first comma. Example: double
            // and standard give "DOUBLE,STANDARD"; no seats give "".
            filmCombo = "${if (isDouble) ",DOUBLE" else ""}${if (isVIP) ",VIP" else ""}${if (isStandard) ",STANDARD" else ""}"
            if (filmCombo.isNotEmpty()) {
                filmCombo = filmCombo.substring(1)
            }
            tvPrice.text = totalPrice.toLong().toVNDCurrency()
            tvSelectedSeat.text = seatNames
            // The action bar shows only while at least one seat is selected.
            if (!isEmpty(seatNames)) {
                actionCL.visible()
            } else {
                actionCL.gone()
            }
        }
    }

    override fun isConnectedSignalR(): Boolean {
        // Counts the hub as connected once it has a connection id.
        return hubConnect.connectionId().isNotEmpty()
    }

    /**
     * Ignores broadcasts for other shows and for seat indexes that mapSeatIndex does not know.
     * Otherwise it stores the new status and redraws the table on the UI thread.
     */
    private val seatStatusListener: (SeatSignalrResponse) -> Unit = listener@{
        if (it.showId == time?.showId) {
            showTime?.mapSeat?.get(showTime?.mapSeatIndex?.get(it.seatIndex) ?: return@listener)?.soldStatus = it.seatStatus
            activity?.runOnUiThread {
                seatTable?.invalidate()
            }
        }
    }
    /**
     * A public var, so other code can call or swap it. For each selected seat still marked -1, it
     * sends status 1 and frees it locally. It then clears the table and the list and recomputes,
     * which empties the price and hides the action bar.
     */
    var resetData: () -> Unit = {
        listSeatSelected.forEach { seat ->
            if ((showTime?.mapSeat?.get(showTime?.mapSeatIndex?.get(seat.seatIndex)
                            ?: Pair(-1, -1))?.soldStatus ?: -1) == -1) {
                invokeSignalRMessage(eventSendMessage, time?.showId, seat.seatIndex, 1)
                showTime?.mapSeat?.get(showTime?.mapSeatIndex?.get(seat.seatIndex)
                        ?: Pair(-1, -1))?.soldStatus = 1
            }
        }
        seatTable?.resetSelected()
        listSeatSelected = arrayListOf()
        activity?.runOnUiThread {
            seatTable?.invalidate()
        }
        onSelectSeatChanged()
    }

    override fun showCountDownTime(remainingTime: Long) {
        // Shows whole minutes and the leftover seconds. Example: 125000 ms gives 2 minutes and 125
        // - 120 = 5 seconds, so "02:05". Minutes above 99 print more digits.
        tvCountDown.text = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(remainingTime), (TimeUnit.MILLISECONDS.toSeconds(remainingTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime))))
    }

    /**
     * Sends the hub the connection id first, then the arguments, with each null turned into "".
     * Example: (sendMessage, showId, seatIndex, 0) goes out as [connectionId, showId, seatIndex,
     * 0]. An exception from invoke is caught and not reported.
     */
    fun invokeSignalRMessage(event: String, vararg arg: Any?) {
        try {
            hubConnect.invoke(event, ArrayList<Any>().apply {
                addAll(arg.map { it ?: "" })
                add(0, hubConnect.connectionId())
            })
        } catch (ex: Exception) {
        }
    }

    /**
     * resetData runs before the hub is stopped, so the release messages are sent while the
     * connection is still there. The listeners are removed so no more callbacks reach this view.
     */
    override fun onDestroyView() {
        (activity as? HomeActivity)?.stopCountdown()
        if (needResetDataWhenDestroyView) {
            resetData()
        }
        hubConnect.removeListenerConnection(signalRListenerConnection)
        hubConnect.listenerData.remove(seatStatusListener)
        hubConnect.unSubscribe(eventSubscribe)
        hubConnect.stop()
        super.onDestroyView()
    }

    /**
     * When the hold has already run out, for example after the app comes back from the background,
     * the label is forced to 00:00.
     */
    private fun checkCountDown() {
        expiredTime?.let {
            val currentDate = Date(System.currentTimeMillis())
            if (currentDate.time - it.time >= 0) {
                tvCountDown.text = String.format("%02d:%02d", 0, 0)
            }
        }
    }

    override fun onResume() {
        checkCountDown()
        super.onResume()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_selectchair
    }

    override fun isShowToolbar(): Boolean {
        return false
    }

}

/*
 * Holds the details of one paid booking and turns them into display values. The capitalized
 * private fields keep the raw data and are read and written through plain getters and setters.
 * getSeatName, getCombos, getTotal and getShowDateTime build their results from those raw fields
 * on each call. paymentValue sums the payment list by type.
 */
package vn.talritix.veltania.model

import kotlin.Pair
import vn.talritix.veltania.helper.extension.dateConvertFormat
import vn.talritix.veltania.helper.extension.toVNDCurrency

class PaymentHistoryDetailModel {
    private var FilmModel: FilmModel? = null
    private var CinemaName: String? = null
    private var ScreenName: String? = null
    private var ShowTime: String? = null
    private var No: String? = null
    private var ListTicketType: List<TicketType>? = null
    private var PaymentModel: List<Payment>? = null
    private var ListCombo: List<Combo>? = null
    private var TotalPayment: Int = 0
    private var SpendingPoint: Int = 0
    private var QuantityPoint: Int = 0
    private var DateExpiredPoint: String? = null

    /**
     * Fallback text returned by getTotal when there is no payment, and used as the label by
     * getCombos when ListCombo is null.
     */
    private var defaultPrice: String = "0đ"
    private var total: String = "0đ"
    private var combos: Pair<Int, String>? = null
    private var seatName: Pair<Int, String>? = null
    @Transient
    private var showTime: Pair<String, String>? = null

    fun getFilmModel(): FilmModel? {
        return FilmModel
    }

    fun setFilmModel(filmModel: FilmModel?) {
        this.FilmModel = filmModel
    }

    fun getCinemaName(): String? {
        return CinemaName
    }

    fun setCinemaName(cinemaName: String?) {
        this.CinemaName = cinemaName
    }

    fun getScreenName(): String? {
        return ScreenName
    }

    fun setScreenName(screenName: String?) {
        this.ScreenName = screenName
    }

    fun getTotalPayment(): Int {
        return TotalPayment
    }

    fun setTotalPayment(totalPayment: Int) {
        this.TotalPayment = totalPayment
    }

    fun getQuantityPoint(): Int {
        return QuantityPoint
    }

    fun setQuantityPoint(quantityPoint: Int) {
        this.QuantityPoint = quantityPoint
    }

    fun getSpendingPoint(): Int {
        return SpendingPoint
    }

    fun setSpendingPoint(spendingPoint: Int) {
        this.SpendingPoint = spendingPoint
    }

    fun getNo(): String? {
        return No
    }

    fun setNo(no: String?) {
        No = no
    }

    fun getListTicketType(): List<TicketType>? {
        return ListTicketType
    }

    fun setListTicketType(listTicketType: List<TicketType>?) {
        this.ListTicketType = listTicketType
    }

    fun getPaymentModel(): List<Payment>? {
        return PaymentModel
    }

    fun setPaymentModel(listPayment: List<Payment>?) {
        this.PaymentModel = listPayment
    }

    fun getListCombo(): List<Combo>? {
        return ListCombo
    }

    fun setListCombo(listCombo: List<Combo>?) {
        this.ListCombo = listCombo
    }

    fun getShowTime(): String? {
        return ShowTime
    }

    fun setShowTime(showTime: String?) {
        ShowTime = showTime
    }

    fun getDateExpiredPoint(): String? {
        return DateExpiredPoint
    }

    fun setDateExpiredPoint(dateExpiredPoint: String?) {
        DateExpiredPoint = dateExpiredPoint
    }

    /**
     * Unlike the String overload, this one stores into the transient pair and leaves ShowTime
     * untouched, so getShowTime and getShowDateTime are not affected.
     */
    fun setShowTime(text: Pair<String, String>?) {
        this.showTime = text
    }

    fun getShowDateTime(): Pair<String?, String?> {
        // ShowTime is parsed twice with the same input pattern: once to a day/month/year date and
        // once to an hour:minute time. A null ShowTime gives a pair of two nulls.
        val date = ShowTime?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy")
        val time = ShowTime?.dateConvertFormat("yyyy-MM-dd'T'HH:mm:ss", "HH:mm")
        return Pair(date, time)
    }

    fun setSeatName(text: Pair<Int, String>?) {
        this.seatName = text
    }

    fun getSeatName(): Pair<Int, String> {
        // Builds one line per ticket type and counts every seat. For example, types "Adult" with
        // seats A1 and A2 and "Child" with B1 give (3, "Adult A1, A2\nChild B1"). A null
        // ListTicketType gives (0, "").
        ListTicketType?.let {
            val seatNameArray = ArrayList<String>()
            var seatNumber = 0
            // map is called only for its side effects. The counter and the line list are filled in
            // ticket-type order.
            it.map {
                seatNumber += (it.listSeatName?.size ?: 0)
                seatNameArray.add("${it.name} ${it.listSeatName?.joinToString()}")
            }
            val seatName = seatNameArray.joinToString("\n")
            return Pair(seatNumber, seatName)
        }

        return Pair(0, "")
    }

    fun getDefaultPrice(): String {
        return defaultPrice
    }

    fun setDefaultPrice(defaultPrice: String) {
        this.defaultPrice = defaultPrice
    }

    fun setTotal(total: String) {
        this.total = total
    }

    fun getTotal(): String {
        // Only the first payment's values is shown; defaultPrice is used when PaymentModel is
        // null or empty.
        PaymentModel?.firstOrNull()?.let {
            // The first payment's values is formatted by toVNDCurrency. Later payments are not
            // added to it.
            return it.values.toVNDCurrency()
        }
        return this.defaultPrice
    }

    fun setCombos(text: Pair<Int, String>?) {
        this.combos = text
    }

    fun getCombos(): Pair<Int, String> {
        // Combos with a null quantity count as 0 in both the label and the sum. For example,
        // Popcorn with quantity 2 and Drink with quantity null give (2, "Popcorn (2), Drink (0)").
        ListCombo?.let {
            val combosName = it.map {
                "${it.name} (${it.quantity ?: 0})"
            }.joinToString()

            val combosQty = it.sumOf {
                it.quantity ?: 0
            }
            return Pair(combosQty, combosName)
        }
        return Pair(0, defaultPrice)
    }

    fun paymentValue(type: PaymentType): Int {
        return PaymentModel?.filter { payment ->
            val conditionA = payment.paymentTypeCode == type.value
            // Asking for CARD also includes ONEPAY payments. For example, a CARD payment of 50000
            // and a ONEPAY payment of 30000 give 80000 for CARD.
            val conditionB = type == PaymentType.CARD && payment.paymentTypeCode == PaymentType.ONEPAY.value

            conditionA || conditionB
        }?.sumOf {
            it.values
        }?.takeIf {
            it > 0
        } ?: 0
    }
}

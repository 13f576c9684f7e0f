/*
 * Loads the seat layout of one show, indexes every seat by grid position and by seat index, and
 * drives a countdown towards an expiry time. getListSeat calls the seat API, and on success runs a
 * second stream that sets each seat's row, column, double-seat flag and ticket types, builds the
 * lookup maps and per-row unused counts, and then hands the ShowTimeModel to the view.
 * countDownTime sends the remaining milliseconds to the view once at once and then once per
 * second. The view is held weakly, and detachView disposes both subscription holders.
 */
package vn.talritix.veltania.view.film

import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getString
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.logD
import vn.talritix.veltania.model.SeatScreenModel
import vn.talritix.veltania.model.ShowTimeModel

class SelectChairPresenter : SelectChairContractor.Presenter {

    /**
     * Weak so the presenter does not keep the view alive; every callback goes through view?.get(),
     * so a cleared view is skipped silently.
     */
    private var view: WeakReference<SelectChairContractor.View>? = null
    /**
     * Holds the latest getListSeat subscription: first the network call, then the
     * layout-processing stream that is assigned over it.
     */
    private var disposable: Disposable? = null
    private var compositeDisposable = CompositeDisposable()

    override fun attachView(view: SelectChairContractor.View) {
        this.view = WeakReference(view)

    }

    override fun detachView() {
        compositeDisposable.dispose()
        disposable?.dispose()
        view?.clear()
        view = null
    }

    override fun getListSeat(showId: String) {
        // Loading is shown before the request, and each outcome path below hides it again.
        view?.get()?.showLoading()
        disposable = applyOn(APIClient.shared.filmAPI.getSeat(showId))
            .subscribe({ reponse ->
                if (reponse.isSuccess) {
                    val showTime = reponse.data
                    if (showTime != null) {
                        // Layout work is wrapped in its own Observable, so it also passes through
                        // applyOn; it emits the annotated model once and completes.
                        var observable = Observable.create<ShowTimeModel> {
                            if (showTime.screen?.seatPosition != null) {
                                var mapSeat: HashMap<Pair<Int, Int>, SeatScreenModel> = hashMapOf()
                                var mapSeatIndex: HashMap<Int, Pair<Int, Int>> = hashMapOf()
                                var numberNotUsed: HashMap<Int, Int> = hashMapOf()
                                val listSeatPosition =
                                    showTime.screen?.seatPosition!!
                                // Starts at -1 because it is incremented before use, so the first
                                // row gets index 0.
                                var indexRow = -1
                                listSeatPosition.forEach { seatRows ->
                                    indexRow++

                                    seatRows.forEachIndexed { indexC, seat ->
                                        // Column derives from the seat index; a remainder of 0 means the last column
                                        var indexCol = seat.seatIndex % (showTime.screen?.numberCol ?: 1)
                                        // With numberCol 10, seatIndex 13 gives remainder 3 and
                                        // column 2, while seatIndex 10 gives remainder 0 and
                                        // column 9.
                                        if (indexCol == 0) {
                                            indexCol = (showTime.screen?.numberCol ?: 1) - 1
                                        } else {
                                            indexCol -= 1
                                        }

                                        // A double seat is drawn only on its first half
                                        var isDouble = (seat.seatType?.value == "9beee28c-8cae-41d0-bd01-b0b22108432c") && (seat.status?.value == "1" || seat.status?.value == "4")
                                        // Qualifying seats alternate: in a run of three, the first
                                        // is drawn (true), the second is not because its left
                                        // neighbour is, and the third is drawn again.
                                        if (isDouble && indexC > 0) {
                                            isDouble = !seatRows[indexC - 1].isShowDouble
                                        }
                                        seat.isShowDouble = isDouble
                                        seat.columnIndex = indexCol
                                        seat.rowIndex = indexRow
                                        seat.setTicketTypes(showTime.ticketTypes)
                                        // Position map for lookups by (row, column); a later seat
                                        // at the same cell overwrites the earlier one.
                                        mapSeat[Pair(indexRow, indexCol)] = seat
                                        // Reverse lookup from seatIndex to its grid cell.
                                        mapSeatIndex[seat.seatIndex] = Pair(indexRow, indexCol)
                                    }

                                    // Both searches return -1 when every seat in the row has
                                    // status "0".
                                    val seatEmptyLeft: Int =
                                        seatRows.indexOfFirst { it.status?.value != "0" }
                                    val seatEmptyRight: Int = seatRows.indexOfLast { it.status?.value != "0" }

                                    // Trailing unused seats minus leading unused seats of the row
                                    val unUsed = maxOf(
                                        seatRows.size - (seatEmptyRight + 1),
                                        0
                                    ) - maxOf(seatEmptyLeft, 0)
                                    // Row of 10 with first non-"0" at 2 and last at 7: max(10 - 8,
                                    // 0) - 2 = 0; an all-"0" row gives 10 - 0 - 0 = 10.
                                    numberNotUsed[indexRow] = unUsed
                                }

                                showTime.mapNumberNotUsed = numberNotUsed
                                showTime.mapSeat = mapSeat
                                showTime.mapSeatIndex = mapSeatIndex
                                showTime.screen?.seatPosition = listSeatPosition
                            } else {
                                // Without seat positions the view still gets non-null, empty maps;
                                // mapNumberNotUsed is left unset.
                                showTime.mapSeat = hashMapOf()
                                showTime.mapSeatIndex = hashMapOf()
                            }
                            it.onNext(showTime)
                            it.onComplete()
                        }
                        disposable = applyOn(observable).subscribe {
                            view?.get()?.showShowTime(it)
                            view?.get()?.hideLoading()
                        }
                    } else view?.get()?.hideLoading()
                } else {
                    view?.get()?.hideLoading()
                    view?.get()?.showError(reponse.message ?: getString(R.string.error_server))
                }
            }, {
                // Transport errors only hide the loading state, with no message shown.
                view?.get()?.hideLoading()
            })
    }

    override fun countDownTime(expiredTime: Date) {
        // Sent before the timer starts so the view has a value at once; it is negative if
        // expiredTime has already passed.
        val duration = expiredTime.time - System.currentTimeMillis()
        view?.get()?.showCountDownTime(duration)

        // Each tick recomputes the remainder from the current clock, so delays do not add up;
        // non-positive remainders are filtered out.
        val interval = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
                .map { expiredTime }
                .map { it.time - System.currentTimeMillis() }
                .filter {
                    it > 0
                }
        val disposableLocal = applyOn(interval).subscribe {
            logD("remain time = " + it / 1000)
            if (it <= 0) {

                compositeDisposable.dispose()
            }
            view?.get()?.showCountDownTime(it)
        }
        // Timers are collected here so detachView can stop all of them at once.
        compositeDisposable.add(disposableLocal)
    }
}

/*
 * Adds threading and session handling to Observable and Single chains. Upstream work is subscribed
 * on the IO scheduler and results arrive on the main thread. An HTTP 401 error clears the stored
 * user and opens login.
 */
package vn.talritix.veltania.helper.extension

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import vn.talritix.veltania.app.App
import vn.talritix.veltania.global.Global

fun <T> Observable<T>.applyOn(): Observable<T> {
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError {
            if (it is HttpException && it.code() == 401) {
                Global.share().user = null
                App.shared().openLogin()
            }
        }
}

/**
 * Gives Java callers a plainly named static entry point.
 */
@JvmName("applyOnObservable")
fun <T> applyOn(observable: Observable<T>) = observable.applyOn()

fun <T> Single<T>.applyOn(): Single<T> {
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError {
            if (it is HttpException && it.code() == 401) {
                Global.share().user = null
                App.shared().openLogin()
            }
        }
}

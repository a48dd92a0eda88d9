package com.galsaza.utils.device

import com.blankj.utilcode.util.Utils
import com.github.druk.rx2dnssd.BonjourService
import com.github.druk.rx2dnssd.b_2
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BonjourDebug {
    /**
     * Lazy, so the instance is built on first browse from the application context.
     */
    private val rxDnssd: b_2 by lazy { b_2(Utils.getApp()) }

    // 按类型扫描服务
    fun browseServices(type: String): Flowable<BonjourService> = rxDnssd.i(type, "local.")
        .compose(rxDnssd.t())
        .compose(rxDnssd.s())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

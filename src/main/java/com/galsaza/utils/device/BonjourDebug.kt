/*
 * Builds a debug stream of Bonjour services of one type in the local domain. Each browsed service
 * is resolved and given its IPv4 records. Work runs on the IO scheduler and results arrive on the
 * main thread.
 */
package com.galsaza.utils.device

import com.blankj.utilcode.util.Utils
import com.github.druk.rx2dnssd.BonjourService
import com.github.druk.rx2dnssd.Rx2DnssdBindable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BonjourDebug {
    private val rxDnssd: Rx2DnssdBindable by lazy { Rx2DnssdBindable(Utils.getApp()) }

    // 按类型扫描服务
    fun browseServices(type: String): Flowable<BonjourService> = rxDnssd.browse(type, "local.")
        .compose(rxDnssd.resolve())
        .compose(rxDnssd.queryIPV4Records())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
